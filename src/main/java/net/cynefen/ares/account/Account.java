/*
 * Holds one mail account's settings and credentials, kept both as an ORMLite row in table
 * accountinfo and as MMKV key-value entries. The static loadAccount rebuilds an Account from the
 * per-user MMKV store named by the global defaultAccountEmail entry, and it must open that store
 * with getMmkvSecretKey before reading any field. When MFA is on, getPassword builds a signed
 * token from the access token and a device key instead of returning the stored password.
 * getDeviceKey and setDeviceKey read and write that key under the same global MMKV key, chosen by
 * storage mode, node host or domain. The derived tab order, server URL, nickname and signature all
 * fall back to defaults when their own field is blank.
 */
package net.cynefen.ares.account;

import android.content.Context;

import com.alibaba.fastjson2.JSON;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.constant.FreePersonalMailDomain;
import net.cynefen.ares.framework.http.BasicProtocol;
import net.cynefen.ares.framework.log.LogFactory;
import net.cynefen.ares.framework.mmkv.GMMKV;
import net.cynefen.ares.framework.mmkv.UMMKV;
import net.cynefen.ares.framework.preferences.GlobalPreferences;
import net.cynefen.ares.framework.util.AESUtil;
import net.cynefen.ares.framework.util.Base64Utils;
import net.cynefen.ares.framework.util.DeviceIdUtil;
import net.cynefen.ares.framework.util.HMACSHA256;
import net.cynefen.ares.framework.util.Md5Utils;
import net.cynefen.ares.framework.util.PathUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * ORMLite maps each field marked with DatabaseField to a column; mContext, config and deviceKey
 * have no annotation, so they live only in memory and are rebuilt or re-read after loading.
 */
@DatabaseTable(tableName = "accountinfo")
public class Account {


    //新增邮件模块标示
    public final static char MailTAG = 'a';
    //新增日历模块标示
    public final static char CaldavTAG = 'l';
    //新增通讯录模块标示
    public final static char ContactTAG = 'c';
    //新增消息模块标示
    public final static char ImTAG = 'm';
    //新增网盘模块标示
    public final static char DiskTAG = 'd';

    /**
     * Menu tags: each single char stands for one home tab, and a tab order is a string of these
     * chars, as in DefaultOrder.
     */
    public static final char SettingTAG = 's';
    /**
     * Global MMKV key under which the device key is kept when per-domain storage is off; it is a
     * key name, not the key itself.
     */
    public static String SECRET_KEY = "SECRET_KEY";

    // 主页menu默认顺序：邮件、消息、网盘、日历、通讯录、设置
    static final String DefaultOrder = "amdcls";

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getMainAccountEmail() {
        return mainAccountEmail;
    }

    public void setMainAccountEmail(String mainAccountEmail) {
        this.mainAccountEmail = mainAccountEmail;
    }

    public String isMd5Email() {
        return md5Email;
    }

    public void setMd5Email(String md5Email) {
        this.md5Email = md5Email;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * With MFA on, a new JWT is built on every call, so each call carries the current timestamp;
     * otherwise the stored plain password is returned.
     */
    public String getPassword() {
        return isHavemfa ? getPasswordJWT() : password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Falls back to the part of the email before '@' when no nickname is set, so an email without
     * '@' makes this throw.
     */
    public String getNickName() {
        if (StringUtils.isNotBlank(nickName)) {
            return nickName;
        }
        return getAccName();
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getmAccountNumber() {
        return mAccountNumber;
    }

    public void setmAccountNumber(int mAccountNumber) {
        this.mAccountNumber = mAccountNumber;
    }

    public boolean getIsAuthenticated() {
        return isAuthenticated;
    }

    public void setIsAuthenticated(boolean isAuthenticated) {
        this.isAuthenticated = isAuthenticated;
    }

    public boolean getIsContactModule() {
        return isContactModule;
    }

    public void setIsContactModule(boolean isContactModule) {
        this.isContactModule = isContactModule;
    }

    public boolean getIsDiskModule() {
        return isDiskModule;
    }

    public void setIsDiskModule(boolean isDiskModule) {
        this.isDiskModule = isDiskModule;
    }

    public boolean getHas_mailrecall() {
        return has_mailrecall;
    }

    public void setHas_mailrecall(boolean has_mailrecall) {
        this.has_mailrecall = has_mailrecall;
    }

    public boolean getHas_carddav() {
        return has_carddav;
    }

    public void setHas_carddav(boolean has_carddav) {
        this.has_carddav = has_carddav;
    }

    public boolean getHas_caldav() {
        return has_caldav;
    }

    public void setHas_caldav(boolean has_caldav) {
        this.has_caldav = has_caldav;
    }

    public boolean getIsReceiveNewNotify() {
        return isReceiveNewNotify;
    }

    public void setIsReceiveNewNotify(boolean isReceiveNewNotify) {
        this.isReceiveNewNotify = isReceiveNewNotify;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDisktoken() {
        return disktoken;
    }

    public void setDisktoken(String disktoken) {
        this.disktoken = disktoken;
    }

    public boolean getIstoken() {
        return istoken;
    }

    public void setIstoken(boolean istoken) {
        this.istoken = istoken;
    }

    /**
     * Parses the persisted JSON string lazily on first use and caches the object; setConfig keeps
     * both forms in step, while setConfigs changes only the string and leaves any cached object
     * unchanged.
     */
    public ServerConfig getConfig() {
        if (config == null) {
            config = JSON.parseObject(configs, ServerConfig.class);
        }
        return config;
    }

    public void setConfig(ServerConfig config) {
        this.config = config;
        // The object is written back as its toString form so the configs column stays in step with
        // the cached object.
        configs = config.toString();
    }

    public String getConfigs() {
        return configs;
    }

    public void setConfigs(String configs) {
        Log.i(TAG, ">>>> new config is %s", configs);
        if (this.configs != null) {
            Log.i(TAG, ">>>> old config is %s", this.configs);
        }
        this.configs = configs;
    }

    public String getmServerUrl() {
        if (StringUtils.isNotBlank(nodeHost)) {
            if (nodeHost.startsWith("http")) {
                return nodeHost;
            } else {
                return "https://" + nodeHost;
            }
        }
        return mServerUrl;
    }

    public void setmServerUrl(String mServerUrl) {
        // The compare uses the effective URL, so when a node host is set the new value is checked
        // against the node URL rather than the stored field; equal values skip the write and the
        // log line.
        if (StringUtils.isBlank(this.mServerUrl) || !getmServerUrl().equals(mServerUrl)) {
            Log.i(TAG, ">>>> current server url is %s", mServerUrl);
            this.mServerUrl = mServerUrl;
        }
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeHost() {
        return nodeHost;
    }

    public void setNodeHost(String nodeHost) {
        this.nodeHost = nodeHost;
    }

    public String getMfaurl() {
        return mfaurl;
    }

    public void setMfaurl(String mfaurl) {
        this.mfaurl = mfaurl;
    }

    public boolean getIsHavemfa() {
        return isHavemfa;
    }

    public void setIsHavemfa(boolean isHavemfa) {
        this.isHavemfa = isHavemfa;
    }

    /**
     * An account-level signature wins; a blank one falls back to the global mail signature.
     */
    public String getmSignature() {
        if (StringUtils.isNotBlank(mSignature)) {
            return mSignature;
        } else {
            return GlobalPreferences.getMailGlobalSign();
        }
    }

    public void setmSignature(String mSignature) {
        this.mSignature = mSignature;
    }

    public boolean isBccself() {
        return bccself;
    }

    public void setBccself(boolean bccself) {
        this.bccself = bccself;
    }

    public String getMailSize() {
        return mailSize;
    }


    public void setMailSize(String mailSize) {
        this.mailSize = mailSize;
    }

    public String getUseMailSize() {
        return useMailSize;
    }

    public void setUseMailSize(String useMailSize) {
        this.useMailSize = useMailSize;
    }

    public String getGroups() {
        return groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    public String getAttachSize() {
        return attachSize;
    }

    public void setAttachSize(String attachSize) {
        this.attachSize = attachSize;
    }

    public String getRcptSize() {
        return rcptSize;
    }

    public void setRcptSize(String rcptSize) {
        this.rcptSize = rcptSize;
    }


    /**
     * Both variants name a per-account database by hashing the email, optionally joined with
     * another address, so the same inputs always give the same name.
     */
    public String singleDataBaseName(String defaultmail) {
        return Md5Utils.getMd5(email + defaultmail);
    }

    public String singleDataBaseName() {
        return Md5Utils.getMd5(email);
    }

    /**
     * Caches the email hash and marks the account number as unset with -1, matching the column
     * default; a non-blank email is also handed to PathUtil.
     */
    public Account(Context context, String email) {
        this.mContext = context;
        this.email = email;
        md5Email = Md5Utils.getMd5(email);
        if (StringUtils.isNotBlank(email)) {
            PathUtil.getInstance().setEmail(email);
        }
        mAccountNumber = -1;
    }

    public Account() {
    }

    @Override
    public String toString() {
        return "Account{" +
                ", Id=" + Id +
                ", email='" + email + '\'' +
                ", password='" + password + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", mAccountNumber=" + mAccountNumber +
                ", isAuthenticated=" + isAuthenticated +
                ", isContactModule=" + isContactModule +
                ", isDiskModule=" + isDiskModule +
                ", has_mailrecall=" + has_mailrecall +
                ", has_carddav=" + has_carddav +
                ", has_caldav=" + has_caldav +
                ", isReceiveNewNotify=" + isReceiveNewNotify +
                ", token='" + token + '\'' +
                ", disktoken='" + disktoken + '\'' +
                ", istoken=" + istoken +
                ", configs='" + configs + '\'' +
                ", mServerUrl='" + mServerUrl + '\'' +
                ", mfaurl='" + mfaurl + '\'' +
                ", isHavemfa=" + isHavemfa +
                ", mSignature='" + mSignature + '\'' +
                ", bccself=" + bccself +
                ", md5Email='" + md5Email + '\'' +
                ", mailSize='" + mailSize + '\'' +
                ", useMailSize='" + useMailSize + '\'' +
                ", groups='" + groups + '\'' +
                ", attachSizee='" + attachSize + '\'' +
                ", rcptSize='" + rcptSize + '\'' +
                ", mainAccountEmail='" + mainAccountEmail + '\'' +
                ", Node_Id='" + nodeId + '\'' +
                ", nodeHost='" + nodeHost + '\'' +
                ", sid='" + sid + '\'' +
                '}';
    }

    private Context mContext;
    @DatabaseField(columnName = "Id", unique = true, generatedId = true)
    private int Id;
    @DatabaseField(columnName = "email", canBeNull = false, unique = true)
    private String email;
    @DatabaseField(columnName = "password")
    private String password;
    @DatabaseField(columnName = "nickName")
    private String nickName;
    @DatabaseField(columnName = "avatar")
    private String avatar;
    @DatabaseField(columnName = "mAccountNumber", defaultValue = "-1")
    private int mAccountNumber;
    @DatabaseField(columnName = "isAuthenticated", dataType = DataType.BOOLEAN)
    private boolean isAuthenticated;
    @DatabaseField(columnName = "isContactModule", dataType = DataType.BOOLEAN)
    private boolean isContactModule;
    @DatabaseField(columnName = "isDiskModule", dataType = DataType.BOOLEAN)
    private boolean isDiskModule;
    @DatabaseField(columnName = "has_mailrecall", dataType = DataType.BOOLEAN)
    private boolean has_mailrecall;
    @DatabaseField(columnName = "has_carddav", dataType = DataType.BOOLEAN)
    private boolean has_carddav;
    @DatabaseField(columnName = "has_caldav", dataType = DataType.BOOLEAN)
    private boolean has_caldav;
    @DatabaseField(columnName = "isReceiveNewNotify", dataType = DataType.BOOLEAN)
    private boolean isReceiveNewNotify;
    @DatabaseField(columnName = "token")
    private String token;
    @DatabaseField(columnName = "disktoken")
    private String disktoken;
    @DatabaseField(columnName = "istoken", dataType = DataType.BOOLEAN)
    private boolean istoken;
    private ServerConfig config;
    @DatabaseField(columnName = "configs")
    private String configs;
    @DatabaseField(columnName = "mServerUrl")
    private String mServerUrl;
    private String deviceKey;
    @DatabaseField(columnName = "mfaurl")
    private String mfaurl;
    @DatabaseField(columnName = "isHavemfa", dataType = DataType.BOOLEAN)
    private boolean isHavemfa;
    @DatabaseField(columnName = "signature")
    private String mSignature;
    @DatabaseField(columnName = "bccself", dataType = DataType.BOOLEAN)
    private boolean bccself;
    @DatabaseField(columnName = "md5Email")
    private String md5Email;
    @DatabaseField(columnName = "mailSize")
    private String mailSize;
    @DatabaseField(columnName = "useMailSize")
    private String useMailSize;
    @DatabaseField(columnName = "groups")
    private String groups;
    @DatabaseField(columnName = "attachSize")
    private String attachSize;
    @DatabaseField(columnName = "rcptSize")
    private String rcptSize;
    @DatabaseField(columnName = "mainAccountEmail")
    private String mainAccountEmail;
    @DatabaseField(columnName = "Node_Id", canBeNull = true)
    private String nodeId;
    @DatabaseField(columnName = "Node_Host", canBeNull = true)
    private String nodeHost;
    @DatabaseField(columnName = "sid")
    private String sid;

    /**
     * The name argument is not used, and unlike the two-argument context constructor this one sets
     * neither md5Email nor mAccountNumber.
     */
    public Account(Context context, String name, String email) {
        this.mContext = context;
        this.email = email;
        if (StringUtils.isNotBlank(email)) {
            PathUtil.getInstance().setEmail(email);
        }
    }

    /**
     * Leaves mContext null, and getPasswordJWT, getDeviceIdAndAccount and saveOrUpdate all pass
     * mContext on.
     */
    public Account(String email, String password) {
        this.email = email;
        this.password = password;
        md5Email = Md5Utils.getMd5(email);
        StringUtils.isNotBlank(email);
    }

    /**
     * Static, so every Account instance shares one event list.
     */
    private static List<StructEvent> items;

    /**
     * Key names for entries in the per-user UMMKV store read by loadAccount.
     */
    public static final String ACCOUNT_IS_RECEIVE_NEW_NOTIFY = "account_is_receive_new_notify";
    private static final String ACCOUNT_IS_AUTHENTICATED = "account_is_authenticated";
    public final static String ACCOUNT_EMAIL = "account_email";
    /**
     * This entry holds the AES-encrypted password, not the plain text.
     */
    public final static String ACCOUNT_PASSWORD = "account_mc";
    public final static String ACCOUNT_AVATAR = "account_avatar";
    public final static String ACCOUNT_NICK_NAME = "account_nickName";
    public final static String ACCOUNT_NUMBER = "account_number";

    public static final String SERVER_URL = "server_url";
    public final static String CONTACT_MODULE = "contact_module";
    public final static String DISK_MODULE = "disk_module";

    public final static String MAIL_RECALL = "mail_recall";
    public final static String IS_CARDDAV = "has_carddav";
    public final static String IS_CALDAV = "has_caldav";
    public final static String ACCOUNT_IS_NEW_MAIL_NOTIFY = "account_is_new_mail_notify";
    public final static String ACCOUNT_IS_NEW_CHAT_NOTIFY = "account_is_new_chat_notify";
    //邮件模式 发送邮件失败提示配置信息
    private static final String SHOW_SEND_MAIL_ERROR_HINT = "show_send_mail_error_hint";
    private static final String NO_35MAIL_PUSH_PROMPT = "no_35mail_push_prompt";
    private static final String PREFERENCE_KEY_TAB_ORDER = "tab_order";

    //mfa
    public static final String MFA_ACCESS_TOKEN = "mfa_ACCESS_token";
    private static String MFAURL = "MFA_URL";
    private static String ISHAVEMFA = "isHavemfa";
    private static String ISHAVEPIN = "isHavePin";
    public final static String ACCOUNT_IS_TRAFFIC_EXECUTED = "account_is_traffic_executed";
    public final static String SERVER_CONFIG = "server_config";

    public static final String WINDOWS_CLIENT_LOGINED_TURN_ON_NOTICE = "windows_client_logined_turn_on_notice";

    // 获取不声音播报
    public static final String SOUND_PLAY_WITH_SPEAKER_PHONE_ON = "sound_play_with_speaker_phone_on";
    /**
     * <p>账号模块choice-显示信息  异步组最后更新时间</p>
     */
    public final static String ASYNC_GROUP_LAST_TIME = "async_group_last_time";
    /**
     * <p>账号模块choice-显示信息  会话最后消息时间</p>
     */
    public final static String CONVERSATION_LAST_MSG_TIME = "conversation_last_mag_time";


    private static final String TAG = "Account";


    public List<StructEvent> getItems() {
        return items;
    }

    /**
     * Refills the shared list in place, so a list reference got earlier from getItems sees the new
     * contents; a null argument throws at addAll after the list has been cleared.
     */
    public void setItems(List<StructEvent> newItems) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        items.addAll(newItems);
    }


    /**
     * Rebuilds the default account from MMKV; throws when no default email is stored, which is the
     * state logOut leaves behind.
     */
    public static Account loadAccount() throws Exception {

        Account account = new Account();
        GMMKV.allKeys();
        String defaultEmail = GMMKV.decodeString("defaultAccountEmail", null);
        if (StringUtils.isNotBlank(defaultEmail)) {
            PathUtil.getInstance().setEmail(defaultEmail);
        } else {
            throw new Exception("Can not find default account email in GMMKV");
        }
        // The per-user store must be opened with the key derived from the email before any UMMKV
        // read below, or the reads would not come from this account's store.
        UMMKV.getInstance().setEmail(defaultEmail, getMmkvSecretKey(defaultEmail));
        account.setEmail(UMMKV.decodeString(Account.ACCOUNT_EMAIL, ""));
        // Reverses the AES encryption done with LOCALKEYCODE on the stored password.
        account.setPassword(AESUtil.decrypt(UMMKV.decodeString(Account.ACCOUNT_PASSWORD, ""), Account.LOCALKEYCODE));
        account.setNickName(UMMKV.decodeString(Account.ACCOUNT_NICK_NAME, ""));
        account.setAvatar(UMMKV.decodeString(Account.ACCOUNT_AVATAR, ""));
        account.setmAccountNumber(UMMKV.decodeInt(Account.ACCOUNT_NUMBER, 0));
        // A missing entry counts as signed in, while notifications, modules, recall and DAV flags
        // default to off.
        account.setIsAuthenticated(UMMKV.decodeBool(Account.ACCOUNT_IS_AUTHENTICATED, true));//默认是true 已登录
        account.setIsReceiveNewNotify(UMMKV.decodeBool(Account.ACCOUNT_IS_RECEIVE_NEW_NOTIFY, false));//默认false 不接收
        account.setIsDiskModule(UMMKV.decodeBool(Account.DISK_MODULE, false));
        account.setIsContactModule(UMMKV.decodeBool(Account.CONTACT_MODULE, false));
        // Assigned straight to the field to bypass setmServerUrl and its compare against the
        // effective URL.
        account.mServerUrl = UMMKV.decodeString(Account.SERVER_URL, "");
        // Round-trips the stored JSON through ServerConfig so the string kept in configs is the
        // entity's toString form.
        account.configs = ServerConfig.convertJsonToEntity(UMMKV.decodeString(Account.SERVER_CONFIG, null)).toString();
        account.setHas_mailrecall(UMMKV.decodeBool(Account.MAIL_RECALL, false));
        account.setHas_carddav(UMMKV.decodeBool(Account.IS_CARDDAV, false));
        account.setHas_caldav(UMMKV.decodeBool(Account.IS_CALDAV, false));
        // Token mode defaults to on when the entry is missing.
        account.setIstoken(UMMKV.decodeBool("istoken", true));
        account.setToken(UMMKV.decodeString(MFA_ACCESS_TOKEN, ""));
        account.setDisktoken(UMMKV.decodeString("disktoken", null));

        account.setMfaurl(UMMKV.decodeString(MFAURL,""));
        account.setIsHavemfa(UMMKV.decodeBool(ISHAVEMFA,false));
        account.setmSignature(GlobalPreferences.getMailGlobalSign());
        account.setBccself(false);
        // Recomputed from the loaded email rather than read from storage.
        account.setMd5Email(Md5Utils.getMd5(account.getEmail()));
        // Overrides the contact flag read above: contacts are on only when a server URL is present
        // and token mode is on; node host is not loaded here, so the check sees only mServerUrl.
        if(StringUtils.isNotBlank(account.getmServerUrl())){
            if(account.getIstoken()){
                account.setIsContactModule(true);
            } else {
                account.setIsContactModule(false);
            }
        } else {
            account.setIsContactModule(false);
        }

        return account;
    }

    public String getAccName() {
        // indexOf returns -1 when there is no '@', and substring(0, -1) then throws
        // StringIndexOutOfBoundsException.
        return email.substring(0, email.indexOf("@"));
    }

    public String getDomain() {
        // With no '@' the start index is -1 + 1 = 0, so the whole email comes back as the domain.
        return email.substring(email.indexOf("@") + 1);
    }

    /**
     * 获取登陆的JWT
     *
     * @return
     */
    public String getPasswordJWT() {
        // Signs with the current access token and the device key, which getDeviceKey may load from
        // MMKV on first use.
        return getPasswordJWT(token, getDeviceKey());
    }

    /**
     * 获取登陆的JWT
     *
     * @param token
     * @param devicekey
     * @return
     */
    private String getPasswordJWT(String token, String devicekey) {
        // Logs only whether token and key are present, not their values.
        LogFactory.E("JWT", ">>>> mail protocol author token present = [%s]", StringUtils.isNotBlank(token));
        LogFactory.E("JWT", ">>>> mail protocol author devicekey present = [%s]", StringUtils.isNotBlank(devicekey));
        // Stays empty if building fails below, so callers then get "" rather than null.
        String jwt = new String();
        //头部
        Map<String, String> headerFields = new HashMap<>();
        headerFields.put("alg", "HS256");
        headerFields.put("typ", "JWT");
        String header = JSON.toJSONString(headerFields).trim();

        //负载
        Map<String, String> payloadFields = new HashMap<>();
        payloadFields.put("access_token", token);
        payloadFields.put("app_key", BasicProtocol.XAPPKEY);
        // Timestamp in whole seconds, e.g. 1700000000123 ms gives "1700000000".
        payloadFields.put("timestamp", "" + System.currentTimeMillis() / 1000);
        String payload = JSON.toJSONString(payloadFields).trim();

        LogFactory.E("JWT", ">>>> author header = [%s] ", header);
        try {

            byte[] headerBytes = header.getBytes("UTF-8");
            byte[] payloadBytes = payload.getBytes("UTF-8");
            // Base64 output may wrap lines, so newlines are stripped to keep each segment on one
            // line.
            String encodedHeader = Base64Utils.encode(headerBytes).trim().replace("\n", "");
            String encodedPayload = Base64Utils.encode(payloadBytes).trim().replace("\n", "");
            String deviceId = DeviceIdUtil.getDeviceId(mContext);

            // Four dot-separated parts: encoded header, encoded payload, HMAC-SHA256 of
            // "header.payload" keyed with the device key, and the raw device id appended as a
            // fourth part after the signature.
            jwt = encodedHeader + "." + encodedPayload + "." + HMACSHA256.sha256_HMAC(encodedHeader + "." + encodedPayload, devicekey) + "." + deviceId;
            jwt.replace("\n", "").trim();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getPasswordJWT  fail", e.getMessage());

        }
        LogFactory.E("JWT", ">>>> email imap、smtp author jwt passwork built 【%s】", StringUtils.isNotBlank(jwt));
        return jwt;
    }

    /**
     * 判断邮箱是否在免费个人邮箱的域名内
     */
    public boolean isFreePersonalMailAccount() {
        // Decides by the full email address, via FreePersonalMailDomain.
        return FreePersonalMailDomain.in(getEmail());
    }

    public void saveMainTabMenuShowOrder(String showOrder) {
    }

    //主页menu顺序组装
    public String getMainTabMenuShowOrder() {
        String order = "";
        if (StringUtils.isEmpty(order)) {
            order = DefaultOrder;
            if (!getIsContactModule()) {
                // Starts again from DefaultOrder; this is the first removal, so nothing is lost.
                order = DefaultOrder.replace(ContactTAG + "", "");
            }
            if (!getIsDiskModule()) {
                if (order.contains(DiskTAG + "")) {
                    order = order.replace(DiskTAG + "", "");
                }
            }
            if (!getHas_caldav()) {
                if (order.contains(CaldavTAG + "")) {
                    order = order.replace(CaldavTAG + "", "");
                }
            }

            // IM visibility comes from the global mail config, not from a field of this account.
            if (MailConfigManager.getInstance().showIM() == false) {
                order = order.replace(ImTAG + "", "");
            }
        }
        return order;
    }

    //获取默认的顺序
    public String getDefaultSetorder() {
        // Mail, contacts and settings, by the tag chars above.
        return "acs";

    }

    /**
     * The key is cached in memory after the first non-blank read; a blank result is read again on
     * the next call. In per-domain storage mode the MMKV key is the node host when set, else the
     * email domain; otherwise it is the single SECRET_KEY entry.
     */
    public String getDeviceKey() {
        if(StringUtils.isBlank(deviceKey)){
            if(MailConfigManager.getInstance().doMainStorage()){
                if(StringUtils.isNotBlank(nodeHost)) {
                    deviceKey = GMMKV.decodeString(nodeHost, null);
                    LogFactory.E(TAG, ">>>> Get secret_key with node【" + nodeHost + "】"  );
                } else {
                    deviceKey = GMMKV.decodeString(getDomain(), null);
                    LogFactory.E(TAG, ">>>> Get secret_key with domain【" + getDomain() + "】"  );
                }
            } else {
                deviceKey = GMMKV.decodeString(Account.SECRET_KEY, null);
                LogFactory.E(TAG, ">>>> Get secret_key single");
            }
        }
        return deviceKey;
    }

    /**
     * Must pick the MMKV key by the same rules as getDeviceKey, or a saved key would not be found
     * later; setting it after the node host changes stores it under the new host.
     */
    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
        if(MailConfigManager.getInstance().doMainStorage()){
            if(StringUtils.isNotBlank(nodeHost)) {
                GMMKV.encode(nodeHost, deviceKey);
                LogFactory.E(TAG, ">>>> Set secret_key for node 【" + nodeHost + "】" );
            } else {
                GMMKV.encode(getDomain(), deviceKey);
                LogFactory.E(TAG, ">>>> Set secret_key for domain 【" + getDomain() + "】"  );
            }
        } else {
            GMMKV.encode(Account.SECRET_KEY, deviceKey);
            LogFactory.E(TAG, ">>>> Set secret_key single" );
        }

    }

    //邮件账号AES秘钥
    public static final String LOCALKEYCODE = "%>NCTPmLD)f9a3F$a,>S8QBRgNdx{PtI0J%o_q&+B7v#|6]yr0Q}OD2r4513+hu<Fy733oa_Aq&gdtl)hC,0|v4zY<S^<B1.wV+zqA+>CAZ54O@c*h|7H9pT`3?l,=%_";

    /**
     * Derives the per-user store key deterministically: the email's MD5, then the AES-encrypted
     * email, joined and Base64-encoded, so the same email always reopens the same store.
     */
    public static String getMmkvSecretKey(String email) {
        String md5 = Md5Utils.getMd5(email);
        String encrypt = md5 + AESUtil.encrypt(email, LOCALKEYCODE);
        return Base64Utils.getBASE64(encrypt);
    }

    public String getDeviceIdAndAccount(String email) {
        // Device id and email hash joined with no separator.
        return DeviceIdUtil.getDeviceId(mContext) + Md5Utils.getMd5(email);
    }

    /**
     * Persisting is done by AccountManager.addAccount, which receives this object's context.
     */
    public void saveOrUpdate() {
        LogFactory.E("JWT", ">>>> save or update user Info [%s]", email);
        AccountManager.getInstance(mContext).addAccount(this);
    }

    /**
     * Only clears the default-email pointer; per-user MMKV data and the database row are left in
     * place, and the next loadAccount throws until a default is set again.
     */
    public void logOut() {

        GMMKV.remove("defaultAccountEmail");
    }
}
