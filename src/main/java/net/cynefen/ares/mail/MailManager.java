/*
 * Coordinates mail work for the app's accounts over three back ends: a local database API
 * (mDbApi), a remote mail protocol API (mK9Api) and an MA service API (mMaApi), with most work run
 * on a shared cached thread pool and reported through callbacks. Read paths usually answer from
 * the database first, then query the server, write the results back and report again, so one
 * request can produce several onRefresh calls before its onSuccess or onFailure. Flagging, moving
 * and deleting change the database and report success at once, notify registered MailListeners,
 * and then repeat the change on the server in the background. The singleton also holds shared
 * state: the current account, folder, mail and attachment, per-mail send progress, and the text of
 * the last failed login validation, which getCurrentLoginMainTip turns into a user-facing message.
 */
package net.cynefen.ares.mail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.fsck.k9.mail.AuthenticationFailedException;
import com.fsck.k9.mail.Folder;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.ProgressCallback;
import com.fsck.k9.mail.internet.MimeUtility;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.mars.xlog.Log;

import io.zhuliang.appchooser.AppChooser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.ServerConfig;
import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.framework.MailChatException;
import net.cynefen.ares.framework.contact.BaseContact;
import net.cynefen.ares.framework.contact.BaseContactManager;
import net.cynefen.ares.framework.mail.BaseMailManager;
import net.cynefen.ares.framework.mail.MainActivityAbilityForMail;
import net.cynefen.ares.framework.preferences.GlobalPreferences;
import net.cynefen.ares.framework.util.PathUtil;
import net.cynefen.ares.mail.api.ExternalApi;
import net.cynefen.ares.mail.api.K9Api;
import net.cynefen.ares.mail.api.MaApi;
import net.cynefen.ares.mail.core.MailActionCallback;
import net.cynefen.ares.mail.core.MailListener;
import net.cynefen.ares.mail.core.MailProgressCallback;
import net.cynefen.ares.mail.core.MailUpdateCallback;
import net.cynefen.ares.mail.db.MailDbApi;
import net.cynefen.ares.mail.db.MailTempDir;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAccountBean;
import net.cynefen.ares.mail.model.MailAddress;
import net.cynefen.ares.mail.model.MailAddressBean;
import net.cynefen.ares.mail.model.MailAttachment;
import net.cynefen.ares.mail.model.MailAttachmentBean;
import net.cynefen.ares.mail.model.MailBean;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.model.MailFolderBean;
import net.cynefen.ares.mail.model.MailType;
import net.cynefen.ares.mail.ui.fragment.FolderListFragment;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton through getInstance. It is also a MailListener, so its own
 * onSwitch, onDelete, onUpdate and onMove handlers log each event and pass it on to every listener
 * registered with addMailListener.
 */
public class MailManager extends BaseMailManager implements MailListener {
    private static MailManager sInstance = null;
    /**
     * Creates the instance lazily on the first call and keeps the Context given then; later calls
     * ignore their argument. Because the static method is synchronized, the null check and the
     * creation happen as one step. BaseMailManager.setInstance publishes the same object through
     * the base type.
     */
    public static synchronized MailManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MailManager(context);

            BaseMailManager.setInstance(sInstance);
        }

        return sInstance;
    }

    private static final String TAG = MailManager.class.getSimpleName();

    /**
     * Reason texts used in MailChatException and appended to the failure messages passed to
     * callbacks.
     */
    private static final String ERROR_INVOKE_FAILED = "invoke failed";
    private static final String ERROR_ILLEGAL_PARAMETER = "illegal parameter";

    private BridgeInterface mBridgeInterface;

    public synchronized BridgeInterface getBridgeInterface() {
        return mBridgeInterface;
    }

    public synchronized void setBridgeInterface(BridgeInterface bridgeInterface) {
        mBridgeInterface = bridgeInterface;
    }

    private Context mContext;

    /**
     * Cache for getAccount, keyed by email address, so repeated lookups for the same account
     * return one MailAccount object.
     */
    private HashMap<String, MailAccount> mMailAccountMap;

    /**
     * A cached pool creates a new thread whenever no idle thread is available. Asynchronous
     * requests are therefore not queued behind each other, and their callbacks can arrive in any
     * order and on different threads.
     */
    private ExecutorService mThreadPool;

    private K9Api mK9Api;

    private MaApi mMaApi;

    private MailDbApi mDbApi;

    private ExternalApi mExternalApi;


    /**
     * Optional target for send progress. It stays null until setMainActivity is called, and every
     * use checks it for null first.
     */
    private MainActivityAbilityForMail mMainActivity;

    /**
     * Connects the backing APIs using the same Context. getInstance is the normal entry point, but
     * the constructor is public, and a second instance would have its own listener list, account
     * cache and progress map.
     */
    public MailManager(Context context) {
        super();
        mContext = context;

        mMailAccountMap = new HashMap<>();

        mThreadPool = Executors.newCachedThreadPool();

        mK9Api = K9Api.getInstance(mContext);

        mMaApi = MaApi.getInstance(mContext);

        mDbApi = MailDbApi.getInstance(mContext);

        // There is no external API until setExternalApi supplies one.
        mExternalApi = null;

        // A copy-on-write list: a listener added or removed while an event is being dispatched
        // does not affect the loop in progress, because that loop iterates over a snapshot.
        mMailListeners = new CopyOnWriteArrayList<MailListener>();

        mSendMailProgressMap = new HashMap<>();

        mMainActivity = null;
    }

    /**
     * The current selection shared with UI code. It is read and written only through the
     * synchronized getters and setters further down.
     */
    private MailAccount mCurrentMailAccount;
    private MailFolder mCurrentMailFolder;
    private Mail mCurrentMail;
    private MailAttachment mCurrentMailAttachment;

    private List<MailListener> mMailListeners;

    /**
     * Records the new current account and folder before forwarding the event, so a listener that
     * calls getCurrentAccount or getCurrentFolder during its callback sees the new values. Both
     * arguments must be non-null, because the log lines read from them.
     */
    @Override
    public synchronized void onSwitch(MailAccount account, MailFolder folder, boolean isOuterChange) {
        Log.i(TAG, "切换帐号到【%s】的【%s】", account.getEmail(), folder.getPath());
        Log.i(TAG, "IMAP配置【%s】", account.getImapServer()
                + ":" +
                account.getImapPort() + " "
                + account.getImapSecurity());
        Log.i(TAG, "SMTP配置【%s】", account.getSmtpServer()
                + ":" +
                account.getSmtpPort() + " "
                + account.getSmtpSecurity());

        setCurrentAccount(account);
        setCurrentFolder(folder);

        for (MailListener l : mMailListeners) {
            l.onSwitch(getCurrentAccount(), getCurrentFolder(), isOuterChange);
        }
    }

    /**
     * Removing the account from the MA service is tried first. A failure there is only logged, and
     * the listeners are told about the deletion in every case.
     */
    @Override
    public void onDelete(MailAccount mailAccount) {
        Log.i(TAG, "删除帐号【%s】", mailAccount.getEmail());

        try {
            mMaApi.deleteMaAccount(mailAccount);
        } catch (Exception e) {
            Log.e(TAG, "删除MA帐号失败", e);
        }

        for (MailListener l : mMailListeners) {
            l.onDelete(mailAccount);
        }
    }

    /**
     * Passes mail changes on to listeners. setMailsFlag and saveMail also call it directly, so
     * local edits reach the UI without waiting for the server.
     */
    @Override
    public void onUpdate(MailAccount mailAccount, MailFolder mailFolder, List<Mail> mailList) {
        Log.i(TAG, "帐号【%s】的【%s】文件夹更新【%d】封邮件", mailAccount.getEmail(), mailFolder.getPath(), mailList.size());

        for (MailListener l : mMailListeners) {
            l.onUpdate(mailAccount, mailFolder, mailList);
        }
    }

    /**
     * moveMails calls this after the local move and before the server move has run.
     */
    @Override
    public void onMove(MailAccount mailAccount, MailFolder mailFolder, List<Mail> mailList, MailFolder targetMailFolder) {
        Log.i(TAG, "帐号【%s】的【%s】文件夹移动【%d】封邮件到【%s】文件夹", mailAccount.getEmail(), mailFolder.getPath(), mailList.size(), targetMailFolder.getPath());

        for (MailListener l : mMailListeners) {
            l.onMove(mailAccount, mailFolder, mailList, targetMailFolder);
        }
    }

    /**
     * deleteMails calls this after the local deletion and before the server deletion has run.
     */
    @Override
    public void onDelete(MailAccount mailAccount, MailFolder mailFolder, List<Mail> mailList) {
        Log.i(TAG, "帐号【%s】的【%s】文件夹删除【%d】封邮件", mailAccount.getEmail(), mailFolder.getPath(), mailList.size());

        for (MailListener l : mMailListeners) {
            l.onDelete(mailAccount, mailFolder, mailList);
        }
    }

    /**
     * There is no duplicate check: a listener added twice receives each event twice, and each
     * remove call takes out only one of its entries.
     */
    public synchronized void addMailListener(MailListener l) {
        mMailListeners.add(l);
    }

    public synchronized void removeMailListener(MailListener l) {
        mMailListeners.remove(l);
    }

    public ExternalApi getExternalApi() {
        return mExternalApi;
    }

    public void setExternalApi(ExternalApi externalApi) {
        mExternalApi = externalApi;
    }

    /**
     * Counts the outbox mails by reusing the asynchronous loadMails with a count of 1, so the
     * answer arrives on a pool thread. The outbox folder comes from the static
     * FolderListFragment.sInstance; when that fragment is absent or has no outbox, 0 is reported
     * at once. Only onSuccess reports a count, so if loadMails fails the callback is never called.
     */
    @Override
    public void getSendFailMailCount(final String emailAddress,final GetSendFailMailCountCallback callback){
        final FolderListFragment instance = FolderListFragment.sInstance;
        if(instance!=null) {
            final MailFolder outboxFolder = instance.getFolderByType(MailFolder.Type.OUTBOX);
            Account account = AccountManager.getInstance(MailChatApplication.getInstance()).getAccountByEmail(emailAddress);
            MailAccountBean mailAccount = new MailAccountBean(account);

            if(outboxFolder!=null){
                // loadMails may call onRefresh several times; only the final list given to
                // onSuccess is counted, and its size is the number reported.
                loadMails(mailAccount, outboxFolder, 1, new MailUpdateCallback<List<Mail>>() {
                    @Override
                    public void onUpdate(int time) {
                    }

                    @Override
                    public void onRefresh(List<Mail> ret) {
                    }

                    @Override
                    public void onSuccess(List<Mail> ret) {
                        callback.onGetSendFailMailCount(ret.size());
                    }

                    @Override
                    public void onFailure(String error, String message) {
                    }
                });
            }else{
                callback.onGetSendFailMailCount(0);
            }

        }else{
            callback.onGetSendFailMailCount(0);
        }
    }

    /**
     * Switches the current account's view to the outbox through onSwitch with isOuterChange set to
     * true. Nothing happens when the folder list fragment or its outbox is missing.
     */
    @Override
    public  void switchToOutbox(){
        FolderListFragment instance = FolderListFragment.sInstance;
        if(instance!=null) {
            final MailFolder outboxFolder = instance.getFolderByType(MailFolder.Type.OUTBOX);
            if(outboxFolder!=null) {
                onSwitch(getCurrentAccount(),outboxFolder,true);
            }
        }
    }

    /**
     * Builds a MailAccount from the stored Account. When the account has a ServerConfig, the IMAP
     * and SMTP host, port and security are taken from it, with the email address as the login user
     * for both. Validation then runs on the pool, so the controller receives its results on a
     * background thread.
     */
    public void login(Account mAccount,  boolean validateOnly, final  LoginProcessController loginProcessController) {
        final MailAccount mailAccount = new MailAccountBean(mAccount);

        ServerConfig config = mAccount.getConfig();
        if (config != null) {
            // Security.parseValue turns the config's ssl value into the enum that setImap and
            // setSmtp expect.
            mailAccount.setImap(config.getImap().getHost(), mailAccount.getEmail(), config.getImap().getPort(), MailAccount.Security.parseValue(config.getImap().getSsl()));
            mailAccount.setSmtp(config.getSmtp().getHost(), mailAccount.getEmail(), config.getSmtp().getPort(), MailAccount.Security.parseValue(config.getSmtp().getSsl()));
        }

        // A null server URL leaves the value already held by the bean unchanged.
        if (mAccount.getmServerUrl() != null)
            mailAccount.setServerUrl(mAccount.getmServerUrl());

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
            goOnValidateK9(mailAccount,validateOnly,loginProcessController);
            }
        });

    }


    /**
     * Same as login with validateOnly set to false.
     */
    public  void login(Account mAccount, final  LoginProcessController loginProcessController) {

        login(mAccount,false,loginProcessController);
    }

    /**
     * When validateOnly is set, the controller first receives the account settings through
     * setImapSmtpSetting. validateOnly is then passed to validateK9Account as its isServerCheck
     * argument. That call posts another pool task, so the controller callbacks arrive on a second
     * background thread.
     */
    private void goOnValidateK9(MailAccount mailAccount, boolean validateOnly, final LoginProcessController loginProcessController){

        if (validateOnly) {
            loginProcessController.setImapSmtpSetting(mailAccount);
        }
        validateK9Account(mailAccount, validateOnly, new MailActionCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jo) {
                // onLoginSuccess is called before setMailUsers stores the account. A failure to
                // store is only printed and does not turn the login into a failure.
                loginProcessController.onLoginSuccess(mailAccount);
                try {
                    mDbApi.setMailUsers(mailAccount);
                } catch (MailChatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error, String message) {
                loginProcessController.onLoginFail(mailAccount,error,message);
            }
        });
    }

    /**
     * Reads the app's versionCode from PackageManager and returns it as a string, or "0" when the
     * package cannot be found.
     */
    public String getVersionCode() {
        PackageManager manager = MailChatApplication.getInstance().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    MailChatApplication.getInstance().getPackageName(), 0);
            return info.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            return 0 + "";
        }
    }

    /**
     * Convenience overload: wraps the Account in a new MailAccountBean and copies the settings
     * into it.
     */
    public void saveMailServerSetting(MailAccount mailAccount, Account account) {
        saveMailServerSetting(mailAccount, new MailAccountBean(account));
    }

    /**
     * Copies the folder names, IMAP and SMTP settings, password and server URL from mailAccount
     * onto handledMailAccount, then saves handledMailAccount. mailAccount itself is not saved.
     */
    public void saveMailServerSetting(MailAccount mailAccount, MailAccount handledMailAccount) {
        handledMailAccount.setFolders(mailAccount.getInboxFolder(), mailAccount.getOutboxFolder(),
                mailAccount.getSentFolder(), mailAccount.getDraftFolder(),
                mailAccount.getTrashFolder(), mailAccount.getSpamFolder());

        handledMailAccount.setImap(mailAccount.getImapServer(),
                mailAccount.getImapUser(), mailAccount.getImapPort(), mailAccount.getImapSecurity());

        handledMailAccount.setSmtp(mailAccount.getSmtpServer(),
                mailAccount.getSmtpUser(), mailAccount.getSmtpPort(), mailAccount.getSmtpSecurity());

        handledMailAccount.setPassword(mailAccount.getPassword());

        handledMailAccount.setServerUrl(mailAccount.getServerUrl());

        handledMailAccount.save();
    }

    /**
     * Checks the account against the MA service on the pool, with at most two attempts. A null
     * account fails at once with 400 on the caller's thread, before any task is posted.
     */
    public void validateMaAccount(final MailAccount mailAccount, final MailActionCallback<Void> mailCallback) {
        if (mailAccount == null) {
            if (mailCallback != null) {
                mailCallback.onFailure("400", "Validate Mail Account illegal parameter");
            }
            return;
        }

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mMaApi.validateAccount(mailAccount);
                } catch (Exception e) {
                    Log.e(TAG, "MaApi.validateAccount() failed", e);
                    // Retries once after any exception. If the retry also fails, the reported
                    // message comes from the first exception e, while the log records the second
                    // one.
                    try {
                        mMaApi.validateAccount(mailAccount);
                    } catch (Exception ex) {
                        Log.e(TAG, "MaApi.validateAccount() failed again", ex);
                        if (mailCallback != null) {
                            mailCallback.onFailure("500", "Validate Mail Account invoke failed [" + e.getMessage() + "]");
                        }
                        return;
                    }
                }

                // Reached when either the first call or the retry succeeds.
                if (mailCallback != null) {
                    mailCallback.onSuccess(null);
                }
            }
        });
    }

    /**
     * Message of the innermost cause of the last failed validation, kept between calls and read by
     * getCurrentLoginMainTip. Each new failure overwrites it.
     */
    private String mCurrentValidateError;

    /**
     * Holds a localized tip chosen from the failing exception's class name, not the class name
     * itself; see setCurrentValidateErrorClass.
     */
    private String mCurrentValidateErrorClass;

    /**
     * Validates IMAP and SMTP access through mK9Api on the pool and passes isServerCheck through
     * unchanged. On failure it stores the innermost cause before calling onFailure, so a caller
     * that reads getCurrentLoginMainTip inside onFailure sees this attempt's error.
     */
    public void validateK9Account(final MailAccount mailAccount, final boolean isServerCheck, final MailActionCallback<JSONObject> mailCallback) {
        if (mailAccount == null) {
            if (mailCallback != null) {
                mailCallback.onFailure("400", "Validate Mail Account illegal parameter");
            }
            return;
        }

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "【Email 开始验证】" + mailAccount.getEmail());
                    Log.i(TAG, "【IMAP 开始验证】" + mailAccount.getImapServer()
                            + ":" +
                            mailAccount.getImapPort() + " "
                            + mailAccount.getImapSecurity());
                    Log.i(TAG, "【SMTP 开始验证】" + mailAccount.getSmtpServer()
                            + ":" +
                            mailAccount.getSmtpPort() + " "
                            + mailAccount.getSmtpSecurity());
                    mK9Api.validateAccount(mailAccount, isServerCheck);
                } catch (Exception e) {
                    Log.e(TAG, "K9Api.validateAccount() failed [error:%s]", e);
                    Log.i(TAG, "帐号【%s】认证失败", mailAccount.getEmail());
                    Log.i(TAG, "IMAP配置【%s】", mailAccount.getImapServer()
                            + ":" +
                            mailAccount.getImapPort() + " "
                            + mailAccount.getImapSecurity());
                    Log.i(TAG, "SMTP配置【%s】", mailAccount.getSmtpServer()
                            + ":" +
                            mailAccount.getSmtpPort() + " "
                            + mailAccount.getSmtpSecurity());
                    // Follows getCause() to the innermost exception. For example, a
                    // MessagingException wrapping an AuthenticationFailedException is recorded as
                    // AuthenticationFailedException, which setCurrentValidateErrorClass maps to
                    // the authentication tip.
                    Throwable ex = e;
                    while (ex.getCause() != null) {
                        ex = ex.getCause();
                    }
                    setCurrentValidateError(ex.getMessage());
                    setCurrentValidateErrorClass(ex.getClass().getSimpleName());
                    if (mailCallback != null) {
                        // The callback message uses the outer exception's message, which can
                        // differ from the root-cause text stored above.
                        mailCallback.onFailure("500", "Validate Mail Account invoke failed [" + e.getMessage() + "]");
                    }
                    return;
                }

                if (mailCallback != null) {
                    // Success carries no JSON payload; the argument is always null here.
                    mailCallback.onSuccess(null);
                }
            }
        });
    }

    /**
     * Creates a folder on the server, on the pool. The boolean from mK9Api becomes onSuccess or a
     * 500 failure, and any exception also becomes a 500 failure carrying its message. The local
     * folder list is not updated here.
     */
    public void creatFolder(final MailAccount mailAccount, final String folder, final MailActionCallback<JSONObject> mailCallback) {
        if (mailAccount == null) {
            if (mailCallback != null) {
                mailCallback.onFailure("400", "creatFolder() mailAccount is null");
            }
            return;
        }
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    boolean createfolder = mK9Api.creatFolder(mailAccount, folder);
                    if (mailCallback != null) {
                        if (createfolder) {
                            mailCallback.onSuccess(null);
                        } else {
                            mailCallback.onFailure("500", "creatFolder()  false");
                        }
                    }
                } catch (Exception e) {
                    Log.e("creatFolder", e.getMessage());
                    e.printStackTrace();
                    if (mailCallback != null) {
                        mailCallback.onFailure("500", "creatFolder() " + e.getMessage());
                    }

                }
            }
        });
    }

    /**
     * Same pattern as creatFolder, for removing a folder on the server: a false result or an
     * exception gives a 500 failure.
     */
    public void delectFolder(final MailAccount mailAccount, final String folder, final MailActionCallback<JSONObject> mailCallback) {
        if (mailAccount == null) {
            if (mailCallback != null) {
                mailCallback.onFailure("400", "delectFolder() mailAccount is null");
            }
            return;
        }
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean delectfolder = mK9Api.delectFolder(mailAccount, folder);
                    if (mailCallback != null) {
                        if (delectfolder) {
                            mailCallback.onSuccess(null);
                        } else {
                            mailCallback.onFailure("500", "delectFolder()  false");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("delectFolder", e.getMessage());
                    if (mailCallback != null) {
                        mailCallback.onFailure("500", "delectFolder() " + e.getMessage());
                    }

                }
            }
        });
    }

    /**
     * Renames a server folder from foldername to newfoldername, mapping success and failure the
     * same way as creatFolder.
     */
    public void renameFolder(final MailAccount mailAccount, final String foldername, final String newfoldername, final MailActionCallback<JSONObject> mailCallback) {
        if (mailAccount == null) {
            if (mailCallback != null) {
                mailCallback.onFailure("400", "renameFolder() mailAccount is null");
            }
        }
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean rename = mK9Api.renameFolder(mailAccount, foldername, newfoldername);
                    if (mailCallback != null) {
                        if (rename) {
                            mailCallback.onSuccess(null);
                        } else {
                            mailCallback.onFailure("500", "renameFolder()  false");
                        }
                    }
                } catch (Exception e) {
                    Log.e("renameFolder", e.getMessage());
                    e.printStackTrace();
                    if (mailCallback != null) {
                        mailCallback.onFailure("500", "renameFolder() " + e.getMessage());
                    }

                }
            }
        });
    }

    /**
     * Returns the account's folder list, preferring the local database. When local folders exist
     * and forceUpdate is false, they go to onSuccess and the server is not contacted. Otherwise
     * onRefresh first reports whatever is stored locally (possibly null or empty), then the server
     * list is fetched, stored and returned through onSuccess.
     */
    public void loadFolders(final MailAccount mailAccount, final boolean forceUpdate, final MailUpdateCallback<List<MailFolder>> mailCallback) {
        if (mailAccount == null) {
            if (mailCallback != null) {
                mailCallback.onFailure("400", "loadFolderList() illegal parameter");
            }
            return;
        }


        Log.i(TAG, "【%s】加载帐号【%s】的文件夹列表", forceUpdate ? "远程" : "本地", mailAccount.getEmail());

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // 查询本地文件夹
                List<MailFolder> mailFolders = null;
                try {
                    mailFolders = mDbApi.getFolders(mailAccount);
                    // Example: with forceUpdate false and 8 local folders, the result is onSuccess
                    // with those 8 folders and the method stops. With forceUpdate false and 0
                    // local folders, the result is onRefresh with the empty list, and the method
                    // continues to the server query.
                    if (forceUpdate || (mailFolders == null || mailFolders.size() < 1)) {
                        // 若本地文件夹为空或要求远程加载，则回调刷新状态
                        if (mailCallback != null) {
                            mailCallback.onRefresh(mailFolders);
                        }
                    } else {
                        // 回调本地查询结果
                        if (mailCallback != null) {
                            mailCallback.onSuccess(mailFolders);
                        }
                        return;
                    }
                } catch (Exception e) {
                    // A failed database read does not end the request. It skips onRefresh and goes
                    // straight to the server query.
                    Log.e(TAG, "MailDbApi.getFolders() failed [error:%s]", e);
                }

                // 远程查询帐号的文件夹列表
                boolean result = true;
                try {
                    // The server list replaces mailFolders. If storing it fails below, onSuccess
                    // still receives this unsaved server list.
                    mailFolders = mK9Api.getFolders(mailAccount);
                    // When setFolders succeeds, the list it returns replaces the server list, so
                    // onSuccess receives the stored form of the folders.
                    try {
                        // 刷新帐号的文件夹列表
                        mailFolders = mDbApi.setFolders(mailAccount, mailFolders, true);
                    } catch (Exception e) {
                        Log.e(TAG, "MailDbApi.setFolders() failed [error:%s]", e);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "K9Api.getFolders() failed [error:%s]", e);
                    // Only a server failure makes the request fail; the database errors above are
                    // logged and tolerated.
                    result = false;
                }

                // 成功返回事件
                if (result) {
                    if (mailCallback != null) {
                        mailCallback.onSuccess(mailFolders);
                    }
                } else {
                    if (mailCallback != null) {
                        mailCallback.onFailure("500", "loadFolders() " + ERROR_INVOKE_FAILED);
                    }
                }
            }
        });
    }

    /**
     * Fills in folder status from the MA service, but only when both the cloud-service preference
     * and the folder-unread-count preference are on; otherwise onSuccess returns the folders
     * unchanged. The list is updated in place, so onSuccess receives the same list object that was
     * passed in.
     */
    public void loadFoldersStatus(final MailAccount mailAccount, final List<MailFolder> mailFolders, final MailActionCallback<List<MailFolder>> mailCallback) {
        if (mailAccount == null) {
            if (mailCallback != null) {
                mailCallback.onFailure("400", "loadFoldersStatus() illegal parameter");
            }
            return;
        }

        Log.i(TAG, "获取帐号【%s】的【%s】个文件夹状态", mailAccount.getEmail(), mailFolders.size());

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // 若启用35云服务且开启文件夹未读邮件数统计，则从MA获取文件夹状态
                boolean result = true;
                if (GlobalPreferences.is35CloudService() && GlobalPreferences.is35FolderUnreadCount()) {
                    try {
                        mMaApi.getFoldersStatus(mailAccount, mailFolders);
                    } catch (Exception e) {
                        Log.e(TAG, "MaApi.getFoldersStatus() failed [error:%s]", e);
                        try {
                            // A single retry; only a second failure makes the result a failure.
                            mMaApi.getFoldersStatus(mailAccount, mailFolders);
                        } catch (Exception ex) {
                            Log.e(TAG, "MaApi.getFoldersStatus() failed again [error:%s]", ex);
                            result = false;
                        }
                    }
                }

                // 成功返回事件
                if (result) {
                    if (mailCallback != null) {
                        mailCallback.onSuccess(mailFolders);
                    }
                } else {
                    if (mailCallback != null) {
                        mailCallback.onFailure("500", "loadFoldersStatus() " + ERROR_INVOKE_FAILED);
                    }
                }
            }
        });
    }

    /**
     * Looks up, in the database, the folder that holds the given mail. Null arguments and database
     * errors both surface as MailChatException, and a null result from the database is returned
     * unchanged.
     */
    public MailFolder getFolder(MailAccount mAccount, Mail mMail) throws MailChatException {
        if (mAccount == null || mMail == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        MailFolder folder = null;
        try {
            folder = mDbApi.getFolder(mAccount, mMail);
        } catch (Exception e) {
            Log.e(TAG, "MailDbApi.getFolder() failed [error:%s]", e);
            throw new MailChatException(ERROR_INVOKE_FAILED);
        }

        return folder;
    }

    /**
     * Blocking load, on the caller's thread, of the content of specific mails into the given Mail
     * objects. Mails that are partial or already downloaded are skipped. The rest are filled from
     * the database, any still missing are fetched from the server, and the set is written back.
     * The method returns normally only when every candidate ends up downloaded or partial and the
     * write succeeds; otherwise it throws.
     */
    public void getMails(MailAccount mAccount, MailFolder mFolder, List<Mail> mMailList) throws MailChatException {
        if (mAccount == null || mFolder == null || mMailList == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        Log.i(TAG, "同步加载帐号【%s】的【%s】文件夹【%d】封指定邮件", mAccount.getEmail(), mFolder.getPath(), mMailList.size());

        // 筛选尚未下载的指定邮件
        List<Mail> mMails = collectRemoteMails(mMailList);
        // Nothing to load: every listed mail is already partial or downloaded.
        if (mMails.size() == 0) {
            return;
        }

        // 本地读取帐号的文件夹邮件表（某些指定邮件的本地表）
        try {
            // The database call fills the Mail objects in place. The filter that follows keeps
            // only the mails it could not complete.
            mDbApi.getMails(mAccount, mFolder, mMails);

            mMails = collectRemoteMails(mMails);
            if (mMails.size() == 0) {
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "MailDbApi.getMails() failed [error:%s]", e);
        }

        // A separate filtered copy, so the server fetch works on its own list while mMails stays
        // the set that is written back later.
        List<Mail> mMayDeleteRemoteMails = collectRemoteMails(mMails);

        // 远程读取帐号的文件夹指定邮件列表（某些指定邮件的远程表）
        if (mMayDeleteRemoteMails.size() > 0) {
            try {
                mK9Api.getMails(mAccount, mFolder, mMayDeleteRemoteMails, null);
            } catch (Exception e) {
                Log.e(TAG, "K9Api.getMails() failed [error:%s]", e + Arrays.toString(mMayDeleteRemoteMails.toArray()));
            }
        }

        // Filtering again after the server fetch tells whether every mail was completed in place.
        // Example: of 3 candidates the database completes 1 and the server the other 2, the filter
        // is empty, and the mails are written and the method returns. If the server completes only
        // 1 of the 2, the method throws.
        if (collectRemoteMails(mMayDeleteRemoteMails).size() == 0) {
            try {
                // Writes the mails that still needed loading after the database step, including
                // those just fetched.
                mDbApi.setMails(mAccount, mFolder, mMails);
                return;
            } catch (Exception e) {
                Log.e(TAG, "MailDbApi.setMails() failed [error:%s]", e);
            }
        }

        throw new MailChatException(ERROR_INVOKE_FAILED);
    }

    /**
     * Returns the database copy of one mail from getLocalMail, or the mail passed in, unchanged,
     * when the lookup throws.
     */
    public Mail loadLocalMails(MailAccount mAccount, MailFolder mFolder, Mail mMail) {
        try {
            mMail = mDbApi.getLocalMail(mAccount, mFolder, mMail);
        } catch (Exception e) {
            Log.e(TAG, "MailDbApi.getMails() failed [error:%s]", e);
        }

        return mMail;
    }

    /**
     * Blocking load of one mail's content. It returns at once if the mail is already downloaded;
     * otherwise it tries the database, then the server, and stores a result from the server
     * locally. It throws when neither source completes the mail or when the local write fails.
     */
    public void getMail(MailAccount mAccount, MailFolder mFolder, Mail mMail) throws MailChatException {
        if (mAccount == null || mFolder == null || mMail == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        Log.i(TAG, "同步加载帐号【%s】的【%s】文件夹的指定邮件详情【%d】", mAccount.getEmail(), mFolder.getPath(), mMail.getUid());

        if (mMail.isDownloaded()) {
            return;
        }

        boolean result = true;

        // 本地读取该指定邮件并同步返回
        try {
            mDbApi.getMail(mAccount, mFolder, mMail);
            if (mMail.isDownloaded()) {
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "MailDbApi.getMail() failed [error:%s]", e);
        }

        // 远程读取指定邮件
        if (!mMail.isDownloaded()) {
            try {
                // Success is judged only by mMail.isDownloaded() afterwards, so this call must
                // fill the passed Mail in place.
                mK9Api.getMail(mAccount, mFolder, mMail);
            } catch (Exception e) {
                Log.e(TAG, "K9Api.getMail() failed [error:%s]", e);
            }
        }

        // 远程读取指定邮件写本地
        if (mMail.isDownloaded()) {
            try {
                mDbApi.setMail(mAccount, mFolder, mMail);
            } catch (Exception e) {
                Log.e(TAG, "MailDbApi.setMail() failed [error:%s]", e);
                result = false;
            }
        } else {
            result = false;
        }

        // A downloaded mail whose local write failed still causes a throw here, even though mMail
        // already holds the content.
        if (!result) {
            throw new MailChatException(ERROR_INVOKE_FAILED);
        }

        return;
    }

    /**
     * Reads the folder's mails from the database with the given count and returns an empty list if
     * the read throws. The server is not contacted.
     */
    public List<Mail> loadMails(MailAccount mAccount, MailFolder mFolder, int number) {
        List<Mail> mMails = new ArrayList<>();
        try {
            mMails = mDbApi.getMails(mAccount, mFolder, number);
        } catch (Exception e) {
            Log.e(TAG, "MailDbApi.getMails() failed [error:%s]", e);
        }

        return mMails;
    }


    /**
     * Refreshes a folder's newest mails, first from the local store and then against the server,
     * reporting each stage. The stages are: database read and onRefresh; server id list; local
     * deletion of mails no longer on the server; download of new mails; pruning; flag sync for
     * known mails; upload of local-only mails in Sent (when enabled) or Drafts; and onSuccess with
     * the final list. A failing stage ends the run with onFailure, except the upload, whose errors
     * are only logged. A number below 1 is rejected with 400.
     */
    public void loadMails( final MailAccount mailAccount, final MailFolder mailFolder, final int number, final MailUpdateCallback<List<Mail>> mailCallback) {
        if (mailAccount == null || mailFolder == null || number < 1) {
            if (mailCallback != null) {
                mailCallback.onFailure("400", "loadMails() illegal parameter");
            }
            return;
        }


        if (mailFolder.getType() != MailFolder.Type.OUTBOX) {
            Log.i(TAG, "异步加载帐号【%s】的【%s】文件夹的最新【%d】封邮件列表", mailAccount.getEmail(), mailFolder.getPath(), number);
        }

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<Mail> mMails = new ArrayList<Mail>();

                // 本地读取帐号的文件夹指定路径邮件列表并异步返回
                try {

                    // mMails includes local-only mails (isLocal true). getMailsExcludeLocal below
                    // returns only the other mails, with the same count.
                    mMails = mDbApi.getMails(mailAccount, mailFolder, number);
                } catch (Exception e) {
                    Log.e(TAG, "MailDbApi.getMails() failed [error:%s]", e);
                }

                List<Mail> mNonLocalMails = new ArrayList<Mail>();

                try {
                    mNonLocalMails = mDbApi.getMailsExcludeLocal(mailAccount, mailFolder, number);
                }catch ( Exception e){
                    Log.e(TAG, "MailDbApi.getMails() failed [error:%s]", e);
                }

                // Non-local entries are swapped for the matching object from mNonLocalMails, so both
                // lists share the same Mail instances. An entry with no uid match in mNonLocalMails
                // becomes null and later ends the run with "got empty mail".
                for (int i = 0; i < mMails.size(); i++){
                    Mail mail = mMails.get(i);
                    if(!mail.isLocal()){
                        mMails.set(i,getMailFromMails(mNonLocalMails,mail.getUid()));
                    }
                }

                // First report: the local state, before any network access.
                if (mailCallback != null) {
                    mailCallback.onRefresh(mMails);
                }

                List<Mail> mMayDeleteRemoteMails;

                try {
                    // 发件箱不需要加载远端Id
                    if (mailFolder.getType() == MailFolder.Type.OUTBOX) {
                        // With no server ids, every non-local mail found in the outbox goes to the
                        // deletion list below.
                        mMayDeleteRemoteMails = new ArrayList<>();
                    } else {
                        // 远程读取帐号的指定路径文件夹最新若干封邮件Id列表
                        mMayDeleteRemoteMails = mK9Api.getMailsId(mailAccount, mailFolder, number);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "K9Api.getMailsId() failed [error:%s]", e);
                    // The innermost cause decides the code. An AuthenticationFailedException marks
                    // the account unauthenticated and reports 401 with that cause's message;
                    // anything else reports 500 with the outer exception's message.
                    Throwable ex = e;
                    while (ex.getCause() != null) {
                        ex = ex.getCause();
                    }

                    // 认证失败时标记帐号未认证并返回401
                    if (mailCallback != null) {
                        if (ex instanceof AuthenticationFailedException) {
                            mailAccount.setAuthenticated(false);
                            mailCallback.onFailure("401", ex.getMessage());
                        } else {
                            mailCallback.onFailure("500", e.getMessage());
                        }
                    }

                    return;
                }

                // A null id list from the server ends the run with the local list as the result;
                // no deletion, download or flag sync takes place.
                if (mMayDeleteRemoteMails == null) {
                    if (mailCallback != null) {
                        mailCallback.onSuccess(mMails);
                    }

                    return;
                }

                // 刷新本地邮件表若干封指定邮件最新状态
                List<Mail> mDeleteMails = new ArrayList<>();
                // mAllRemoteMails keeps the full server snapshot, because the loop below removes
                // matched ids from mMayDeleteRemoteMails. Afterwards, mMayDeleteRemoteMails holds
                // only the new ids the database lacks, and mDeleteMails holds local server-backed
                // mails that the server no longer lists. Example: local uids {5,6,7} and server
                // uids {6,7,8}: 6 and 7 are removed, 8 is left to download, and 5 goes to
                // mDeleteMails.
                List<Mail> mAllRemoteMails = new ArrayList<>();
                mAllRemoteMails.addAll(mMayDeleteRemoteMails);

                for (Mail mail : mNonLocalMails) {
                    Mail mEqual = getMailFromMails(mMayDeleteRemoteMails, mail.getUid());
                    if (mEqual != null) {
                        mMayDeleteRemoteMails.remove(mEqual);
                    } else {
                        mDeleteMails.add(mail);
                    }
                }
                if (mDeleteMails.size() > 0) {
                    try {
                        // Stale mails are removed from the database and the list is read again, so
                        // the caller drops them before the slower download starts.
                        mDbApi.deleteMails(mailAccount, mailFolder, mDeleteMails, true);
                        mMails = mDbApi.getMails(mailAccount, mailFolder, number);

                        // 回调刷新后本地查询结果
                        if (mailCallback != null) {
                            mailCallback.onRefresh(mMails);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "MailDbApi.deleteMails() failed [error:%s]", e);
                    }
                }

                // 若存在新邮件，拉取若干帐号的最新邮件，若干最新邮件表写本地
                if (mMayDeleteRemoteMails.size() > 0) {

                    try {
                       //拉取若干帐号的最新邮件
                        final List<Mail> downloadMails = mMayDeleteRemoteMails;
                       // Each onRefresh delivered by mK9Api.getMails writes the downloaded list
                       // and sends a fresh database read to the caller, so new mails appear
                       // progressively. This callback's onSuccess and onFailure are empty; only an
                       // exception thrown by getMails ends this stage with failure.
                       mK9Api.getMails(mailAccount, mailFolder, mMayDeleteRemoteMails, new MailUpdateCallback<List<Mail>>() {



                           @Override
                           public void onUpdate(int time) {

                           }

                           @Override
                           public void onRefresh(List<Mail> ret) {
                               // These writes and reads happen only when the caller passed a
                               // callback. Without one, the progressive updates are skipped, and
                               // the write after the download covers storage.
                               if (mailCallback != null) {
                                   try {
                                       //若干最新邮件表写本地
                                       mDbApi.setMails(mailAccount, mailFolder, downloadMails);
                                       List<Mail> mails = mDbApi.getMails(mailAccount, mailFolder, number);

                                       if (mailCallback != null) {
                                           mailCallback.onRefresh(mails);
                                       }
                                   } catch (Exception e) {
                                       Log.e(TAG, "MailDbApi.setMails() failed [error:%s]", e);
                                       // 失败返回事件
                                       if (mailCallback != null) {
                                           mailCallback.onFailure("500", "loadMails() " + ERROR_INVOKE_FAILED);
                                       }
                                       return;
                                   }
                               }
                           }

                           @Override
                           public void onSuccess(List<Mail> ret) {

                           }

                           @Override
                           public void onFailure(String error, String message) {

                           }
                       });

                    } catch (Exception e) {
                        Log.e(TAG, "K9Api.getMails() failed [error:%s]", e);
                        // 失败返回事件
                        if (mailCallback != null) {
                            mailCallback.onFailure("500", "loadMails() " + ERROR_INVOKE_FAILED);
                        }
                        return;
                    }
                    // Addresses from the new mails are added to the contacts, except in the spam
                    // folder.
                    if (mailFolder.getType() != MailFolder.Type.SPAM) {
                        collectContactsFromMails(mMayDeleteRemoteMails, mailAccount.getEmail());
                    }

                    try {
                        // Once the download has finished, the new mails are written in full and
                        // the list is read again. This list is what the pruning and flag sync
                        // below work on.
                        mDbApi.setMails(mailAccount, mailFolder, mMayDeleteRemoteMails);
                        mMails = mDbApi.getMails(mailAccount, mailFolder, number);
                        if (mailCallback != null) {
                            mailCallback.onRefresh(mMails);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "MailDbApi.setMails() failed [error:%s]", e);
                        // 失败返回事件
                        if (mailCallback != null) {
                            mailCallback.onFailure("500", "loadMails() " + ERROR_INVOKE_FAILED);
                        }
                        return;
                    }
                }

                // 清除若干封邮件表已被删除的邮件，回调刷新后本地查询结果
                for (int i = 0; i < mMails.size(); i++) {
                    // Pruning removes server-backed entries that are marked deleted or are missing
                    // from the server snapshot. Removing by object and stepping i back keeps the
                    // index on the element that moved into place. With [a,b,c] and b removed at
                    // i=1, i becomes 0, is raised back to 1, and then reads c.
                    Mail mMail = mMails.get(i);
                    if (mMail == null) {
                        Log.e(TAG, "loadMails() got empty mail");
                        if (mailCallback != null) {
                            mailCallback.onFailure("500", "loadMails() " + ERROR_INVOKE_FAILED);
                        }
                        return;
                    }
                    if (!mMail.isLocal()) {
                        if (mMail.isDeleted() || getMailFromMails(mAllRemoteMails, mMail.getUid()) == null) {
                            mMails.remove(mMail);
                            i--;
                        }
                    }
                }

                // 同步新邮件中的状态
                List<Mail> mFlagMails = new ArrayList<>();
                // Mails needing a flag refresh: in Sent, every server-backed mail; in other
                // folders, only server-backed mails other than the ones just downloaded.
                for (Mail mMail : mMails) {
                    if (mMail.isLocal()) {
                        continue;
                    }

                    if (mailFolder.getType() == MailFolder.Type.SENT) {
                        mFlagMails.add(mMail);
                    } else if (getMailFromMails(mMayDeleteRemoteMails, mMail.getUid()) == null) {
                        mFlagMails.add(mMail);
                    }
                }
                if (mFlagMails.size() > 0) {
                    try {
                        // The caller receives a refresh right after this call, and only the mails
                        // that report isChanged() afterwards are written back.
                        mK9Api.getMailsFlag(mailAccount, mailFolder, mFlagMails);
                    } catch (Exception e) {
                        Log.e(TAG, "K9Api.getMailsFlag() failed [error:%s]", e);
                        if (mailCallback != null) {
                            mailCallback.onFailure("500", "loadMails() " + ERROR_INVOKE_FAILED);
                        }
                        return;
                    }

                    if (mailCallback != null) {
                        mailCallback.onRefresh(mMails);
                    }

                    List<Mail> mChangeMails = new ArrayList<>();
                    for (Mail mMail : mFlagMails) {
                        if (mMail.isChanged()) {
                            mChangeMails.add(mMail);
                        }
                    }
                    if (mChangeMails.size() > 0) {
                        try {
                            mDbApi.setMails(mailAccount, mailFolder, mChangeMails);
                            for (Mail mMail : mChangeMails) {
                                // Clearing the changed mark after a successful write keeps the
                                // same change from being written again on the next refresh.
                                mMail.setChanged(false);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "MailDbApi.setMails() failed [error:%s]", e);
                            if (mailCallback != null) {
                                mailCallback.onFailure("500", "loadMails() " + ERROR_INVOKE_FAILED);
                            }
                            return;
                        }
                    }
                }

                // 记录文件夹刷新时间
                mailFolder.setLastRefreshTime(System.currentTimeMillis());

                // 已发送（开启上传开关时）或草稿箱中的本地邮件上传至远程
                if (GlobalPreferences.isUploadSentMail() && mailFolder.getType() == MailFolder.Type.SENT) {
                    // Local-only mails in the list are appended to the server folder and then
                    // written again. A failure here is logged, but the run still ends with
                    // onSuccess.
                    List<Mail> upLoadMails = new ArrayList<>();

                    for (Mail mail : mMails) {
                        if (mail.isLocal()) {
                            upLoadMails.add(mail);
                        }
                    }

                    if (upLoadMails.size() > 0) {
                        try {
                            // The server append comes before the local write in the same try, so a
                            // server failure skips the local write.
                            mK9Api.appendMails(mailAccount, mailFolder, upLoadMails);
                            mDbApi.setMails(mailAccount, mailFolder, upLoadMails);
                        } catch (Exception e) {
                            Log.e(TAG, "K9Api.appendMails() or MailDbApi.setMails() failed  [error:%s]", e);
                        }
                    }
                }else if (mailFolder.getType() == MailFolder.Type.DRAFT){
                    List<Mail> upLoadMails = new ArrayList<>();

                    for (Mail mail : mMails) {
                        if (mail.isLocal()) {
                            upLoadMails.add(mail);
                        }
                    }

                    if (upLoadMails.size() > 0) {
                        try {
                            mK9Api.appendMails(mailAccount, mailFolder, upLoadMails);
                            mDbApi.setMails(mailAccount, mailFolder, upLoadMails);
                        } catch (Exception e) {
                            Log.e(TAG, "K9Api.appendMails() or MailDbApi.setMails() failed [error:%s]", e);
                        }
                    }
                }

                if (mailCallback != null) {
                    // mMails is the pruned, flag-synced list, and local-only mails remain in it.
                    mailCallback.onSuccess(mMails);
                }
            }
        });
    }

    /**
     * Variant of the asynchronous loadMails that gets server ids from getAllMailsId, using both
     * totalnum and number. Unlike loadMails, it sends no initial local onRefresh, runs no local
     * deletion of stale mails, and passes onSuccess the server id snapshot mAllRemoteMails instead
     * of the pruned local list. The other stages match loadMails.
     */
    public void loadAllMails(final MailAccount mailAccount, final MailFolder mailFolder,final int totalnum, final int number, final MailUpdateCallback<List<Mail>> mailCallback) {
        if (mailAccount == null || mailFolder == null || number < 1) {
            if (mailCallback != null) {
                mailCallback.onFailure("400", "loadAllMails() illegal parameter");
            }
            return;
        }


        if (mailFolder.getType() != MailFolder.Type.OUTBOX) {
            Log.i(TAG, "异步加载帐号【%s】的【%s】文件夹的最新【%d】封邮件列表", mailAccount.getEmail(), mailFolder.getPath(), number);
        }

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<Mail> mMails = new ArrayList<Mail>();

                // 本地读取帐号的文件夹指定路径邮件列表并异步返回
                try {

                    mMails = mDbApi.getMails(mailAccount, mailFolder, number);
                } catch (Exception e) {
                    Log.e(TAG, "MailDbApi.getMails() failed [error:%s]", e);
                }

                List<Mail> mNonLocalMails = new ArrayList<Mail>();

                try {
                    mNonLocalMails = mDbApi.getMailsExcludeLocal(mailAccount, mailFolder, number);
                }catch ( Exception e){
                    Log.e(TAG, "MailDbApi.getMails() failed [error:%s]", e);
                }

                // Replaces non-local entries with their counterparts from mNonLocalMails, as
                // loadMails does. An entry with no match becomes null and later makes the pruning
                // loop fail.
                for (int i = 0; i < mMails.size(); i++){
                    Mail mail = mMails.get(i);
                    if(!mail.isLocal()){
                        mMails.set(i,getMailFromMails(mNonLocalMails,mail.getUid()));
                    }
                }

                List<Mail> mMayDeleteRemoteMails;

                // For folders other than the outbox, totalnum and number are passed to the server
                // id query unchanged. An authentication failure is handled as in loadMails.
                try {
                    // 发件箱不需要加载远端Id
                    if (mailFolder.getType() == MailFolder.Type.OUTBOX) {
                        mMayDeleteRemoteMails = new ArrayList<>();
                    } else {
                        // 远程读取帐号的指定路径文件夹最新若干封邮件Id列表
                        mMayDeleteRemoteMails = mK9Api.getAllMailsId(mailAccount, mailFolder , totalnum,number);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "K9Api.getMailsId() failed [error:%s]", e);
                    Throwable ex = e;
                    while (ex.getCause() != null) {
                        ex = ex.getCause();
                    }

                    // 认证失败时标记帐号未认证并返回401
                    if (mailCallback != null) {
                        if (ex instanceof AuthenticationFailedException) {
                            mailAccount.setAuthenticated(false);
                            mailCallback.onFailure("401", ex.getMessage());
                        } else {
                            mailCallback.onFailure("500", e.getMessage());
                        }
                    }

                    return;
                }

                // As in loadMails, a null id list ends the run early, with the local list as the
                // result.
                if (mMayDeleteRemoteMails == null) {
                    if (mailCallback != null) {
                        mailCallback.onSuccess(mMails);
                    }

                    return;
                }

                // 刷新本地邮件表若干封指定邮件最新状态
                List<Mail> mDeleteMails = new ArrayList<>();
                List<Mail> mAllRemoteMails = new ArrayList<>();
                // Same split as in loadMails: matched ids are removed, leaving only the ids the
                // database lacks.
                mAllRemoteMails.addAll(mMayDeleteRemoteMails);

                for (Mail mail : mNonLocalMails) {
                    Mail mEqual = getMailFromMails(mMayDeleteRemoteMails, mail.getUid());
                    if (mEqual != null) {
                        mMayDeleteRemoteMails.remove(mEqual);
                    } else {
                        mDeleteMails.add(mail);
                    }
                }


                // 若存在新邮件，拉取若干帐号的最新邮件，若干最新邮件表写本地
                if (mMayDeleteRemoteMails.size() > 0) {

                    try {
                        //拉取若干帐号的最新邮件
                        final List<Mail> downloadMails = mMayDeleteRemoteMails;
                        mK9Api.getMails(mailAccount, mailFolder, mMayDeleteRemoteMails, new MailUpdateCallback<List<Mail>>() {



                            @Override
                            public void onUpdate(int time) {

                            }

                            @Override
                            public void onRefresh(List<Mail> ret) {
                                if (mailCallback != null) {
                                    try {
                                        //若干最新邮件表写本地
                                        mDbApi.setMails(mailAccount, mailFolder, downloadMails);
                                        List<Mail> mails = mDbApi.getMails(mailAccount, mailFolder, number);

                                        if (mailCallback != null) {
                                            mailCallback.onRefresh(mails);
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "MailDbApi.setMails() failed [error:%s]", e);
                                        // 失败返回事件
                                        if (mailCallback != null) {
                                            mailCallback.onFailure("500", "loadMails() " + ERROR_INVOKE_FAILED);
                                        }
                                        return;
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(List<Mail> ret) {

                            }

                            @Override
                            public void onFailure(String error, String message) {

                            }
                        });

                    } catch (Exception e) {
                        Log.e(TAG, "K9Api.getMails() failed [error:%s]", e);
                        // 失败返回事件
                        if (mailCallback != null) {
                            mailCallback.onFailure("500", "loadMails() " + ERROR_INVOKE_FAILED);
                        }
                        return;
                    }
                    if (mailFolder.getType() != MailFolder.Type.SPAM) {
                        collectContactsFromMails(mMayDeleteRemoteMails, mailAccount.getEmail());
                    }

                    try {
                        // Writes the downloaded new mails and reads the local list again; the
                        // pruning below works on that list.
                        mDbApi.setMails(mailAccount, mailFolder, mMayDeleteRemoteMails);
                        mMails = mDbApi.getMails(mailAccount, mailFolder, number);
                        if (mailCallback != null) {
                            mailCallback.onRefresh(mMails);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "MailDbApi.setMails() failed [error:%s]", e);
                        // 失败返回事件
                        if (mailCallback != null) {
                            mailCallback.onFailure("500", "loadMails() " + ERROR_INVOKE_FAILED);
                        }
                        return;
                    }
                }

                // 清除若干封邮件表已被删除的邮件，回调刷新后本地查询结果
                for (int i = 0; i < mMails.size(); i++) {
                    Mail mMail = mMails.get(i);
                    if (mMail == null) {
                        Log.e(TAG, "loadMails() got empty mail");
                        if (mailCallback != null) {
                            mailCallback.onFailure("500", "loadMails() " + ERROR_INVOKE_FAILED);
                        }
                        return;
                    }
                    if (!mMail.isLocal()) {
                        // Mails gone from the server are only dropped from this list. Their
                        // database rows stay, because no delete runs in this method.
                        if (mMail.isDeleted() || getMailFromMails(mAllRemoteMails, mMail.getUid()) == null) {
                            mMails.remove(mMail);
                            i--;
                        }
                    }

                }

                // 同步新邮件中的状态
                List<Mail> mFlagMails = new ArrayList<>();
                for (Mail mMail : mMails) {
                    if (mMail.isLocal()) {
                        continue;
                    }

                    if (mailFolder.getType() == MailFolder.Type.SENT) {
                        mFlagMails.add(mMail);
                    } else if (getMailFromMails(mMayDeleteRemoteMails, mMail.getUid()) == null) {
                        mFlagMails.add(mMail);
                    }
                }
                if (mFlagMails.size() > 0) {
                    try {
                        // Flag sync follows loadMails: every server-backed mail in Sent, and
                        // elsewhere the ones not just downloaded.
                        mK9Api.getMailsFlag(mailAccount, mailFolder, mFlagMails);
                    } catch (Exception e) {
                        Log.e(TAG, "K9Api.getMailsFlag() failed [error:%s]", e);
                        if (mailCallback != null) {
                            mailCallback.onFailure("500", "loadMails() " + ERROR_INVOKE_FAILED);
                        }
                        return;
                    }

                    if (mailCallback != null) {
                        mailCallback.onRefresh(mMails);
                    }

                    List<Mail> mChangeMails = new ArrayList<>();
                    for (Mail mMail : mFlagMails) {
                        if (mMail.isChanged()) {
                            mChangeMails.add(mMail);
                        }
                    }
                    if (mChangeMails.size() > 0) {
                        try {
                            mDbApi.setMails(mailAccount, mailFolder, mChangeMails);
                            for (Mail mMail : mChangeMails) {
                                mMail.setChanged(false);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "MailDbApi.setMails() failed [error:%s]", e);
                            if (mailCallback != null) {
                                mailCallback.onFailure("500", "loadMails() " + ERROR_INVOKE_FAILED);
                            }
                            return;
                        }
                    }
                }

                mailFolder.setLastRefreshTime(System.currentTimeMillis());

                // Uploads local-only mails in Sent (when the preference allows) or in Drafts,
                // logging any failure without ending the run.
                if (GlobalPreferences.isUploadSentMail() && mailFolder.getType() == MailFolder.Type.SENT) {
                    List<Mail> upLoadMails = new ArrayList<>();

                    for (Mail mail : mMails) {
                        if (mail.isLocal()) {
                            upLoadMails.add(mail);
                        }
                    }

                    if (upLoadMails.size() > 0) {
                        try {
                            mK9Api.appendMails(mailAccount, mailFolder, upLoadMails);
                            mDbApi.setMails(mailAccount, mailFolder, upLoadMails);
                        } catch (Exception e) {
                            Log.e(TAG, "K9Api.appendMails() or MailDbApi.setMails() failed [error:%s]", e);
                        }
                    }
                }else if (mailFolder.getType() == MailFolder.Type.DRAFT){
                    List<Mail> upLoadMails = new ArrayList<>();

                    for (Mail mail : mMails) {
                        if (mail.isLocal()) {
                            upLoadMails.add(mail);
                        }
                    }

                    if (upLoadMails.size() > 0) {
                        try {
                            mK9Api.appendMails(mailAccount, mailFolder, upLoadMails);
                            mDbApi.setMails(mailAccount, mailFolder, upLoadMails);
                        } catch (Exception e) {
                            Log.e(TAG, "K9Api.appendMails() or MailDbApi.setMails() failed [error:%s]", e);
                        }
                    }
                }

                if (mailCallback != null) {
                    // The result is the server snapshot taken before the split into new and known
                    // ids, so it includes ids that were already stored locally.
                    mailCallback.onSuccess(mAllRemoteMails);
                }
            }
        });
    }

    /**
     * Searches the database for mails exchanged with mail_address. When that address is the
     * account's own, searchMailToSelf is used instead of searchMail.
     */
    public void searchMails(final MailAccount mailAccount, final String mail_address, final MailActionCallback<List<Mail>> mailCallback) {
        if (mailAccount == null) {
            if (mailCallback != null) {
                mailCallback.onFailure("400", "searchMails() illegal parameter");
            }
            return;
        }


        Log.i(TAG, "搜索帐号【%s】与帐号【%s】的往来邮件", mailAccount.getEmail(), mail_address);


        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<Mail> mails = null;
                boolean result = true;
                try {
                    // An exact, case-sensitive comparison: a differently cased spelling of the
                    // account's own address takes the searchMail path.
                    if(mail_address.equals(mailAccount.getEmail())){

                        mails = mDbApi.searchMailToSelf(mailAccount,mail_address);

                    }else {
                        mails = mDbApi.searchMail(mailAccount, mail_address);

                    }
                } catch (Exception e) {
                    Log.e(TAG, "MailDbApi.searchMails() failed [error:%s]", e);
                    result = false;
                }

                // 回调本地查询结果
                if (result) {
                    if (mailCallback != null) {
                        mailCallback.onSuccess(mails);
                    }
                } else {
                    if (mailCallback != null) {
                        mailCallback.onFailure("500", "searchMails() " + ERROR_INVOKE_FAILED);
                    }
                }
            }
        });
    }

    /**
     * Searches a folder by keyword, either on the server through searchMailsId or in the database.
     * A null or blank keyword succeeds with an empty list without any query.
     */
    public void searchMails(final MailAccount mailAccount, final MailFolder mailFolder, final Mail.SearchRange searchRange, final String keyword, final boolean isRemote, final MailActionCallback<List<Mail>> mailCallback) {
        if (mailAccount == null || mailFolder == null) {
            if (mailCallback != null) {
                mailCallback.onFailure("400", "searchMails() illegal parameter");
            }
            return;
        }


        Log.i(TAG, "以【%s】关键字【%s】搜索帐号【%s】的【%s】文件夹", keyword, isRemote ? "远程" : "本地", mailAccount.getEmail(), mailFolder.getPath());

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<Mail> mailList = null;
                boolean result = true;
                // 关键字非空时按远程或本地搜索
                if (!StringUtils.isBlank(keyword)) {
                    // The keyword is trimmed before use, so " abc " searches for "abc".
                    String trimmedKeyword = keyword.trim();
                    if (isRemote) {
                        try {
                            mailList = mK9Api.searchMailsId(mailAccount, mailFolder, searchRange, trimmedKeyword);
                        } catch (Exception e) {
                            Log.e(TAG, "K9Api.searchMailsId() failed [error:%s]", e);
                            result = false;
                        }
                    } else {
                        try {
                            mailList = mDbApi.searchMails(mailAccount, mailFolder, searchRange, trimmedKeyword);
                        } catch (Exception e) {
                            Log.e(TAG, "MailDbApi.searchMails() failed [error:%s]", e);
                            result = false;
                        }
                    }
                } else {
                    mailList = new ArrayList<>();
                }

                // 回调查询结果
                if (result) {
                    if (mailCallback != null) {
                        mailCallback.onSuccess(mailList);
                    }
                } else {
                    if (mailCallback != null) {
                        mailCallback.onFailure("500", "searchMails() " + ERROR_INVOKE_FAILED);
                    }
                }
            }
        });
    }

    /**
     * Applies one flag value on the server to the server-backed mails in the list, blocking the
     * caller's thread. Only ANSWERED, UNREAD and FLAGGED are accepted, and local-only mails are
     * skipped. A failure is rethrown as MailChatException with code 500; invalid input gives 400
     * marked permanent.
     */
    private void setMailsFlagSync(MailAccount mailAccount, MailFolder mailFolder, List<Mail> mMails, Mail.Flag flag, boolean value) throws MailChatException {
        if (mailAccount == null || mailFolder == null || mMails == null || mMails.size() < 1
                || !((flag == Mail.Flag.ANSWERED) || (flag == Mail.Flag.UNREAD) || (flag == Mail.Flag.FLAGGED))) {
            throw new MailChatException("400", true);
        }


        boolean result = true;
        Exception ex = null;

        // 筛选欲设置状态的远程邮件
        List<Mail> mSetMails = new ArrayList<>();
        for (Mail mail : mMails) {
            if (mail.isLocal()) {
                continue;
            } else {
                mSetMails.add(mail);
            }
        }


        // 设置欲设置状态的远程邮件
        if (mSetMails.size() > 0) {
            try {
                mK9Api.setMailsFlag(mailAccount, mailFolder, mSetMails, flag, value);
            } catch (Exception e) {
                Log.e(TAG, "K9Api.setMailsFlag() failed [error:%s]", e);
                result = false;
                ex = e;
            }
        }

        // 回调设置状态结果
        if (!result) {
            // Only a MessagingException that reports isPermanentFailure() is marked permanent; any
            // other exception type gives permanent false.
            boolean permanent = false;
            if (ex instanceof MessagingException) {
                if (((MessagingException) ex).isPermanentFailure()) {
                    permanent = true;
                }
            }

            throw new MailChatException("500", permanent, ex);
        }

        return;
    }

    /**
     * Sets a flag optimistically. On the caller's thread, the Mail objects are changed in memory
     * and written to the database, onSuccess is sent and listeners receive onUpdate; the server
     * change then runs on the pool. A server failure calls onFailure after the earlier onSuccess,
     * so one callback can receive both.
     */
    public void setMailsFlag(MailAccount mailAccount, MailFolder mailFolder, final List<Mail> mMails, Mail.Flag flag, boolean value, final MailActionCallback<Void> mailCallback) {
        if (mailAccount == null || mailFolder == null || mMails == null || mMails.size() < 1
                || !((flag == Mail.Flag.ANSWERED) || (flag == Mail.Flag.UNREAD) || (flag == Mail.Flag.FLAGGED))) {
            if (mailCallback != null) {
                mailCallback.onFailure("400", "setMailsFlag() illegal parameter");
            }
            return;
        }


        Log.i(TAG, "设置帐号【%s】的【%s】文件夹【%d】封邮件的状态", mailAccount.getEmail(), mailFolder.getPath(), mMails.size());

        try {
            // Flagging mails raises the weight of each sender's contact by 1, using the first From
            // address. Any error here, such as an empty From list, is logged and does not stop the
            // flag change.
            if (flag == Mail.Flag.FLAGGED && value) {
                for (Mail mail : mMails) {
                    String address = mail.getFrom().get(0).getAddress();
                    BaseContactManager.getInstance().upgradeContactWeight(address, 1, mailAccount.getEmail());

                }
            }
        } catch (Exception e) {
            Log.e("setMailsFlag", e.getLocalizedMessage());
        }
        // 筛选欲设置状态的邮件
        final List<Mail> mSetMails = new ArrayList<>();
        // mSetMails ends up holding every mail; setMailsFlagSync filters out the local-only ones
        // itself.
        for (Mail mail : mMails) {
            mSetMails.add(mail);
            switch (flag) {
                case ANSWERED:
                    mail.setAnswered(value);
                    break;

                case UNREAD:
                    mail.setUnread(value);

                    break;

                case FLAGGED:
                    mail.setFlagged(value);

                    break;

                default:
                    break;
            }
        }

        // 本地设置指定的邮件状态
        try {
            // A database failure is only logged; the in-memory change, onSuccess and the server
            // update still go ahead.
            mDbApi.setMails(mailAccount, mailFolder, mMails);
        } catch (Exception e) {
            Log.e(TAG, "MailDbApi.setMailsFlag() failed [error:%s]", e);
        }

        if (mailCallback != null) {
            mailCallback.onSuccess(null);
        }

        onUpdate(mailAccount, mailFolder, mMails);

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // 同步设置指定的邮件状态
                try {
                    setMailsFlagSync(mailAccount, mailFolder, mSetMails, flag, value);
                } catch (MailChatException e) {
                    Log.e("setMailsFlag", e.getLocalizedMessage());
                    if (mailCallback != null) {
                        mailCallback.onFailure("500", "setMailsFlag() " + ERROR_INVOKE_FAILED);
                    }
                }
            }
        });
    }

    /**
     * Blocking move on the caller's thread. Local-only mails are moved in the database one at a
     * time, and server-backed mails are moved together on the server. onSuccess is called only
     * when server-backed mails exist and their move succeeds, so a list of only local mails
     * returns without any callback. Server failures go to onFailure instead of being thrown.
     */
    public void moveMailsSync(MailAccount mailAccount, MailFolder mailFolder, List<Mail> mMails, MailFolder mTargetFolder, MailActionCallback<Void> mailCallback) throws MailChatException {
        if (mailAccount == null || mailFolder == null || mMails == null || mMails.size() < 1 || mTargetFolder == null) {
            if (mailCallback != null) {
                mailCallback.onFailure("400", "moveMails() illegal parameter");
            }
            return;
        }


        List<Mail> mSetMails = new ArrayList<>();
        // 本地邮件直接在本地移动，远程邮件待远程移动
        for (Mail mail : mMails) {

            if (mail.isLocal()) {
                mDbApi.moveMail(mailAccount, mailFolder, mail, mTargetFolder);
            } else {
                mSetMails.add(mail);
            }
        }
        if (mSetMails.size() > 0) {

            try {
                mK9Api.moveMails(mailAccount, mailFolder, mSetMails, mTargetFolder);
                if (mailCallback != null) {
                    mailCallback.onSuccess(null);
                }
            } catch (Exception e) {
                Log.e(TAG, "K9Api.moveMails() failed [error:%s]", e);
                if (mailCallback != null) {
                    mailCallback.onFailure("400", "moveMails() illegal parameter");
                }
            }
        }

        return;
    }

    /**
     * Background half of moveMails. It moves only the server-backed mails, on the server, and
     * turns a failure into MailChatException using the same permanence rule as setMailsFlagSync.
     * The caller has already handled the local mails.
     */
    private void moveMailsSync(
            MailAccount mailAccount,
            MailFolder mailFolder,
            List<Mail> mMails,
            MailFolder mTargetFolder) throws MailChatException {
        if (mailAccount == null || mailFolder == null || mMails == null || mMails.size() < 1 || mTargetFolder == null) {
           throw new MailChatException("400", true);
        }

        boolean result = true;
        Exception ex = null;

        // 筛选欲移动的远程邮件
        List<Mail> mSetMails = new ArrayList<>();
        List<Mail> mMoveMails = new ArrayList<>();
        for (Mail mail : mMails) {
            if (mail.isLocal()) {
                mMoveMails.add(mail);
            } else {
                mSetMails.add(mail);
            }
        }

        // 移动远程邮件
        if (mSetMails.size() > 0) {
            try {
                mK9Api.moveMails(mailAccount, mailFolder, mSetMails, mTargetFolder);
            } catch (Exception e) {
                Log.e(TAG, "K9Api.moveMails() failed [error:%s]", e);
                result = false;
                ex = e;
            }
        }

        // 回调移动结果
        if (!result) {
            boolean permanent = false;
            if (ex instanceof MessagingException) {
                if (((MessagingException) ex).isPermanentFailure()) {
                    permanent = true;
                }
            }
            throw new MailChatException("500", permanent, ex);
        }
        return;
    }

    /**
     * Moves mails optimistically. Server-backed mails are deleted from the source folder's local
     * table and local-only mails are moved in the database; then onSuccess and onMove are sent on
     * the caller's thread, and the server move runs on the pool.
     */
    public void moveMails(MailAccount mailAccount, MailFolder mailFolder, final List<Mail> mMails, final MailFolder mTargetFolder, final MailActionCallback<Void> mailCallback) {
        if (mailAccount == null || mailFolder == null || mMails == null || mMails.size() < 1 || mTargetFolder == null) {
            if (mailCallback != null) {
                mailCallback.onFailure("400", "moveMails() illegal parameter");
            }
            return;
        }

        Log.i(TAG, "移动帐号【%s】的【%s】文件夹中【%d】封邮件到【%s】文件夹", mailAccount.getEmail(), mailFolder.getPath(), mMails.size(), mTargetFolder.getPath());

        // 移动本地邮件
        List<Mail> mSetMails = new ArrayList<>();
        final List<Mail> mMoveMails = new ArrayList<>();
        final List<Mail> mDeleteMails = new ArrayList<>();
        for (Mail mail : mMails) {
            if (mail.isLocal()) {
                mMoveMails.add(mail);
            } else {
                mSetMails.add(mail);
            }

            // mDeleteMails collects every mail for the background step, which picks out the
            // server-backed ones itself.
            mDeleteMails.add(mail);
        }

        try {
            if (mSetMails.size() > 0) {
                // Server-backed mails are removed from the source folder's local table before the
                // server move; the target folder's local table is not written here.
                mDbApi.deleteMails(mailAccount, mailFolder, mSetMails, true);
            }
            if (mMoveMails.size() > 0) {
                mDbApi.moveMails(mailAccount, mailFolder, mMoveMails, mTargetFolder);
            }
        } catch (Exception e) {
            Log.e(TAG, "MailDbApi.moveMails() failed [error:%s]", e);
        }
        // 回调移动结果
        if (mailCallback != null) {
            mailCallback.onSuccess(null);
        }

        // Listeners are notified before the server move is tried. A later failure reaches the
        // caller only through mailCallback.onFailure, after the earlier onSuccess.
        onMove(mailAccount, mailFolder, mMails, mTargetFolder);

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    moveMailsSync(mailAccount, mailFolder, mDeleteMails, mTargetFolder);
                } catch (MailChatException e) {
                    if (mailCallback != null) {
                        mailCallback.onFailure("500", "moveMails() invoke failed");
                    }
                }
            }
        });
    }

    /**
     * Background half of deleteMails. It deletes server-backed mails on the server, passing
     * absolutely through, and throws MailChatException on failure using the permanence rule of the
     * other sync helpers.
     */
    private void deleteMailsSync(MailAccount mailAccount, MailFolder mailFolder, List<Mail> mMails, boolean absolutely) throws MailChatException {
        if (mailAccount == null || mailFolder == null || mMails == null || mMails.size() < 1) {
           throw new MailChatException("400", true);
        }

        boolean result = true;
        Exception ex = null;

        // 筛选欲删除的远程邮件
        List<Mail> mDeleteMails = new ArrayList<>();
        List<Mail> mSetMails = new ArrayList<>();
        for (Mail mail : mMails) {
            if (mail.isLocal()) {
                mSetMails.add(mail);
            } else {
                mDeleteMails.add(mail);
            }
        }

        // 删除远程邮件
        if (mDeleteMails.size() > 0) {
            try {
                mK9Api.deleteMails(mailAccount, mailFolder, mDeleteMails, absolutely);
            } catch (Exception e) {
                Log.e(TAG, "K9Api.deleteMails() failed [error:%s]", e);
                result = false;
                ex = e;
            }
        }

        // 回调删除结果
        if (!result) {
            boolean permanent = false;
            if (ex instanceof MessagingException) {
                if (((MessagingException) ex).isPermanentFailure()) {
                    permanent = true;
                }
            }
            throw new MailChatException("500", permanent, ex);
        }
        return;
    }

    /**
     * Database-only cleanup for the account, with no callback and no listener notification.
     */
    public void deleteMailWithNoTitleAndContent(MailAccount account) {
         mDbApi.deleteMailWithNoTitleAndContent(account);
    }

    /**
     * Blocking delete on the caller's thread. Local-only mails are deleted in the database one at
     * a time, and server-backed mails on the server. As in the public moveMailsSync, onSuccess is
     * called only when server-backed mails exist and their deletion succeeds, and server failures
     * go to onFailure instead of being thrown.
     */
    public void deleteMailsSync(MailAccount mailAccount, MailFolder mailFolder, List<Mail> mMails, boolean absolutely, MailActionCallback<Void> mailCallback) throws MailChatException {
        if (mailAccount == null || mailFolder == null || mMails == null || mMails.size() < 1) {
            if (mailCallback != null) {
                mailCallback.onFailure("400", "deleteMailList() illegal parameter");
            }
            return;
        }

        // 本地邮件直接删除，筛选欲删除的远程邮件
        List<Mail> mDeleteMails = new ArrayList<>();
        for (Mail mail : mMails) {
            if (mail.isLocal()) {
                mDbApi.deleteMail(mailAccount, mail, absolutely);
            } else {
                mDeleteMails.add(mail);
            }
        }
        // 删除远程邮件
        if (mDeleteMails.size() > 0) {
            try {
                mK9Api.deleteMails(mailAccount, mailFolder, mDeleteMails, absolutely);

                if (mailCallback != null) {
                    mailCallback.onSuccess(null);
                }
            } catch (Exception e) {
                Log.e(TAG, "K9Api.deleteMails() failed [error:%s]", e);
                if (mailCallback != null) {
                    mailCallback.onFailure("400", "deleteMailList() illegal parameter");
                }
            }
        }

        return;
    }

    /**
     * Deletes optimistically. Local tables are updated first, then onSuccess and onDelete are sent
     * on the caller's thread, and the server deletion runs on the pool. A server failure later
     * calls onFailure with 500.
     */
    public void deleteMails(MailAccount mailAccount, MailFolder mailFolder,final List<Mail> mMails,final boolean absolutely, final MailActionCallback<Void> mailCallback) {
        if (mailAccount == null || mailFolder == null || mMails == null || mMails.size() < 1) {
            if (mailCallback != null) {
                mailCallback.onFailure("400", "deleteMailList() illegal parameter");
            }
            return;
        }

        Log.i(TAG, "删除帐号【%s】的【%s】文件夹中【%d】封邮件", mailAccount.getEmail(), mailFolder.getPath(), mMails.size());

        // 筛选欲删除的邮件
        List<Mail> mSetMails = new ArrayList<>();
        List<Mail> mAbsoluteMails = new ArrayList<>();
        final List<Mail> mDeleteMails = new ArrayList<>();
        for (Mail mail : mMails) {
            if (mail.isLocal()) {
                mAbsoluteMails.add(mail);
            } else {
                mSetMails.add(mail);
            }
            mDeleteMails.add(mail);

        }

        // 本地删除指定的邮件
        try {
            if (mSetMails.size() > 0) {
                // Server-backed mails are always deleted locally with true, whatever absolutely
                // says, while the later server call receives absolutely. Local-only mails use the
                // caller's value.
                mDbApi.deleteMails(mailAccount, mailFolder, mSetMails, true);
            }
            if (mAbsoluteMails.size() > 0) {
                mDbApi.deleteMails(mailAccount, mailFolder, mAbsoluteMails, absolutely);
            }
        } catch (Exception e) {
            Log.e(TAG, "MailDbApi.deleteMails() failed [error:%s]", e);
        }

        // 回调删除结果
        if (mailCallback != null) {
            mailCallback.onSuccess(null);
        }

        onDelete(mailAccount, mailFolder, mMails);

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // 同步删除指定邮件
                try {
                    deleteMailsSync(mailAccount, mailFolder, mDeleteMails, absolutely);
                } catch (MailChatException e) {
                    if (mailCallback != null) {
                        mailCallback.onFailure("500", "deleteMails() invoke failed");
                    }
                }
            }
        });
    }

    /**
     * Loads one mail's content on the pool. When isRemote is false and the mail is already
     * downloaded, either as passed in or after the database read, it is returned at once.
     * Otherwise onRefresh reports the current state, and the server copy is fetched, stored and
     * returned with onSuccess. isRemote forces a server fetch even for a downloaded mail by
     * clearing its downloaded mark first.
     */
    public void loadMail(final MailAccount mailAccount, final MailFolder mailFolder,final Mail mailmail, final boolean isRemote, final MailUpdateCallback<Mail> mailCallback) {
        if (mailAccount == null || mailFolder == null || mailmail == null) {
            if (mailCallback != null) {
                mailCallback.onFailure("400", "loadMail() illegal parameter");
            }
            return;
        }

        Log.i(TAG, "从【%s】异步加载帐号【%s】的【%s】文件夹的指定邮件详情【%d】", isRemote ? "远程" : "本地", mailAccount.getEmail(), mailFolder.getPath(), mailmail.getUid());

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Mail mail = mailmail;
                // 已下载且非远程查询则直接返回
                if (mail.isDownloaded() && !isRemote) {
                    if (mailCallback != null) {
                        mailCallback.onSuccess(mail);
                    }
                    return;
                }

                // 本地读取指定邮件并异步返回
                try {
                    // mail now refers to the database result, which may be a different object from
                    // mailmail; the server fetch below still passes mailmail.
                    mail = mDbApi.getMail(mailAccount, mailFolder, mailmail);
                    if (mail.isDownloaded() && !isRemote) {
                        if (mailCallback != null) {
                            mailCallback.onSuccess(mail);
                        }
                        return;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "MailDbApi.getMail() failed [error:%s]", e);
                }

                // 若读取本地失败或为远程查询，则回调刷新状态
                if (mailCallback != null) {
                    mailCallback.onRefresh(mail);
                }

                // 若为远程查询，则迫使远程详情刷新
                if (isRemote) {
                    mail.setDownloaded(false);
                }

                // 远程读取指定邮件，写本地并异步返回
                if (!mail.isDownloaded()) {
                    try {
                        // If the server fetch fails, mail keeps its earlier value with
                        // isDownloaded() false, and the run ends with onFailure.
                        mail = mK9Api.getMail(mailAccount, mailFolder, mailmail);
                    } catch (Exception e) {
                        Log.e(TAG, "K9Api.getMail() failed [error:%s]", e);
                    }
                }

                if (mail.isDownloaded()) {
                    try {
                        mDbApi.setMail(mailAccount, mailFolder, mail);
                        // 若远程读取成功且写本地成功，则回调远程查询结果
                        if (mailCallback != null) {
                            mailCallback.onSuccess(mail);
                        }

                        // After success, contacts are taken from the mail's addresses, except in
                        // the spam folder.
                        if (mailFolder.getType() != MailFolder.Type.SPAM) {
                            collectContactsFromMails(Collections.singletonList(mail), mailAccount.getEmail());
                        }
                        return;
                    } catch (Exception e) {
                        Log.e(TAG, "MailDbApi.setMail() failed [error:%s]", e);
                        // 若远程读取成功但写本地失败，则回调本地刷新状态
                        if (mailCallback != null) {
                            // When the write fails after a successful fetch, the caller receives
                            // onRefresh with the content and then onFailure, because control falls
                            // through to the failure report below.
                            mailCallback.onRefresh(mail);
                        }
                    }
                }

                // 若远程读取失败，则回调失败事件
                if (mailCallback != null) {
                    mailCallback.onFailure("500", "loadMail() " + ERROR_INVOKE_FAILED);
                }
            }
        });
    }

    /**
     * Fetches the mail's EML from the server on the pool through mK9Api.getEml. Success carries no
     * value; any exception becomes a 500 failure.
     */
    public void loadEml(final MailAccount mailAccount, final MailFolder mailFolder, final Mail mailmail, final MailActionCallback<Void> mailCallback) {
        if (mailAccount == null || mailFolder == null || mailmail == null) {
            if (mailCallback != null) {
                mailCallback.onFailure("400", "loadEml() illegal parameter");
            }
            return;
        }

        Log.i(TAG, "异步加载帐号【%s】的【%s】文件夹的指定邮件EML【%d】", mailAccount.getEmail(), mailFolder.getPath(), mailmail.getUid());

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mK9Api.getEml(mailAccount, mailFolder, mailmail);

                    // 远程读取指定邮件EML，回调查询结果
                    if (mailCallback != null) {
                        mailCallback.onSuccess(null);
                    }
                    return;
                } catch (Exception e) {
                    Log.e(TAG, "K9Api.getEml() failed [error:%s]", e);
                }

                // 若远程读取失败，则回调失败事件
                if (mailCallback != null) {
                    mailCallback.onFailure("500", "loadEml() " + ERROR_INVOKE_FAILED);
                }
            }
        });
    }

    /**
     * Directory in which the account's attachments are stored, as reported by the database layer.
     */
    public File getAttachmentPath(MailAccount mailAccount) throws MailChatException {
        return mDbApi.getAttachmentPath(mailAccount);
    }

    /**
     * Clears the account's cached data through the database layer; onlyAttachments selects the
     * attachment-only variant, as the log line shows.
     */
    public void clean(MailAccount mailAccount, boolean onlyAttachments) throws MailChatException {
        Log.i(TAG, "清除帐号【%s】的缓存【%s】", mailAccount.getEmail(), onlyAttachments ? "附件" : "数据");

        mDbApi.clean(mailAccount, onlyAttachments);
    }

    /**
     * Blocking download of one attachment, returning the downloaded attachment or null. Steps:
     * reuse an existing file; look up the attachment directory; fetch the mail structure when the
     * attachment has no section id; download; record the result in the database. Progress and the
     * outcome go to mailcallback, which may be null.
     */
    public MailAttachment getAttachment(MailAccount mailAccount, MailFolder mailFolder, Mail mailmail, MailAttachment mailAttachment, MailProgressCallback<MailAttachment> mailcallback) {
        if (mailAccount == null || mailFolder == null || mailmail == null || mailAttachment == null) {
            if (mailcallback != null) {
                mailcallback.onFailure("400", "getAttachment() illegal parameter");
            }
            return null;
        }

        Log.i(TAG, "加载帐号【%s】的【%s】文件夹的邮件【%d】的附件【%s】", mailAccount.getEmail(), mailFolder.getPath(), mailmail.getUid(), mailAttachment.getName());

        // Locking on the attachment object makes calls that share that object run one after
        // another, so a second caller waits and then finds the file already present. Two distinct
        // objects for the same attachment are not covered by this lock.
        synchronized (mailAttachment) {
            String path = mailAttachment.getPath();
            // 已经下载过且附件真实存在则直接返回
            if (mailAttachment.isDownloaded() && path != null && path.length() > 0 && new File(path).exists()) {
                if (mailcallback != null) {
                    mailcallback.onSuccess(mailAttachment);
                }
                return mailAttachment;
            }

            // 本地查询读取附件的保存目录
            File attachmentPath = null;
            try {
                // If the directory lookup fails, attachmentPath stays null and is still passed to
                // the download.
                attachmentPath = mDbApi.getAttachmentPath(mailAccount);
            } catch (Exception e) {
                Log.e(TAG, "MailDbApi.getAttachmentPath() failed [error:%s]", e);
            }


            // 远程查询若干封指定邮件的附件结构表
            if (mailAttachment.getSectionId() == null) {
                // Without a section id, the mail's structure is fetched from the server first and
                // the updated mail is written to the database. A structure failure ends the call
                // with null and onFailure; a write failure is only logged.
                try {
                    mK9Api.getMailStructure(mailAccount, mailFolder, mailmail);
                } catch (Exception e) {
                    Log.e(TAG, "K9Api.getMailStructure() failed [error:%s]", e);
                    if (mailcallback != null) {
                        mailcallback.onFailure("500", "getAttachment() " + ERROR_INVOKE_FAILED);
                    }
                    return null;
                }
                try {
                    mDbApi.setMail(mailAccount, mailFolder, mailmail);
                } catch (Exception e) {
                    Log.e(TAG, "MailDbApi.setMail() failed [error:%s]", e);
                }
            }

            // 远程下载附件
            boolean result;
            MailAttachment downloadedAttachment;
            try {
                // mK9Api.getAttachment receives mailcallback for progress. An exception and a null
                // result both lead to onFailure and a null return.
                downloadedAttachment = mK9Api.getAttachment(mailAccount, mailFolder,
                        mailmail, mailAttachment, attachmentPath, mailcallback);
                result = true;
            } catch (Exception e) {
                Log.e(TAG, "K9Api.getAttachment() failed [error:%s]", e);
                result = false;
                downloadedAttachment = null;
            }

            // 若下载附件成功则更新本地附件状态并回调查询结果，否则回调失败事件
            if (result && downloadedAttachment != null) {
                try {
                    // The database is updated with the passed mailAttachment object, while the
                    // callback and the return value use the object returned by the download. A
                    // write failure is only logged.
                    mDbApi.setAttachment(mailAccount, mailFolder, mailmail, mailAttachment);
                } catch (Exception e) {
                    Log.e(TAG, "MailDbApi.setAttachment() failed [error:%s]", e);
                }
                if (mailcallback != null) {
                    mailcallback.onSuccess(downloadedAttachment);
                }
            } else if (mailcallback != null) {
                mailcallback.onFailure("500", "getAttachment() " + ERROR_INVOKE_FAILED);
            }
            return downloadedAttachment;
        }
    }

    /**
     * Asynchronous wrapper around getAttachment. mailcallback must be non-null, because its cancel
     * mark is reset before the download is queued, so an earlier cancellation on the same callback
     * does not stop this download.
     */
    public void loadAttachment(final MailAccount mailAccount, final MailFolder mailFolder, final Mail mailmail,  final MailAttachment mailAttachment, final MailProgressCallback<MailAttachment> mailcallback) {
        if (mailAccount == null || mailFolder == null || mailmail == null || mailAttachment == null) {
            if (mailcallback != null) {
                mailcallback.onFailure("400", "getAttachment() illegal parameter");
            }
            return;
        }

        mailcallback.setCanceled(false);

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                getAttachment(mailAccount, mailFolder,
                        mailmail,  mailAttachment,mailcallback);
            }
        });

    }

    /**
     * Opens a file given by its path. The file is copied into the mail temp directory under
     * filename; .ics files then go to the calendar route, and other files to an ACTION_VIEW
     * activity chosen by MIME type. A copy error ends the task silently, since there is no
     * callback to report it.
     */
    public void openAttachmenForPah(final String fillPath, final String filename) {

        Log.i(TAG,"MailDetail 调用 openAttachmenForPah 打开帐号的附件",fillPath);
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // 将附件复制到临时目录
                File localFile;
                try {
                    localFile = MailTempDir.getFileForWriting(mContext, filename);
                    FileInputStream cache = new FileInputStream(fillPath);

                    FileOutputStream out = new FileOutputStream(localFile);
                    try {
                        IOUtils.copy(cache, out);
                        out.flush();
                    } finally {
                        out.close();
                        cache.close();
                    }
                } catch (Exception e) {
                    return;
                }

                if (localFile != null && localFile.exists()) {
                    // The .ics check is a case-sensitive suffix test, so a file named "event.ICS"
                    // takes the generic viewer path.
                    if (localFile.getName().endsWith(".ics")) {
                        try {
                            ARouter.getInstance().build("/caldav/showevent")
                                    .withString("file", localFile.getAbsolutePath())
                                    .navigation();
                            // A successful calendar navigation ends the task; if navigation
                            // throws, the file falls through to the generic viewer.
                            return;
                        } catch (Exception e) {
                            Log.e(TAG, "CalendarActivity.actionStart() failed [error:%s]", e);
                        }
                    }

                    Uri uri;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uri = Uri.fromFile(localFile);
                    } else {
                        uri = FileProvider.getUriForFile(mContext, PathUtil.getInstance().getFileProvider(), localFile);
                    }

                    Intent it = new Intent(Intent.ACTION_VIEW);
                    try {
                        it.setDataAndType(uri, MimeUtility.getMimeTypeByExtension(localFile.getName()));
                        // Starting an activity from a non-Activity Context requires
                        // FLAG_ACTIVITY_NEW_TASK, and the read-grant flag lets the viewer open the
                        // content Uri.
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mContext.startActivity(it);
                    } catch (Exception e) {
                        // 按类型打开失败时改用任意类型打开
                        it.setDataAndType(uri, "*/*");
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mContext.startActivity(it);
                        Log.e(TAG, "Context.startActivity() failed [error:%s]", e);
                    }
                }
            }
        });
    }




    /**
     * Opens an already downloaded attachment and reports the outcome. An attachment that is not
     * downloaded, or whose file is gone, fails with 400 at once; no download is started. As in
     * openAttachmenForPah, the file is copied to the temp directory under the attachment's name
     * before launch, but a failed startActivity leads to onFailure with no retry under another
     * type.
     */
    public void openAttachment(final MailAccount mailAccount, final MailFolder mailFolder, final Mail mailmail, final MailAttachment mailAttachment, final MailActionCallback<Void> mailCallback) {
        if (mailAccount == null || mailFolder == null || mailmail == null || mailAttachment == null) {
            if (mailCallback != null) {
                mailCallback.onFailure("400", "openAttachment() illegal parameter");
            }
            return;
        }

        Log.i(TAG, "MailDetail 调用 openAttachment 打开帐号【%s】的【%s】文件夹的邮件【%d】的附件【%s】", mailAccount.getEmail(), mailFolder.getPath(), mailmail.getUid(), mailAttachment.getName());

        // 是否已经下载过附件
        final String path = mailAttachment.getPath();
        if (!mailAttachment.isDownloaded() || path == null || path.length() == 0 || !new File(path).exists()) {
            if (mailCallback != null) {
                mailCallback.onFailure("400", "openAttachment() illegal parameter");
            }
            return;
        }

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // 将附件复制到临时目录
                File localfile;
                try {
                    localfile = MailTempDir.getFileForWriting(mContext, mailAttachment.getName());
                    FileInputStream cache = new FileInputStream(path);

                    FileOutputStream out = new FileOutputStream(localfile);
                    try {
                        IOUtils.copy(cache, out);
                        out.flush();
                    } finally {
                        out.close();
                        cache.close();
                    }
                } catch (Exception e) {
                    if (mailCallback != null) {
                        mailCallback.onFailure("500", "openAttachment() " + ERROR_INVOKE_FAILED);
                    }
                    return;
                }

                if (localfile != null && localfile.exists()) {
                    if (localfile.getName().endsWith(".ics")) {
                        try {
                            ARouter.getInstance().build("/caldav/showevent")
                                    .withString("file", localfile.getAbsolutePath())
                                    .navigation();

                            if (mailCallback != null) {
                                mailCallback.onSuccess(null);
                            }
                            return;
                        } catch (Exception e) {
                            Log.e(TAG, "CALDAV_SHOWEVENT.actionStart() failed [error:%s]", e);
                        }
                    }

                    Uri uri;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uri = Uri.fromFile(localfile);
                    } else {
                        uri = FileProvider.getUriForFile(mContext, PathUtil.getInstance().getFileProvider(), localfile);
                    }

                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setDataAndType(uri, MimeUtility.getMimeTypeByExtension(localfile.getName()));
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        mContext.startActivity(it);

                        if (mailCallback != null) {
                            mailCallback.onSuccess(null);
                        }
                        return;
                    } catch (Exception e) {
                        Log.e(TAG, "Context.startActivity() failed [error:%s]", e);
                    }
                }

                if (mailCallback != null) {
                    mailCallback.onFailure("500", "openAttachment() " + ERROR_INVOKE_FAILED);
                }
            }
        });
    }

    /**
     * Request code passed to AppChooser, so the fragment can tell this launch's result apart from
     * others.
     */
    public static final int REQUEST_CODE_OPEN_FILE = 10;
    /**
     * Opens a downloaded attachment from a Fragment. After the temp copy, .ics files go to the
     * calendar route. Other files fail with 500 when no activity can handle ACTION_VIEW for their
     * MIME type, and non-image files are handed to AppChooser. onSuccess follows either branch.
     */
    public void openAttachmentInFragment(final Fragment fragment, final MailAccount mailAccount, final MailFolder mailFolder, final Mail mailmail, final MailAttachment mailAttachment , final MailActionCallback<Void> mailCallback) {
        if (mailAccount == null || mailFolder == null || mailmail == null || mailAttachment == null) {
            if (mailCallback != null) {
                mailCallback.onFailure("400", "openAttachmentInFragment() illegal parameter");
            }
            return;
        }

        Log.i(TAG, "MailDetail 调用 openAttachmentInFragment 打开帐号【%s】的【%s】文件夹的邮件【%d】的附件【%s】"
                , mailAccount.getEmail(), mailFolder.getPath(), mailmail.getUid(), mailAttachment.getName());

        // 是否已经下载过附件
        final String path = mailAttachment.getPath();
        if (!mailAttachment.isDownloaded() || path == null || path.length() == 0 || !new File(path).exists()) {
            if (mailCallback != null) {
                mailCallback.onFailure("400", "openAttachmentInFragment() illegal parameter");
            }
            return;
        }

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // 将附件复制到临时目录
                File localfile;
                try {
                    localfile = MailTempDir.getFileForWriting(mContext, mailAttachment.getName());
                    FileInputStream cache = new FileInputStream(path);

                    FileOutputStream out = new FileOutputStream(localfile);
                    try {
                        IOUtils.copy(cache, out);
                        out.flush();
                    } finally {
                        out.close();
                        cache.close();
                    }
                } catch (Exception e) {
                    if (mailCallback != null) {
                        mailCallback.onFailure("500", "openAttachmentInFragment() " + ERROR_INVOKE_FAILED);
                    }
                    return;
                }

                if (localfile != null && localfile.exists()) {
                    if (localfile.getName().endsWith(".ics")) {
                        try {
                            ARouter.getInstance().build("/caldav/showevent")
                                    .withString("file", localfile.getAbsolutePath())
                                    .navigation();
                            if (mailCallback != null) {
                                mailCallback.onSuccess(null);
                            }
                            return;
                        } catch (Exception e) {
                            Log.e(TAG, "CALDAV_SHOWEVENT.actionStart() failed [error:%s]", e);
                        }
                    }

                    Uri uri;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uri = Uri.fromFile(localfile);
                    } else {
                        uri = FileProvider.getUriForFile(mContext, PathUtil.getInstance().getFileProvider(), localfile);
                    }

                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setDataAndType(uri, MimeUtility.getMimeTypeByExtension(localfile.getName()));

                    // resolveActivity with MATCH_DEFAULT_ONLY checks for a handler before any UI
                    // is shown, so a type with no installed viewer fails here instead of at
                    // launch.
                    if (mContext.getPackageManager().resolveActivity(it, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                        if (mailCallback != null) {
                            mailCallback.onFailure("500", "openAttachmentInFragment() " + ERROR_INVOKE_FAILED);
                        }
                        return;
                    } else if (isImageFile(localfile.getAbsolutePath())) {
                        Log.i(TAG,"通过APP预览附件 ："+localfile.getAbsolutePath());
                        List<LocalMedia> mMedias = new ArrayList<>();
                        LocalMedia media = new LocalMedia();
                        media.setPath(uri.toString());
                        media.setRealPath(localfile.getAbsolutePath());
                        mMedias.add(media);
                    } else {
                        Log.i(TAG,"通过第三方应用预览附件 ："+localfile.getAbsolutePath());

                        // AppChooser receives the temp copy and the FileProvider authority, so the
                        // chosen app is given a content Uri for the file.
                        AppChooser.from(fragment)
                                .file(new File(localfile.getAbsolutePath()))
                                .requestCode(REQUEST_CODE_OPEN_FILE)
                                .authority(PathUtil.getInstance().getFileProvider())
                                .load();
                    }

                    // onSuccess is sent once the handoff is made; it does not wait for the viewer
                    // to open or for a result from the chooser.
                    try {
                        if (mailCallback != null) {
                            mailCallback.onSuccess(null);
                        }
                        return;
                    } catch (Exception e) {
                        Log.e(TAG, "Context.startActivity() failed [error:%s]", e);
                    }
                }

                if (mailCallback != null) {
                    mailCallback.onFailure("500", "openAttopenAttachmentInFragmentachment() " + ERROR_INVOKE_FAILED);
                }
            }
        });
    }

    /**
     * Decodes only the image header (inJustDecodeBounds), so no pixel memory is allocated.
     * BitmapFactory leaves outWidth at -1 when the file cannot be decoded, so any format it can
     * read counts as an image.
     */
    private boolean isImageFile(String fPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;// 不加载图片
        BitmapFactory.decodeFile(fPath, options);
        return options.outWidth !=-1 ;
    }

    public void loadAttachmentPreview(final MailAccount mailAccount, final MailFolder mailFolder, final Mail mailmail, final MailAttachment mailAttachment, final MailActionCallback<String> mailCallback) {
        if (mailAccount == null || mailFolder == null || mailmail == null || mailAttachment == null) {
            if (mailCallback != null) {
                mailCallback.onFailure("400", "loadAttachmentPreview() illegal parameter");
            }
            return;
        }

        Log.i(TAG, "加载帐号【%s】的【%s】文件夹的邮件【%d】的附件【%s】预览", mailAccount.getEmail(), mailFolder.getPath(), mailmail.getUid(), mailAttachment.getName());

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // 附件预览不可用，回调失败事件
                if (mailCallback != null) {
                    mailCallback.onFailure("500", "loadAttachmentPreview() " + ERROR_INVOKE_FAILED);
                }
            }
        });
    }

    /**
     * Writes a mail on the caller's thread, stores the database id returned by setMail in the
     * Mail, and notifies listeners with onUpdate.
     */
    public void saveMail(MailAccount mAccount, MailFolder mFolder, Mail mMail) throws MailChatException {
        if (mAccount == null || mFolder == null || mMail == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        Log.i(TAG, "保存帐号【%s】的【%s】文件夹的邮件【%s】", mAccount.getEmail(), mFolder.getPath(), mMail.getSubject());


        long id = mDbApi.setMail(mAccount, mFolder, mMail);
        mMail.setId(id);

        onUpdate(mAccount, mFolder, Collections.singletonList(mMail));
    }

    /**
     * Uploads a mail to a server folder on the pool, passing the numeric code of the MailType. A
     * MessagingException becomes onFailure with 400 and the exception's localized message.
     */
    public void appendMail(
            final MailAccount mailAccount,
            final MailFolder mailFolder,
            final Mail mailmail,
            final MailType type,
            final MailActionCallback<String> mailActionCallback) throws MailChatException {

        if(mailAccount == null  || mailFolder == null || mailmail == null ){

            if (mailActionCallback != null) {
                mailActionCallback.onFailure("400", "appendMail() ");
            }
            return;
        }

        Log.i(TAG, "上传邮件【%s】的【%s】文件夹的邮件【%s】", mailAccount.getEmail(), mailFolder.getPath(), mailmail.getSubject());


        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mK9Api.appendMail(mailAccount , mailFolder, mailmail,type.code());
                    if(mailActionCallback!=null){
                        mailActionCallback.onSuccess(null);
                    }
                } catch (MessagingException e) {
                    // 写 LOG
                    Log.e("appendMail", e.getLocalizedMessage());
                    if (mailActionCallback != null) {
                        mailActionCallback.onFailure("400", "appendMail " + e.getLocalizedMessage());
                    }
                }
            }
        });
    }


    /**
     * Builds an outgoing mail in memory. The sender is the account's name and email, and the id is
     * the uid argument. Attachment files are copied into the account's attachment directory with
     * no database record. The mail is marked local, downloaded and read. A missing or uncopyable
     * file aborts with MailChatException before any mail is returned.
     */
    public Mail createMail(long uid, MailAccount mailAccount, List<MailAddress> mailAddresses_to, List<MailAddress> mailAddresses_cc, List<MailAddress> mailAddresses_bcc, String subject, String plain, String html, List<File> mAttachmentFiles, List<MailAttachment> attachments, String extra) throws MailChatException {
        if (mailAccount == null || mailAddresses_to == null || mailAddresses_cc == null || mailAddresses_bcc == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        List<MailAddress> mAddresses = new ArrayList<>();
        mAddresses.add(new MailAddressBean(mailAccount.getName(), mailAccount.getEmail()));

        Mail mSendMail = new MailBean(subject, plain, html, mAddresses, mailAddresses_to, mailAddresses_cc, mailAddresses_bcc);
        mSendMail.setId(uid);

        List<MailAttachment> mSendMailAttachments = new ArrayList<MailAttachment>();

        // With no files, only the attachments argument contributes; both may be null or empty.
        if (mAttachmentFiles != null && mAttachmentFiles.size() > 0) {
            // 校验待添加的每个附件是否存在
            for (File file : mAttachmentFiles) {
                if (!file.exists()) {
                    throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
                }
            }
            // The attachment directory is looked up only after every file has been confirmed to
            // exist, so a missing file aborts before anything is copied.
            File mailAttachmentPath = mDbApi.getAttachmentPath(mailAccount);


            // 拷贝待添加的所有附件并不进行数据库存储
            for (File file : mAttachmentFiles) {
                File localFile;
                try {
                    // Each copy gets a fresh UUID name, so two attachments both named report.pdf
                    // do not overwrite each other; the display name still comes from
                    // file.getName().
                    String localPath = UUID.randomUUID().toString();
                    localFile = new File(mailAttachmentPath, localPath);

                    FileInputStream cache = new FileInputStream(file);

                    FileOutputStream out = new FileOutputStream(localFile);
                    try {
                        IOUtils.copy(cache, out);
                        out.flush();
                    } finally {
                        out.close();
                        cache.close();
                    }
                } catch (Exception ex) {
                    throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
                }

                // 添加附件至目录并不进行数据库存储
                MailAttachment mAttachment = new MailAttachmentBean(
                        -1L,
                        mSendMail.getId(),
                        MailAttachment.DEFAULT_SECTION_ID,
                        MailAttachment.DEFAULT_MA_ID,
                        file.getName(),
                        localFile.length(),
                        MailAttachment.DEFAULT_CID,
                        localFile.getPath(),
                        "base64",
                        0L,
                        MailAttachment.DEFAULT_LOCALPATH);
                // Marked downloaded because the file is already local. sendMail only fetches
                // attachments whose isDownloaded() is false.
                mAttachment.setIsDownloaded(true);
                mSendMailAttachments.add(mAttachment);
            }
        }

        if (attachments != null && attachments.size() > 0) {
            for (MailAttachment attachment : attachments) {
                // Attachments passed in are added as they are, downloaded or not; sendMail later
                // fetches any undownloaded ones from the quoted mail.
                mSendMailAttachments.add(attachment);
            }
        }

        mSendMail.setAttachments(mSendMailAttachments);

        // 只计算非内联附件数量
        int attachmentCount = 0;
        // Example: two copied files plus one inline image from attachments give 3 attachments and
        // a count of 2.
        for (MailAttachment attachment : mSendMailAttachments) {
            if (!attachment.isInline()) {
                attachmentCount++;
            }
        }
        mSendMail.setAttachmentCount(attachmentCount);
        mSendMail.setExtra(extra);
        // Marked local, so the methods here handle it as local-only: server flag and delete calls
        // skip it, and moves and deletes apply to the database.
        mSendMail.setLocal(true);
        mSendMail.setDownloaded(true);
        mSendMail.setUnread(false);

        return mSendMail;
    }

    /**
     * Adds a file as an attachment of a mail through the database layer, on the pool. name and cid
     * are passed through, and the outcome goes to mailCallback.
     */
    public void addMailAttachment(
            final MailAccount mailAccount,
            final MailFolder mailFolder,
            final Mail mMail,
            final File file,
            final String name,
            final String cid,
            final MailActionCallback<Void> mailCallback) {
        if (mailAccount == null || mailFolder == null || mMail == null || file == null) {
            if (mailCallback != null) {
                mailCallback.onFailure("400", "addMailAttachment() illegal parameter");
            }
            return;
        }

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // 本地添加待发邮件附件
                try {
                    mDbApi.addAttachment(mailAccount, mailFolder, mMail, file, name, cid);
                } catch (Exception e) {
                    Log.e(TAG, "addMailAttachment() failed [error:%s]", e);
                    if (mailCallback != null) {
                        mailCallback.onFailure("500", "addMailAttachment() " + ERROR_INVOKE_FAILED);
                    }
                    return;
                }

                if (mailCallback != null) {
                    mailCallback.onSuccess(null);
                }
            }
        });
    }




    /**
     * Send progress per mail id, read and written only inside synchronized methods. All entries
     * are cleared together once their average reaches 100.
     */
    private HashMap<Long, Integer> mSendMailProgressMap;

    /**
     * Sends a mail on the pool and then files it. Attachments not yet downloaded are fetched from
     * the quoted mail first. After a successful send, the mail's extra is reset, attachments owned
     * by another mail are added again under this mail in the outbox, the mail is moved from outbox
     * to sent unless seclevel is 5, and a quoted mail being replied to is flagged answered.
     */
    public void sendMail(final Mail.Type oprType, final MailAccount mailAccount, final Mail mail, final Mail _quotemail,final int seclevel, final MailProgressCallback<Void> mailCallback) {
        if (mailAccount == null || mail == null) {
            if (mailCallback != null) {
                mailCallback.onFailure("400", mContext.getString(R.string.mc_error_illegal_parameter));
            }
            return;
        }



        Log.i(TAG, "帐号【%s】发送邮件【%s】 到【%s】", mailAccount.getEmail(), mail.getSubject(), mail.getTo().toString());


        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {


                // 检查附件是否已下载
                boolean result = true;
                List<MailAttachment> need_attachments = new ArrayList<>();
                List<MailAttachment> attactments = mail.getAttachments();



                if (attactments != null && attactments.size() > 0) {

                    for (MailAttachment attachment : attactments) {

                        if (!attachment.isDownloaded()) {
                            // The quoted mail's folder is looked up in the database; if that
                            // fails, for example because _quotemail is null, the current folder is
                            // kept. getAttachment runs synchronously on this pool thread, and
                            // success is judged by attachment.isDownloaded(). With a null
                            // _quotemail, getAttachment rejects the call, the attachment stays
                            // undownloaded, and the send stops with the prepare-attachments
                            // failure.
                            MailFolder folder = getCurrentFolder();
                            try {
                                folder = getFolder(mailAccount, _quotemail);
                            } catch (MailChatException e) {
                                Log.e(TAG, "MailManager.getFolder() failed [error:%s]", e);
                            }

                            // 加载附件，加载失败则回调
                            getAttachment(mailAccount, folder, _quotemail, attachment, null);
                            result = attachment.isDownloaded();

                            if (!result) {
                                break;
                            }
                        }
                    }
                }

                if (!result) {
                    if (mailCallback != null) {
                        mailCallback.onFailure("500", mContext.getString(R.string.mc_error_send_mail_prepare_attachments));
                    }
                    return;
                }

                if (need_attachments.size()>0) {

                    for (MailAttachment attachment : need_attachments) {

                        if (!attachment.isDownloaded()) {
                            MailFolder folder = getCurrentFolder();
                            try {
                                folder = getFolder(mailAccount, _quotemail);
                            } catch (MailChatException e) {
                                Log.e(TAG, "MailManager.getFolder() failed [error:%s]", e);
                            }
                            // 加载附件，加载失败则回调
                            getAttachment(mailAccount, folder, _quotemail, attachment, null);


                            if (!attachment.isDownloaded()) {
                                if (mailCallback != null) {
                                    mailCallback.onFailure("500", mContext.getString(R.string.mc_error_send_mail_prepare_attachments));
                                }
                                return;
                            }
                        }
                    }
                }

                try {
                    // This adapter passes progress and cancellation between mK9Api.sendMail and
                    // mailCallback. Without a callback, progress is dropped and isCanceled always
                    // answers false.
                    mK9Api.sendMail(mailAccount, mail,seclevel, new ProgressCallback() {
                        @Override
                        public void onProgress(int progress) {
                            if (mailCallback != null) {
                                mailCallback.onProgress(progress);
                            }
                        }

                        @Override
                        public boolean isCanceled() {
                            if (mailCallback != null) {
                                return mailCallback.isCanceled();
                            }

                            return false;
                        }

                        @Override
                        public void setCanceled(boolean canceled) {

                            if (mailCallback != null) {
                                mailCallback.setCanceled(canceled);
                            }

                        }
                    });
                } catch (Exception e) {
                    // On failure the callback receives the message of the innermost cause in the
                    // exception chain, not the outer one.
                    Log.e(TAG, "K9Api.sendMail() failed [error:%s]", e);
                    result = false;
                    if (!result) {
                        if (mailCallback != null) {
                            if (e != null) {
                                Throwable exception = e;

                                while (exception.getCause() != null) {
                                    exception = exception.getCause();
                                }

                                mailCallback.onFailure("500", exception.getMessage());
                            } else {
                                mailCallback.onFailure("500", "sendMail() " + ERROR_INVOKE_FAILED);
                            }
                        }
                        return;
                    }
                }

                // These folder descriptors are built from the account's configured folder names,
                // not read from the database.
                MailFolder outboxFolder = getDefaultFolder(mailAccount, MailFolder.Type.OUTBOX);
                MailFolder sentFolder = getDefaultFolder(mailAccount, MailFolder.Type.SENT);
                // 重置邮件附加信息
                mail.setExtra(Mail.DEFAULT_EXTRA);

                List<MailAttachment> deleteMailAttachments = new ArrayList<>();
                // Attachments with a mail id that is not -1 and differs from this mail's id, such
                // as attachments of a quoted mail, are registered again under this mail in the
                // outbox. Attachments made by createMail carry this mail's id and are skipped.
                for (MailAttachment attachment : mail.getAttachments()) {
                    if (attachment.getMailId() != -1 && attachment.getMailId() != mail.getId()) {
                        deleteMailAttachments.add(attachment);
                    }
                }
                for (MailAttachment attachment : deleteMailAttachments) {
                    try {
                        // Each registration reuses the original attachment's file path, name and
                        // cid. A failure for one attachment is logged, and the rest continue.
                        mDbApi.addAttachment(mailAccount, outboxFolder, mail, new File(attachment.getPath()), attachment.getName(), attachment.getCid());
                    } catch (Exception e) {
                        Log.e(TAG, "DbApi.addAttachment() failed  [error:%s]", e);
                    }
                }

                // 移动至已发邮件文件夹，不回调是否成功
                if(seclevel != 5){
                    // moveMails is called with a null callback: its result is not reported here,
                    // although listeners still receive onMove.
                    moveMails(mailAccount, outboxFolder, Collections.singletonList(mail), sentFolder, null);
                }

                Log.i("sendMail","save_sent_mail");

                // 标记邮件已回复
                if ((oprType == Mail.Type.REPLY || oprType == Mail.Type.REPLY_ALL) && _quotemail!=null) {
                    // The answered flag is set in the current folder, not in the folder looked up
                    // for the quoted mail above.
                    MailFolder folder = getCurrentFolder();
                    setMailsFlag(mailAccount, folder, Collections.singletonList(_quotemail), Mail.Flag.ANSWERED, true, null);
                }

                // 回调发送成功
                if (mailCallback != null) {
                    // onSuccess comes after the move and flag requests have started; their server
                    // parts run later on the pool and are not awaited.
                    mailCallback.onSuccess(null);
                }
            }
        });
    }

    /**
     * Stores a mail delivered as a push JSON message in the inbox of the matching local account
     * and returns it. The payload must be an object under "b", whose fields supply the uid, MA id,
     * date, sender, recipient account, folder, subject, plain text and attachment count. Only an
     * authenticated account and an INBOX folder (in any letter case) are accepted, and a mail that
     * is already stored is rejected; each refusal is a MailChatException.
     */
    public Mail insertPushMail(JSONObject jsonmail) throws MailChatException {
        if (jsonmail == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        long uid;
        String maId;
        long date;
        String from;
        String email;
        String folder;
        String subject;
        String plain;
        int attachmentCount;

        try {
            jsonmail = jsonmail.getJSONObject("b");
            // optLong, optString and optInt return 0 or an empty string for missing keys instead
            // of throwing, so only a missing or non-object "b" reaches the catch.
            uid = jsonmail.optLong("i");
            maId = jsonmail.optString("id");
            date = jsonmail.optLong("t");
            from = jsonmail.optString("f");
            email = jsonmail.optString("u");
            folder = jsonmail.optString("d");
            subject = jsonmail.optString("s");
            plain = jsonmail.optString("m");
            attachmentCount = jsonmail.optInt("a");
        } catch (Exception e) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER, e);
        }

        Account mAccount = AccountManager.getInstance(mContext).getAccountByEmail(email);
        if (mAccount == null || !mAccount.getIsAuthenticated() || !"INBOX".equalsIgnoreCase(folder)) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        // getAccount returns the cached MailAccount for this email, so repeated pushes reuse one
        // object.
        MailAccount mailAccount = getAccount(mAccount);

        // The inbox descriptor is built from the account's configured inbox name, not loaded from
        // the database.
        MailFolder mailFolder = getDefaultFolder(mailAccount, MailFolder.Type.INBOX);

        Mail mail = new MailBean();
        mail.setUid(uid);
        mail.setMaId(maId);
        // date is used as epoch milliseconds. Example: 0 gives 1970-01-01 UTC.
        mail.setDate(new Date(date));
        mail.setFrom(MailBean.parseAddressString(from));
        mail.setTo(MailBean.parseAddressString(email));
        mail.setCc(new ArrayList<MailAddress>());
        mail.setBcc(new ArrayList<MailAddress>());
        mail.setSubject(subject);
        mail.setPreview(MailBean.parsePreview(null, plain, null));
        mail.setPlain(plain);
        mail.setAttachmentCount(attachmentCount);
        mail.setAttachments(new ArrayList<MailAttachment>());
        mail.setUnread(true);

        // The duplicate check runs before saving, so a push for a mail already stored throws and
        // does not notify listeners again.
        if (mDbApi.isMailExist(mailAccount, mailFolder, mail)) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        // saveMail stores the mail, sets its database id and sends onUpdate to the listeners.
        saveMail(mailAccount, mailFolder, mail);

        if (mail.getFrom() != null && mail.getFrom().size() > 0) {
            for (MailAddress address : mail.getFrom()) {
                // Each sender is added as a contact only if it is not already present.
                BaseContactManager.getInstance().addContactIfNotExist(address.getAddress(), address.getName(), mailAccount.getEmail());
            }
        }

        return mail;
    }


    /**
     * Keyed by the Account's email. The first call wraps the account in a MailAccountBean; later
     * calls with the same email return that object, even when given a different Account instance.
     */
    public synchronized MailAccount getAccount(Account mAccount) {
        MailAccount mailAccount = mMailAccountMap.get(mAccount.getEmail());
        if (mailAccount == null) {
            mailAccount = new MailAccountBean(mAccount);
            mMailAccountMap.put(mailAccount.getEmail(), mailAccount);
        }

        return mailAccount;
    }

    /**
     * -1 means no progress is recorded for that id, either because it was never set or because it
     * was cleared once all sends reached 100.
     */
    public synchronized int getSendMailProgress(long id) {
        Integer progress = mSendMailProgressMap.get(id);
        return progress != null ? progress : -1;
    }

    /**
     * Records one mail's progress and shows the average over all tracked sends. Example: mail A at
     * 40 and mail B at 100 give (40+100)/2 = 70, which is shown. When both are at 100 the average
     * is 100, the map is cleared and the indicator hidden. Integer division rounds down, so 99 and
     * 100 give 99. The put comes first, so the map is never empty at the division.
     */
    public synchronized void setSendMailProgress(long id, int progress) {
        mSendMailProgressMap.put(id, progress);

        int total = 0;
        for (Long key : mSendMailProgressMap.keySet()) {
            total += mSendMailProgressMap.get(key);
        }
        int average = total / mSendMailProgressMap.size();
        if (average == 100) {
            mSendMailProgressMap.clear();
        }

        if (mMainActivity != null) {
            if (average == 100) {
                mMainActivity.hideSendMailProgress();
            } else {
                mMainActivity.setSendMailProgress(average);
            }
        }
    }

    /**
     * Attaching an activity brings its indicator in line with the current state: hidden when no
     * send is tracked, shown otherwise. The progress value itself appears with the next
     * setSendMailProgress call.
     */
    public synchronized void setMainActivity(MainActivityAbilityForMail mainActivity) {
        mMainActivity = mainActivity;

        if (mMainActivity != null) {
            if (mSendMailProgressMap.isEmpty()) {
                mMainActivity.hideSendMailProgress();
            } else {
                mMainActivity.showSendMailProgress();
            }
        }
    }

    public synchronized MailAccount getCurrentAccount() {
        return mCurrentMailAccount;
    }

    public synchronized void setCurrentAccount(
            MailAccount mailAccount) {
        mCurrentMailAccount = mailAccount;
    }

    public synchronized MailFolder getCurrentFolder() {
        return mCurrentMailFolder;
    }

    public synchronized void setCurrentFolder(MailFolder mailFolder) {
        mCurrentMailFolder = mailFolder;
    }

    public synchronized Mail getCurrentMail() {
        return mCurrentMail;
    }

    public synchronized void setCurrentMail(Mail mail) {
        mCurrentMail = mail;
    }

    public synchronized MailAttachment getCurrentAttachment() {
        return mCurrentMailAttachment;
    }

    public synchronized void setCurrentAttachment(
            MailAttachment currentAttachment) {
        mCurrentMailAttachment = currentAttachment;
    }

    /**
     * Until a failure is recorded, the text defaults to "network is unavailable", which
     * getCurrentLoginMainTip maps to the network-unavailable tip. setCurrentValidateError(null)
     * stores an empty string, after which this default is not applied again.
     */
    public String getCurrentValidateError() {

        if (mCurrentValidateError == null) {
            mCurrentValidateError = "network is unavailable";
        }

        return mCurrentValidateError;
    }

    /**
     * Re-encodes the message's characters as ISO-8859-1 bytes and decodes those bytes as GBK, so
     * text that arrived as GBK bytes but was read as ISO-8859-1 is restored. ASCII text is
     * unchanged, since both charsets map those bytes the same way.
     */
    public void setCurrentValidateError(String currentValidateError) {

        if (currentValidateError != null) {

            try {
                mCurrentValidateError = new String(currentValidateError
                        .getBytes("ISO-8859-1"), "GBK");

            } catch (UnsupportedEncodingException e) {
                mCurrentValidateError = currentValidateError;
            }
        } else {
            mCurrentValidateError = "";
        }


    }

    public String getCurrentValidateErrorClass() {
        return mCurrentValidateErrorClass;
    }

    /**
     * Maps the failing exception's simple class name to a localized login tip and stores the tip.
     * Unmatched names, including null, get the default tip; for example, "SSLHandshakeException"
     * stores the SSL tip.
     */
    public void setCurrentValidateErrorClass(
            String currentValidateErrorClass) {

        String errorTip = mContext.getString(R.string.mc_error_login_default);


        if ("GaiException".equals(currentValidateErrorClass)) {
            errorTip = mContext.getString(R.string.mc_error_login_dns);
        } else if ("AuthenticationFailedException".equals(currentValidateErrorClass)) {
            errorTip = mContext.getString(R.string.mc_error_login_auth);
        } else if ("SSLHandshakeException".equals(currentValidateErrorClass)) {
            errorTip = mContext.getString(R.string.mc_error_login_ssl);
        } else if ("ConnectException".equals(currentValidateErrorClass)) {
            errorTip = mContext.getString(R.string.mc_error_login_connect);
        }


        mCurrentValidateErrorClass = errorTip;
    }


    /**
     * 根据错误，获取主要失败信息
     */
    public String getCurrentLoginMainTip() {

        // The patterns are checked against the lower-cased text in the order below, and the first
        // match wins; the final fallback is the tip stored by setCurrentValidateErrorClass.
        // Example: "Invalid username or password" becomes "invalid username or password", matches
        // the second check and gives the username/password tip.
        String error = this.getCurrentValidateError().toLowerCase();

        if (StringUtils.containsAny(error, new CharSequence[]{"limited area", "invalid ip or city"})) {
            return mContext.getString(R.string.login_fail_tip_ip_location_limit);
        }


        if (StringUtils.contains(error, "invalid username or password")) {
            return mContext.getString(R.string.login_fail_tip_username_password_error);
        }

        if (StringUtils.contains(error, "user locked")) {
            return mContext.getString(R.string.login_fail_tip_user_locked);
        }

        // Checked before the later substring tests; see isConnectTimeOutError for the exact form
        // required.
        if (isConnectTimeOutError(error)) { // 连接超时

            return mContext.getString(R.string.login_fail_tip_connect_timeout);
        }

        if (StringUtils.contains(error, "password is incorrect or service is not open")) {
            return mContext.getString(R.string.login_fail_tip_pwd_error_or_server_not_open);
        }

        if (StringUtils.contains(error, "user name or password error")) {
            return mContext.getString(R.string.login_fail_tip_username_password_error);
        }

        if (StringUtils.contains(error, "a stable connection to the server could not be established")) {
            return mContext.getString(R.string.login_fail_tip_cannot_connect_server);
        }

        if (StringUtils.contains(error, "user suspended")) {
            return mContext.getString(R.string.login_fail_tip_user_suspended);
        }

        if (StringUtils.containsAny(error, new CharSequence[]{"please using authorized code to login. more information", "请使用授权码登录"})) {
            return mContext.getString(R.string.login_fail_tip_qq_authcode_as_pwd);
        }

        if (StringUtils.contains(error, "user name or password is wrong")) {
            return mContext.getString(R.string.login_fail_tip_username_password_error);
        }
        if (StringUtils.contains(error, "connection refused")) {
            return mContext.getString(R.string.login_fail_tip_cannot_connect_server);
        }

        if (StringUtils.contains(error, "read timed out")) {
            return mContext.getString(R.string.login_fail_tip_connect_timeout);
        }

        if (StringUtils.contains(error, "no address associated with hostname")) {
            return mContext.getString(R.string.mc_error_login_default);
        }

        if (StringUtils.contains(error, "please using weixin token to login")) {
            return mContext.getString(R.string.login_fail_tip_weixin_token);
        }

        if (StringUtils.contains(error, "network is unavailable")) {
            return mContext.getString(R.string.login_fail_net_unavailable);
        }

        // Reached when no message pattern matches; the result is the class-based tip recorded with
        // the same failure.
        return this.getCurrentValidateErrorClass();
    }

    /**
     * String.matches must match the whole text, so the message has to contain "failed to connect",
     * then "after", and end with "ms". Example: "failed to connect to host after 10000ms" matches,
     * while the same text followed by " (port 993)" does not. Because (.*) does not cross line
     * breaks, a message that spans several lines does not match either.
     */
    private boolean isConnectTimeOutError(String error) {

        // 匹配 “failed to connect ... after ...ms” 形式的连接超时错误

        if (StringUtils.isEmpty(error)) return false;


        return error.matches("(.*)failed to connect(.*)after(.*)ms");


    }

    /**
     * Linear search by uid that returns the first match or null. A uid of -1 never matches, so
     * mails without a server uid are never paired.
     */
    private static Mail getMailFromMails(List<Mail> mails, long uid) {
        for (Mail mail : mails) {
            if (uid != -1 && uid == mail.getUid()) {
                return mail;
            }
        }

        return null;
    }

    /**
     * Gathers each mail's From, To and Cc addresses with a display title and inserts them as
     * contacts of the given account, in one batch per mail, ignoring conflicts. A blank display
     * name is replaced by the text before the first "@" of the address. Bcc addresses are not
     * collected. The two lists stay index-aligned because each address adds exactly one entry to
     * each.
     */
    private void collectContactsFromMails(List<Mail> mails, String email) {
        BaseContactManager baseContactManager = BaseContactManager.getInstance();
        for (Mail mail : mails) {
            List<String> contactTextList = new ArrayList<String>();
            List<String> contactTitleList = new ArrayList<String>();

            List<MailAddress> mailAddresses_from = mail.getFrom();
            if (mailAddresses_from != null && mailAddresses_from.size() > 0) {
                for (MailAddress mailAddress : mailAddresses_from) {
                    contactTextList.add(mailAddress.getAddress());
                    if (StringUtils.isNotBlank(mailAddress.getName())) {
                        contactTitleList.add(mailAddress.getName());
                    } else {
                        contactTitleList.add(mailAddress.getAddress().split("@")[0]);
                    }
                }
            }

            List<MailAddress> mailAddresses_to = mail.getTo();
            if (mailAddresses_to != null && mailAddresses_to.size() > 0) {
                for (MailAddress mailAddress : mailAddresses_to) {
                    contactTextList.add(mailAddress.getAddress());
                    if (StringUtils.isNotBlank(mailAddress.getName())) {
                        contactTitleList.add(mailAddress.getName());
                    } else {
                        contactTitleList.add(mailAddress.getAddress().split("@")[0]);
                    }
                }
            }

            List<MailAddress> mailAddresses_cc = mail.getCc();
            if (mailAddresses_cc != null && mailAddresses_cc.size() > 0) {
                for (MailAddress mailAddress : mailAddresses_cc) {
                    contactTextList.add(mailAddress.getAddress());
                    if (StringUtils.isNotBlank(mailAddress.getName())) {
                        contactTitleList.add(mailAddress.getName());
                    } else {
                        contactTitleList.add(mailAddress.getAddress().split("@")[0]);
                    }
                }
            }

            baseContactManager.batchInsertContactIgnoreConflict(contactTextList, contactTitleList, email);
        }
    }

    /**
     * Returns a new list of the mails that still need content, meaning those neither partial nor
     * downloaded; the input list is not changed.
     */
    private List<Mail> collectRemoteMails(List<Mail> mails) {
        List<Mail> remoteMails = new ArrayList<>();

        for (Mail mail : mails) {
            if (!mail.isPartial() && !mail.isDownloaded()) {
                remoteMails.add(mail);
            }
        }

        return remoteMails;
    }

    /**
     * Case-insensitive exact match of the folder name against path: "inbox" finds a folder named
     * "INBOX", but "Sent" does not find "Sent Messages".
     */
    private static Folder getK9FolderFromK9Folders(List<Folder> folders, String path) {
        for (Folder folder : folders) {
            if (path.equalsIgnoreCase(folder.getName())) {
                return folder;
            }
        }

        return null;
    }

    /**
     * Builds a fresh folder descriptor for INBOX, OUTBOX, DRAFT or SENT, using the type's value as
     * the id and the account's configured folder name as the path. Other types, such as TRASH or
     * SPAM, return null.
     */
    public MailFolder getDefaultFolder(MailAccount mailAccount, MailFolder.Type type) {
        switch (type) {
            case INBOX:
                return new MailFolderBean(MailFolder.Type.INBOX.getValue(), MailFolder.Type.INBOX, mContext.getString(R.string.mc_inbox_folder_name), mailAccount.getInboxFolder(), MailFolder.DEFAULT_MA_ID, 0L);
            case OUTBOX:
                return new MailFolderBean(MailFolder.Type.OUTBOX.getValue(), MailFolder.Type.OUTBOX, mContext.getString(R.string.mc_outbox_folder_name), mailAccount.getOutboxFolder(), MailFolder.DEFAULT_MA_ID, 0L);
            case DRAFT:
                return new MailFolderBean(MailFolder.Type.DRAFT.getValue(), MailFolder.Type.DRAFT, mContext.getString(R.string.mc_draft_folder_name), mailAccount.getDraftFolder(), MailFolder.DEFAULT_MA_ID, 0L);
            case SENT:
                return new MailFolderBean(MailFolder.Type.SENT.getValue(), MailFolder.Type.SENT, mContext.getString(R.string.mc_sent_folder_name), mailAccount.getSentFolder(), MailFolder.DEFAULT_MA_ID, 0L);
        }

        return null;
    }

    /**
     * Resolves the account's special folders and saves their names on the account. For each role
     * the configured name wins; if it is empty, the server folders are probed with a fixed list of
     * common names, and the first match is kept. Roles that stay unresolved are left out of the
     * returned list and saved as null or empty. The outbox always uses a fixed local name and is
     * always included.
     */
    public static List<MailFolder> getDefaultFolders(Context context, MailAccount mailAccount, List<Folder> k9Folders) {
        List<MailFolder> mailFolders = new ArrayList<>();

        String inbox = mailAccount.getInboxFolder();
        if (inbox == null || inbox.length() == 0) {
            Folder k9Folder = getK9FolderFromK9Folders(k9Folders, "INBOX");
            if (k9Folder != null) {
                inbox = k9Folder.getName();
            }
        }
        if (inbox == null || inbox.length() == 0) {
            Folder k9Folder = getK9FolderFromK9Folders(k9Folders, "收件箱");
            if (k9Folder != null) {
                inbox = k9Folder.getName();
            }
        }
        if (inbox != null && inbox.length() > 0) {
            // Ids here are 0, unlike getDefaultFolder, which uses the type's value.
            mailFolders.add(new MailFolderBean(0L, MailFolder.Type.INBOX, context.getString(R.string.mc_inbox_folder_name), inbox, MailFolder.DEFAULT_MA_ID, 0L));
        }

        String outbox = "待发送";
        mailFolders.add(new MailFolderBean(0L, MailFolder.Type.OUTBOX, context.getString(R.string.mc_outbox_folder_name), outbox, MailFolder.DEFAULT_MA_ID, 0L));

        // Example: with no configured Sent name and server folders INBOX and "Sent Messages", the
        // probes "INBOX.Sent" and "Sent" find nothing, and "Sent Messages" matches and becomes the
        // sent path.
        String sent = mailAccount.getSentFolder();
        if (sent == null || sent.length() == 0) {
            Folder k9Folder = getK9FolderFromK9Folders(k9Folders, "INBOX.Sent");
            if (k9Folder != null) {
                sent = k9Folder.getName();
            }
        }
        if (sent == null || sent.length() == 0) {
            Folder k9Folder = getK9FolderFromK9Folders(k9Folders, "Sent");
            if (k9Folder != null) {
                sent = k9Folder.getName();
            }
        }
        if (sent == null || sent.length() == 0) {
            Folder k9Folder = getK9FolderFromK9Folders(k9Folders, "Sent Messages");
            if (k9Folder != null) {
                sent = k9Folder.getName();
            }
        }
        if (sent == null || sent.length() == 0) {
            Folder k9Folder = getK9FolderFromK9Folders(k9Folders, "已发送");
            if (k9Folder != null) {
                sent = k9Folder.getName();
            }
        }
        if (sent != null && sent.length() > 0) {
            mailFolders.add(new MailFolderBean(0L, MailFolder.Type.SENT, context.getString(R.string.mc_sent_folder_name), sent, MailFolder.DEFAULT_MA_ID, 0L));
        }

        String drafts = mailAccount.getDraftFolder();
        if (drafts == null || drafts.length() == 0) {
            Folder k9Folder = getK9FolderFromK9Folders(k9Folders, "INBOX.Draft");
            if (k9Folder != null) {
                drafts = k9Folder.getName();
            }
        }
        if (drafts == null || drafts.length() == 0) {
            Folder k9Folder = getK9FolderFromK9Folders(k9Folders, "Drafts");
            if (k9Folder != null) {
                drafts = k9Folder.getName();
            }
        }
        if (drafts == null || drafts.length() == 0) {
            Folder k9Folder = getK9FolderFromK9Folders(k9Folders, "Draft");
            if (k9Folder != null) {
                drafts = k9Folder.getName();
            }
        }
        if (drafts == null || drafts.length() == 0) {
            Folder k9Folder = getK9FolderFromK9Folders(k9Folders, "草稿箱");
            if (k9Folder != null) {
                drafts = k9Folder.getName();
            }
        }
        if (drafts != null && drafts.length() > 0) {
            mailFolders.add(new MailFolderBean(0L, MailFolder.Type.DRAFT, context.getString(R.string.mc_draft_folder_name), drafts, MailFolder.DEFAULT_MA_ID, 0L));
        }

        String trash = mailAccount.getTrashFolder();
        if (trash == null || trash.length() == 0) {
            Folder k9Folder = getK9FolderFromK9Folders(k9Folders, "INBOX.Trash");
            if (k9Folder != null) {
                trash = k9Folder.getName();
            }
        }
        if (trash == null || trash.length() == 0) {
            Folder k9Folder = getK9FolderFromK9Folders(k9Folders, "Trash");
            if (k9Folder != null) {
                trash = k9Folder.getName();
            }
        }
        if (trash == null || trash.length() == 0) {
            Folder k9Folder = getK9FolderFromK9Folders(k9Folders, "Deleted Messages");
            if (k9Folder != null) {
                trash = k9Folder.getName();
            }
        }
        if (trash == null || trash.length() == 0) {
            Folder k9Folder = getK9FolderFromK9Folders(k9Folders, "已删除");
            if (k9Folder != null) {
                trash = k9Folder.getName();
            }
        }
        if (trash != null && trash.length() > 0) {
            mailFolders.add(new MailFolderBean(0L, MailFolder.Type.TRASH, context.getString(R.string.mc_trash_folder_name), trash, MailFolder.DEFAULT_MA_ID, 0L));
        }

        String spam = mailAccount.getSpamFolder();
        if (spam == null || spam.length() == 0) {
            Folder k9Folder = getK9FolderFromK9Folders(k9Folders, "INBOX.Spam");
            if (k9Folder != null) {
                spam = k9Folder.getName();
            }
        }
        if (spam == null || spam.length() == 0) {
            Folder k9Folder = getK9FolderFromK9Folders(k9Folders, "Junk");
            if (k9Folder != null) {
                spam = k9Folder.getName();
            }
        }
        if (spam == null || spam.length() == 0) {
            Folder k9Folder = getK9FolderFromK9Folders(k9Folders, "Spam");
            if (k9Folder != null) {
                spam = k9Folder.getName();
            }
        }
        if (spam == null || spam.length() == 0) {
            Folder k9Folder = getK9FolderFromK9Folders(k9Folders, "垃圾箱");
            if (k9Folder != null) {
                spam = k9Folder.getName();
            }
        }
        if (spam != null && spam.length() > 0) {
            mailFolders.add(new MailFolderBean(0L, MailFolder.Type.SPAM, context.getString(R.string.mc_spam_folder_name), spam, MailFolder.DEFAULT_MA_ID, 0L));
        }

        // save() stores the resolved names, so later calls take the configured-name branch for
        // every resolved role and skip probing for it.
        mailAccount.setFolders(inbox, outbox, sent, drafts, trash, spam);
        mailAccount.save();
        return mailFolders;
    }
    /**
     * Joins the display names of the contacts found for the given addresses, separated by a
     * localized separator string, in the order getContacts returns them. When no contacts are
     * found, the result is an empty string.
     */
    public String getContactString(MailAccount mailAccount, List<MailAddress> mailAddresses) {
        BaseContactManager baseContactManager = BaseContactManager.getInstance();

        List<String> contactTextList = new ArrayList<String>();
        for (MailAddress mailAddress : mailAddresses) {
            contactTextList.add(mailAddress.getAddress());
        }

        StringBuffer stringBuffer = new StringBuffer();
        List<BaseContact> baseContactList = baseContactManager.getContacts(contactTextList, mailAccount.getEmail());
        for (int i = 0; i < baseContactList.size(); i++) {
            BaseContact baseContact = baseContactList.get(i);

            if (i != 0) {
                stringBuffer.append(mContext.getString(R.string.mc_mail_contact_separator));
            }

            stringBuffer.append(baseContact.getDisplayName());
        }

        return stringBuffer.toString();
    }

    /**
     * Receives login outcomes from login on a pool thread. setImapSmtpSetting is called only in
     * validate-only mode, before validation starts.
     */
    public interface LoginProcessController{
         void setImapSmtpSetting(MailAccount mailAccount);
         void onLoginSuccess(MailAccount mailAccount);
         void onLoginFail(MailAccount mailAccount,String error, String message);
    }
}
