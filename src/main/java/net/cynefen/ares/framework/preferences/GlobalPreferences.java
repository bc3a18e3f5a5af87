/*
 * Keeps the app's global settings in static fields that mirror GMMKV entries. init creates the
 * single instance and runs loadGlobalPreferences, which copies each stored value into its field,
 * using a fallback when none is stored; after that, getters answer from the fields alone. Each
 * setter first updates its field and then passes the same value to GMMKV.encode under the key the
 * loader reads, so the field and the store stay in step. The mail suffix and mail address sets,
 * and in part the mail signature, are fetched lazily on first use instead. Getters called before
 * init return the field initializers, which for several flags differ from the loader's fallbacks.
 */
package net.cynefen.ares.framework.preferences;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.cynefen.ares.framework.mmkv.GMMKV;

import org.apache.commons.lang3.StringUtils;

/**
 * All state lives in static fields. The single instance exists only so that the loader can run as
 * a synchronized instance method.
 */
public class GlobalPreferences {

    /**
     * Created lazily by getInstance and never reset, so a second init reuses it and simply reloads
     * every field.
     */
    private static GlobalPreferences sGlobalPreferences;

    /**
     * Call this before relying on any getter. Calling it again re-reads every loaded key and
     * overwrites the fields, which leaves them unchanged as long as every change went through the
     * setters.
     */
    public static void init(Context context){
        getInstance(context).loadGlobalPreferences();
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one instance. The context
     * reaches the constructor only on that first call.
     */
    private static synchronized GlobalPreferences getInstance(Context context) {
        if (sGlobalPreferences == null) {
            sGlobalPreferences = new GlobalPreferences(context);
        }
        return sGlobalPreferences;
    }

    /**
     * The context is ignored here and nothing of it is kept.
     */
    private GlobalPreferences(Context context) {
    }

    /**
     * The key strings below are the names the loader and setters share. Renaming one means the
     * loader no longer reads what was stored under the old name and returns its fallback instead.
     */
    private static final String USER_ID_KEY = "user_id";

    private static final String IS_MAILINFO_ACCTOP = "is_mailinfo_acctop";
    private static final String USER_DEVICE_KEY = "user_device_key";
    private static final String USER_DEVICE_PWD_KEY = "user_device_pwd_key";
    public static final String IS_CHAT_NOTIFY = "is_chat_notify";
    public static final String IS_MAIL_NOTIFY = "is_mail_notify";
    public static final String SELECT_NOTIFY_RINGTONE = "select_notify_ringtone";
    private static final String NOTIFY_TIME_STAMP = "notify_time_stamp";
    public static final String GESTURE_PASSWORD = "gesture_password";
    private static final String IS_PRINTUNLOCK_PASSWORD_UNLOCK = "is_printunlock_password_unlock";
    /**
     * Despite its flag-like name, this key holds the print password string.
     * IS_PRINTUNLOCK_PASSWORD_UNLOCK holds the matching on/off flag.
     */
    private static final String IS_PRINT_PASSWORD = "is_print_password";
    public static final String IS_GESTURE_PASSWORD_UNLOCK = "is_gesture_unlock";
    public static final String CHECKED_GESTURE_PASSWORD_COUNT = "checked_gesture_password_count";
    private static final String IS_MAIL_LIST_AVATAR = "is_mail_list_avatar";
    private static final String IS_35_CLOUD_SERVICE = "is_35_cloud_service";
    private static final String IS_35_FOLDER_UNREAD_COUNT = "is_show_folder_unread_count";
    private static final String IS_UPLOAD_SENT_MAIL = "is_upload_sent_mail";
    private static final String IS_ENABLE_MAIL_ATTACHMENTS_SIZE_LIMIT = "is_enable_mail_attachments_size_limit";
    private static final String MAIL_GLOBAL_SIGN = "mail_global_sign";
    /**
     * MAIL_SUFFIX and MAIL_ADDRESS_CACHED hold string sets and are not read by
     * loadGlobalPreferences. Their getters and adders decode them on first use.
     */
    private static final String MAIL_SUFFIX = "mail_suffix";
    private static final String MAIL_ADDRESS_CACHED = "mail_address_cache";
    private static final String IS_OA_NOTIFY = "is_oa_notify";
    private static final String IS_NOTIFY_DETAILS = "is_notify_details";
    public static final String IS_NOTIFY_SOUND = "is_notify_sound";
    public static final String IS_NOTIFY_VIBRATE = "is_notify_vibrate";
    public static final String SELECT_NOTIFY_RINGTONE_NAME = "select_notify_ringtone_name";
    private static final String MAIL_DETAIL_FONT_SIZE = "mail_detail_font_size";
    private static final String ACCOUNT_DB_UPDATE_VERSION = "account_db_update_version";
    private static final String IS_ACCOUNT_DB_TO_OA_UPDATED = "is_account_db_to_oa_updated";
    private static final String IS_SHORTCUT_CREATED = "is_shortcut_created";
    private static final String FUNCTION_GUIDE_VERSION = "function_guide_version";
    private static final String MQTT_CONNET_LOG_SWITCH = "open_mqtt_connect_log_switch";
    private static final String LANGUAGE = "language";
    private static final String LANGUAGE_AUTO = "language_auto";
    private static final String STRAT_PAGE = "start_page";
    private static final String TIME_DIFFERENCE = "time_difference";
    private static final String LAST_GET_INVITION_GROUP = "get_invition_group";
    private static final String LAST_CHECK_AUTH_TIME = "last_check_auth_time";
    private static final String IS_ACCOUNT_DB_UPDATED = "is_account_db_updated";
    private static final String PUSH_TOKEN = "push_token";
    private static final String PUSH_TYPE = "push_type";
    private static final String IS_HUAWEI_PUSH_ERROR_CHECKED = "huwei_push_error_checked";
    private static final String IS_CLEAR_OLD_PUSH_SUCCESS = "is_clear_old_push_success";
    private static final String IS_WINDOWS_CLIENT_COMMING = "is_windows_client_comming";

    /**
     * These initializers are what getters return before init. loadGlobalPreferences replaces each
     * one with the stored value or its own fallback. For example, sIsGestureUnlock starts false
     * here but loads as true when nothing is stored, and sMailDetailFontSize starts at 0 but loads
     * as 100.
     */
    private static String sUserId = "";
    private static String sUserDevice = "";
    private static String sUserDevicePwd = "";
    private static boolean sIsChatNotify = true;
    private static boolean sIsMailNotify = true;
    private static int sSelectNotifyRingtone;
    private static long sNotifyTimeStamp;
    /**
     * Null until loaded. The loader's empty-string fallback means these are non-null after init
     * unless a setter later stores null.
     */
    private static String sGesturePassword;
    private static String sPrintPassword;
    private static boolean sIsGestureUnlock = false;
    private static boolean sIPrintUnlock = false;
    private static int sCheckedGesturePasswordCount;
    private static boolean sIsMailListAvatar;
    private static boolean sIs35CloudService;
    private static boolean sIs35FolderUnreadCount;
    private static boolean sIsUploadSentMail;
    private static boolean isMailinfoaccTop;
    /**
     * True both here and as the loader's fallback, so this flag reads the same before and after
     * init when nothing is stored.
     */
    private static boolean sIsEnableMailAttachmentsSizeLimit = true;
    private static String sMailGlobalSign;
    private static boolean sIsOANotify = true;
    private static boolean sIsNotifyDetails = true;
    private static boolean sIsNotifySound = true;
    private static boolean sIsNotifyVibrate = false;
    private static String sSelectNotifyRingtoneName = "";
    private static int sMailDetailFontSize;
    private static int sAccountUpdateVersion;
    private static boolean sIsAccountDbToOaUpdated;
    private static boolean sIsShortcutCreated;
    private static int sFunctionGuideVersion;
    private static boolean sMqttConnetLogSwitch;
    private static int sLanguage;
    private static String sLanguageAuto = "";
    private static String sStartPage = "";
    private static boolean sIsClearOldPushSuccess;
    private static boolean sIsShowWindowsClientCommingView;
    /**
     * A null value means the set has not been fetched yet. While it stays null, each accessor
     * retries the decode.
     */
    private static Set<String> mailsuffix;
    private static Set<String> mailAddress;

    //本地服务器时间与服务器的时间差
    private static long sLocalServerTimeDifference;
    /**
     * A stored 0 cannot be told apart from an absent value, because the loader's fallback for
     * these longs is also 0L.
     */
    private static long sLastGetInvitionGroup;
    private static long sLastCheckAuthTime;
    private static String sPushToken;
    private static String sPushType;
    private static boolean sIsHuaweiPushErrorChecked;


    public static int getAccountUpdateVersion() {
        return sAccountUpdateVersion;
    }

    /**
     * The parameter shadows the static field, hence the class-qualified assignment. The field
     * changes before the encode, so getAccountUpdateVersion returns the new number immediately.
     */
    public static void setAccountUpdateVersion(int sAccountUpdateVersion) {
        GlobalPreferences.sAccountUpdateVersion = sAccountUpdateVersion;
        GMMKV.encode(ACCOUNT_DB_UPDATE_VERSION, sAccountUpdateVersion);
    }

    /**
     * Synchronized on the single instance, so overlapping init calls load one after another. The
     * static setters do not take this lock.
     */
    private synchronized void loadGlobalPreferences() {
        // The second argument of each decode is the fallback used when no value is stored under
        // the key. After init, these fallbacks, not the field initializers, decide what the app
        // sees on a fresh store.
        sUserId = GMMKV.decodeString(USER_ID_KEY, "");
        sUserDevice = GMMKV.decodeString(USER_DEVICE_KEY, "");

        sUserDevicePwd = GMMKV.decodeString(USER_DEVICE_PWD_KEY, "");

        sIsChatNotify = GMMKV.decodeBool(IS_CHAT_NOTIFY, true);

        sIsMailNotify = GMMKV.decodeBool(IS_MAIL_NOTIFY, true);

        sSelectNotifyRingtone = GMMKV.decodeInt(SELECT_NOTIFY_RINGTONE, 0);

        sNotifyTimeStamp = GMMKV.decodeLong(NOTIFY_TIME_STAMP, 0L);

        sGesturePassword = GMMKV.decodeString(GESTURE_PASSWORD, "");

        sPrintPassword = GMMKV.decodeString(IS_PRINT_PASSWORD, "");

        // Both unlock flags fall back to true here, although their field initializers are false.
        sIsGestureUnlock = GMMKV.decodeBool(IS_GESTURE_PASSWORD_UNLOCK, true);

        sIPrintUnlock = GMMKV.decodeBool(IS_PRINTUNLOCK_PASSWORD_UNLOCK, true);

        sCheckedGesturePasswordCount = GMMKV.decodeInt(CHECKED_GESTURE_PASSWORD_COUNT, 0);

        sIsMailListAvatar = GMMKV.decodeBool(IS_MAIL_LIST_AVATAR, true);

        sIs35CloudService = GMMKV.decodeBool(IS_35_CLOUD_SERVICE, true);

        // This flag falls back to false, unlike the mail list avatar, cloud service and upload
        // flags around it, which fall back to true.
        sIs35FolderUnreadCount = GMMKV.decodeBool(IS_35_FOLDER_UNREAD_COUNT, false);

        sIsUploadSentMail = GMMKV.decodeBool(IS_UPLOAD_SENT_MAIL, true);

        sLastCheckAuthTime = GMMKV.decodeLong(LAST_CHECK_AUTH_TIME, 0L);

        sMailGlobalSign = GMMKV.decodeString(MAIL_GLOBAL_SIGN, "");

        sIsOANotify = GMMKV.decodeBool(IS_OA_NOTIFY, true);

        sIsNotifyDetails = GMMKV.decodeBool(IS_NOTIFY_DETAILS, true);

        sIsNotifySound = GMMKV.decodeBool(IS_NOTIFY_SOUND, true);

        sIsNotifyVibrate = GMMKV.decodeBool(IS_NOTIFY_VIBRATE, false);

        sSelectNotifyRingtoneName = GMMKV.decodeString(SELECT_NOTIFY_RINGTONE_NAME, "");

        // With no stored font size, the getter returns 100 after init, rather than the field's
        // initial 0.
        sMailDetailFontSize = GMMKV.decodeInt(MAIL_DETAIL_FONT_SIZE, 100);

        sAccountUpdateVersion = GMMKV.decodeInt(ACCOUNT_DB_UPDATE_VERSION, 0);

        sIsAccountDbToOaUpdated = GMMKV.decodeBool(IS_ACCOUNT_DB_TO_OA_UPDATED, false);

        sFunctionGuideVersion = GMMKV.decodeInt(FUNCTION_GUIDE_VERSION, 0);

        sIsShortcutCreated = GMMKV.decodeBool(IS_SHORTCUT_CREATED, false);

        sMqttConnetLogSwitch = GMMKV.decodeBool(MQTT_CONNET_LOG_SWITCH, false);

        sLanguage = GMMKV.decodeInt(LANGUAGE, 0);

        sLanguageAuto = GMMKV.decodeString(LANGUAGE_AUTO, "");

        sStartPage = GMMKV.decodeString(STRAT_PAGE, "");

        sIsEnableMailAttachmentsSizeLimit = GMMKV.decodeBool(IS_ENABLE_MAIL_ATTACHMENTS_SIZE_LIMIT, true);

        // A stored difference of 0 reads the same as one never set, because the fallback is also
        // 0L.
        sLocalServerTimeDifference = GMMKV.decodeLong(TIME_DIFFERENCE, 0L);

        sLastGetInvitionGroup = GMMKV.decodeLong(LAST_GET_INVITION_GROUP, 0L);

        sPushToken = GMMKV.decodeString(PUSH_TOKEN, "");

        sPushType = GMMKV.decodeString(PUSH_TYPE, "");

        sIsHuaweiPushErrorChecked = GMMKV.decodeBool(IS_HUAWEI_PUSH_ERROR_CHECKED, false);

        sIsClearOldPushSuccess = GMMKV.decodeBool(IS_CLEAR_OLD_PUSH_SUCCESS, false);

        // Falls back to true on load, while the field starts false before init.
        sIsShowWindowsClientCommingView = GMMKV.decodeBool(IS_WINDOWS_CLIENT_COMMING, true);

        // Each read is independent of the others, so their order in this method does not change
        // the result.
        isMailinfoaccTop = GMMKV.decodeBool(IS_MAILINFO_ACCTOP, false);

    }


    public static boolean isIsMailinfoaccTop() {
        return isMailinfoaccTop;
    }

    /**
     * Class-qualified because the parameter shadows the static field of the same name.
     */
    public static void setIsMailinfoaccTop(boolean isMailinfoaccTop) {
        GlobalPreferences.isMailinfoaccTop = isMailinfoaccTop;
        GMMKV.encode(IS_MAILINFO_ACCTOP, isMailinfoaccTop);
    }

    public static String getUserId() {
        return sUserId;
    }

    /**
     * Like every plain setter here, this updates the cached field first and then encodes under the
     * key the loader reads. getUserId therefore reflects the change at once, and again after the
     * next init.
     */
    public static void setUserId(String userId) {
        sUserId = userId;
        GMMKV.encode(USER_ID_KEY, userId);
    }

    public static String getUserDevice() {
        return sUserDevice;
    }

    public static void setUserDevice(String userDevice) {
        sUserDevice = userDevice;
        GMMKV.encode(USER_DEVICE_KEY, userDevice);
    }

    public static long getLastCheckAuthTime() {
        return sLastCheckAuthTime;
    }

    /**
     * The long is stored exactly as given. No clock is read and no range is checked in this class.
     */
    public static void setLastCheckAuthTime(long lastCheckAuthTime) {
        sLastCheckAuthTime = lastCheckAuthTime;
        GMMKV.encode(LAST_CHECK_AUTH_TIME, lastCheckAuthTime);
    }

    public static String getUserDevicePwd() {
        return sUserDevicePwd;
    }

    /**
     * Stored as given, alongside the device value under its own key. Setting one leaves the other
     * untouched.
     */
    public static void setUserDevicePwd(String userDevicePwd) {
        sUserDevicePwd = userDevicePwd;
        GMMKV.encode(USER_DEVICE_PWD_KEY, userDevicePwd);
    }

    public static boolean isChatNotify() {
        return sIsChatNotify;
    }

    public static void setChatNotify(boolean chatNotify) {
        sIsChatNotify = chatNotify;
        GMMKV.encode(IS_CHAT_NOTIFY, chatNotify);
    }

    public static boolean isMailNotify() {
        return sIsMailNotify;
    }

    public static void setMailNotify(boolean mailNotify) {
        sIsMailNotify = mailNotify;
        GMMKV.encode(IS_MAIL_NOTIFY, mailNotify);
    }

    public static int getSelectNotifyRingtone() {
        return sSelectNotifyRingtone;
    }

    public static void setSelectNotifyRingtone(int selectNotifyRingtone) {
        sSelectNotifyRingtone = selectNotifyRingtone;
        GMMKV.encode(SELECT_NOTIFY_RINGTONE, selectNotifyRingtone);
    }

    public static long getNotifyTimeStamp() {
        return sNotifyTimeStamp;
    }

    /**
     * The timestamp is stored as the caller supplies it. The loader's fallback for it is 0L.
     */
    public static void setNotifyTimeStamp(long notifyTimeStamp) {
        sNotifyTimeStamp = notifyTimeStamp;
        GMMKV.encode(NOTIFY_TIME_STAMP, notifyTimeStamp);
    }

    public static String getGesturePassword() {
        return sGesturePassword;
    }

    /**
     * The getter returns exactly the string last set here. This class does no transformation or
     * comparison of it.
     */
    public static void setGesturePassword(String gesturePassword) {
        sGesturePassword = gesturePassword;
        GMMKV.encode(GESTURE_PASSWORD, gesturePassword);
    }

    public static String getPrintPassword() {
        return sPrintPassword;
    }

    /**
     * Written under IS_PRINT_PASSWORD, which the loader reads back into sPrintPassword.
     */
    public static void setPrintPassword(String printPassword) {
        sPrintPassword = printPassword;
        GMMKV.encode(IS_PRINT_PASSWORD, printPassword);
    }

    public static boolean isPrintUnlock() {
        return sIPrintUnlock;
    }

    public static void setPrintUnlock(boolean printUnlock) {
        sIPrintUnlock = printUnlock;
        GMMKV.encode(IS_PRINTUNLOCK_PASSWORD_UNLOCK, printUnlock);
    }

    public static boolean isGestureUnlock() {
        return sIsGestureUnlock;
    }

    public static void setGestureUnlock(boolean gestureUnlock) {
        sIsGestureUnlock = gestureUnlock;
        GMMKV.encode(IS_GESTURE_PASSWORD_UNLOCK, gestureUnlock);
    }

    public static int getCheckedGesturePasswordCount() {
        return sCheckedGesturePasswordCount;
    }

    /**
     * The count is stored as given. Incrementing or resetting it is left to the caller.
     */
    public static void setCheckedGesturePasswordCount(int checkedGesturePasswordCount) {
        sCheckedGesturePasswordCount = checkedGesturePasswordCount;
        GMMKV.encode(CHECKED_GESTURE_PASSWORD_COUNT, checkedGesturePasswordCount);
    }

    public static boolean isMailListAvatar() {
        return sIsMailListAvatar;
    }

    public static void setMailListAvatar(boolean mailListAvatar) {
        sIsMailListAvatar = mailListAvatar;
        GMMKV.encode(IS_MAIL_LIST_AVATAR, mailListAvatar);
    }

    public static boolean is35CloudService() {
        return sIs35CloudService;
    }

    public static void set35CloudService(boolean s35CloudService) {
        sIs35CloudService = s35CloudService;
        GMMKV.encode(IS_35_CLOUD_SERVICE, s35CloudService);
    }

    public static boolean is35FolderUnreadCount() {
        return sIs35FolderUnreadCount;
    }

    public static void set35FolderUnreadCount(boolean is35FolderUnreadCount) {
        sIs35FolderUnreadCount = is35FolderUnreadCount;
        GMMKV.encode(IS_35_FOLDER_UNREAD_COUNT, is35FolderUnreadCount);
    }

    public static boolean isUploadSentMail() {
        return sIsUploadSentMail;
    }

    public static void setUploadSentMail(boolean uploadSentMail) {
        sIsUploadSentMail = uploadSentMail;
        GMMKV.encode(IS_UPLOAD_SENT_MAIL, uploadSentMail);
    }

    /**
     * Unlike the other getters, this one may re-read the store. StringUtils.isBlank treats null,
     * empty and whitespace-only strings alike, so an empty signature, or one like "  ", triggers a
     * decode on every call.
     */
    public static String getMailGlobalSign() {
        if (StringUtils.isBlank(sMailGlobalSign)) {
            sMailGlobalSign = GMMKV.decodeString(MAIL_GLOBAL_SIGN, "");
        }
        return sMailGlobalSign;
    }

    /**
     * A blank value set here is still encoded. The getter will then decode the same value back
     * from the store on each call.
     */
    public static void setMailGlobalSign(String mailGlobalSign) {
        sMailGlobalSign = mailGlobalSign;
        GMMKV.encode(MAIL_GLOBAL_SIGN, mailGlobalSign);
    }

    public static boolean isOANotify() {
        return sIsOANotify;
    }

    /**
     * The parameter name starts with capitals but is an ordinary local boolean.
     */
    public static void setOANotify(boolean OANotify) {
        sIsOANotify = OANotify;
        GMMKV.encode(IS_OA_NOTIFY, OANotify);
    }

    public static boolean isNotifyDetails() {
        return sIsNotifyDetails;
    }

    public static void setNotifyDetails(boolean notifyDetails) {
        sIsNotifyDetails = notifyDetails;
        GMMKV.encode(IS_NOTIFY_DETAILS, notifyDetails);
    }

    public static boolean isNotifySound() {
        return sIsNotifySound;
    }

    public static void setNotifySound(boolean notifySound) {
        sIsNotifySound = notifySound;
        GMMKV.encode(IS_NOTIFY_SOUND, notifySound);
    }

    public static boolean isNotifyVibrate() {
        return sIsNotifyVibrate;
    }

    public static void setNotifyVibrate(boolean notifyVibrate) {
        sIsNotifyVibrate = notifyVibrate;
        GMMKV.encode(IS_NOTIFY_VIBRATE, notifyVibrate);
    }

    public static String getSelectNotifyRingtoneName() {
        return sSelectNotifyRingtoneName;
    }

    public static void setSelectNotifyRingtoneName(String selectNotifyRingtoneName) {
        sSelectNotifyRingtoneName = selectNotifyRingtoneName;
        GMMKV.encode(SELECT_NOTIFY_RINGTONE_NAME, selectNotifyRingtoneName);
    }

    public static int getMailDetailFontSize() {
        return sMailDetailFontSize;
    }

    /**
     * Any int is accepted and stored. The loader falls back to 100 when nothing is stored.
     */
    public static void setMailDetailFontSize(int mailDetailFontSize) {
        sMailDetailFontSize = mailDetailFontSize;
        GMMKV.encode(MAIL_DETAIL_FONT_SIZE, mailDetailFontSize);
    }

    public static boolean isAccountDbToOaUpdated() {
        return sIsAccountDbToOaUpdated;
    }

    public static void setAccountDbToOaUpdated(boolean accountDbToOaUpdated) {
        sIsAccountDbToOaUpdated = accountDbToOaUpdated;
        GMMKV.encode(IS_ACCOUNT_DB_TO_OA_UPDATED, accountDbToOaUpdated);
    }

    public static boolean isShortcutCreated() {
        return sIsShortcutCreated;
    }

    public static void setShortcutCreated(boolean shortcutCreated) {
        sIsShortcutCreated = shortcutCreated;
        GMMKV.encode(IS_SHORTCUT_CREATED, shortcutCreated);
    }

    public static int getFunctionGuideVersion() {
        return sFunctionGuideVersion;
    }

    /**
     * The version number is stored as given. This class does not compare it against anything.
     */
    public static void setFunctionGuideVersion(int functionGuideVersion) {
        sFunctionGuideVersion = functionGuideVersion;
        GMMKV.encode(FUNCTION_GUIDE_VERSION, functionGuideVersion);
    }

    public static boolean isMqttConnetLogSwitch() {
        return sMqttConnetLogSwitch;
    }

    public static void setMqttConnetLogSwitch(boolean mqttConnetLogSwitch) {
        sMqttConnetLogSwitch = mqttConnetLogSwitch;
        GMMKV.encode(MQTT_CONNET_LOG_SWITCH, mqttConnetLogSwitch);
    }

    public static int getLanguage() {
        return sLanguage;
    }

    /**
     * setLanguageAuto also calls this method, so a later setLanguageAuto call overwrites whatever
     * value was set here.
     */
    public static void setLanguage(int language) {
        sLanguage = language;
        GMMKV.encode(LANGUAGE, language);
    }

    public static String getLanguageAuto() {
        return sLanguageAuto;
    }

    /**
     * Maps the auto-detected code onto the numeric language. Exactly "zh" gives 2, and any other
     * string, e.g. "zh-CN" or "en", gives 1, since the match is exact and case-sensitive. The
     * language is written before the auto code. A null argument throws from equals before anything
     * is stored.
     */
    public static void setLanguageAuto(String languageAuto) {
        if (languageAuto.equals("zh")) {
            setLanguage(2);
        } else {
            setLanguage(1);
        }
        sLanguageAuto = languageAuto;
        GMMKV.encode(LANGUAGE_AUTO, languageAuto);
    }

    public static String getStartPage() {
        return sStartPage;
    }

    /**
     * The start page string is stored as given. The loader falls back to an empty string.
     */
    public static void setStartPage(String startPage) {
        sStartPage = startPage;
        GMMKV.encode(STRAT_PAGE, startPage);
    }

    public static boolean isEnableMailAttachmentsSizeLimit() {
        return sIsEnableMailAttachmentsSizeLimit;
    }

    public static void setEnableMailAttachmentsSizeLimit(boolean enableMailAttachmentsSizeLimit) {
        sIsEnableMailAttachmentsSizeLimit = enableMailAttachmentsSizeLimit;
        GMMKV.encode(IS_ENABLE_MAIL_ATTACHMENTS_SIZE_LIMIT, enableMailAttachmentsSizeLimit);
    }

    public static long getLocalServerTimeDifference() {
        return sLocalServerTimeDifference;
    }

    /**
     * Any long is accepted, including negative values. The sign convention is whatever the callers
     * use.
     */
    public static void setLocalServerTimeDifference(long localServerTimeDifference) {
        sLocalServerTimeDifference = localServerTimeDifference;
        GMMKV.encode(TIME_DIFFERENCE, localServerTimeDifference);
    }

    public static long getLastGetInvitionGroup() {
        return sLastGetInvitionGroup;
    }

    public static void setLastGetInvitionGroup(long lastGetInvitionGroup) {
        sLastGetInvitionGroup = lastGetInvitionGroup;
        GMMKV.encode(LAST_GET_INVITION_GROUP, lastGetInvitionGroup);
    }

    public static String getPushToken() {
        return sPushToken;
    }

    /**
     * Push token and push type are separate keys updated independently, so setting one leaves the
     * other unchanged.
     */
    public static void setPushToken(String pushToken) {
        sPushToken = pushToken;
        GMMKV.encode(PUSH_TOKEN, pushToken);
    }

    public static String getPushType() {
        return sPushType;
    }

    public static void setPushType(String pushType) {
        sPushType = pushType;
        GMMKV.encode(PUSH_TYPE, pushType);
    }

    public static boolean isHuaweiPushErrorChecked() {
        return sIsHuaweiPushErrorChecked;
    }

    /**
     * Falls back to false on load, like the old-push-cleared flag below.
     */
    public static void setHuaweiPushErrorChecked(boolean huaweiPushErrorChecked) {
        sIsHuaweiPushErrorChecked = huaweiPushErrorChecked;
        GMMKV.encode(IS_HUAWEI_PUSH_ERROR_CHECKED, huaweiPushErrorChecked);
    }

    public static boolean isClearOldPushSuccess() {
        return sIsClearOldPushSuccess;
    }

    public static void setClearOldPushSuccess(boolean isClearOldPushSuccess) {
        sIsClearOldPushSuccess = isClearOldPushSuccess;
        GMMKV.encode(IS_CLEAR_OLD_PUSH_SUCCESS, isClearOldPushSuccess);
    }
    public static boolean isIsShowWindowsClientCommingView() {
        return sIsShowWindowsClientCommingView;
    }

    /**
     * The getter falls back to true after init when nothing is stored, but returns the field's
     * false before init.
     */
    public static void setIsShowWindowsClientCommingView(boolean isShowWindowsClientCommingView) {
        sIsShowWindowsClientCommingView = isShowWindowsClientCommingView;
        GMMKV.encode(IS_WINDOWS_CLIENT_COMMING, isShowWindowsClientCommingView);
    }

    /**
     * Fetches the set on the first call and then serves the cached set. The returned list wraps
     * the fresh array from toArray, so it is a fixed-size raw List of Objects. It does not change
     * when later suffixes are added, and add or remove on it throws UnsupportedOperationException.
     */
    public static List getMailsuffix() {
        if (mailsuffix == null) {
            mailsuffix = GMMKV.decodeStringSet(MAIL_SUFFIX);
        }
        return Arrays.asList(mailsuffix.toArray());
    }

    /**
     * Adds one suffix if it is new. It loads the set if it is not cached, builds a one-element
     * HashSet when none exists, and otherwise adds to the cached set in place. The whole set is
     * re-encoded only when it changed. For example, with {"x"} stored, adding "y" encodes
     * {"x","y"}, while adding "x" again writes nothing.
     */
    public static void setMailsuffix(String mailsuffix) {
        if (GlobalPreferences.mailsuffix == null) {
            GlobalPreferences.mailsuffix = GMMKV.decodeStringSet(MAIL_SUFFIX);
        }
        // Still null at this point only when the decode returned nothing, so this branch starts a
        // new set and stores it.
        if (GlobalPreferences.mailsuffix == null) {
            HashSet<String> hashSet = new HashSet<>();
            hashSet.add(mailsuffix);
            GlobalPreferences.mailsuffix = hashSet;
            GMMKV.encode(MAIL_SUFFIX, GlobalPreferences.mailsuffix);
        } else if (!GlobalPreferences.mailsuffix.contains(mailsuffix)) {
            // Mutates the cached set directly, so getMailsuffix sees the new entry even before the
            // encode runs.
            GlobalPreferences.mailsuffix.add(mailsuffix);
            GMMKV.encode(MAIL_SUFFIX, GlobalPreferences.mailsuffix);
        }
    }

    /**
     * Same lazy fetch and snapshot as getMailsuffix, but for the address set under
     * MAIL_ADDRESS_CACHED. The returned list does not track later additions.
     */
    public static List getMailAddress() {
        if (mailAddress == null) {
            mailAddress = GMMKV.decodeStringSet(MAIL_ADDRESS_CACHED);
        }
        return Arrays.asList(mailAddress.toArray());
    }

    /**
     * Same add-if-absent logic as setMailsuffix. It creates a one-element set when none is stored,
     * adds in place otherwise, and re-encodes the whole set only when a new address was added, so
     * a duplicate causes no write.
     */
    public static void setMailAddress(String Address) {
        if (mailAddress == null) {
            mailAddress = GMMKV.decodeStringSet(MAIL_ADDRESS_CACHED);
        }
        if (mailAddress == null) {
            HashSet<String> hashSet = new HashSet<>();
            hashSet.add(Address);
            mailAddress = hashSet;
            GMMKV.encode(MAIL_ADDRESS_CACHED, mailAddress);
        } else if (!mailAddress.contains(Address)) {
            mailAddress.add(Address);
            GMMKV.encode(MAIL_ADDRESS_CACHED, mailAddress);
        }
    }
}
