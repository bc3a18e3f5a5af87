/*
 * Presents an Account as a MailAccount for the mail layer. Identity, token, signature and flag
 * accessors read or write through to the wrapped Account. IMAP and SMTP settings are copied from
 * the Account's server config once, at construction. The six special-folder paths live in GMMKV
 * under a key plus the account uuid; they are read in the constructor and written back by save,
 * which setFolders(List) calls.
 */
package net.cynefen.ares.mail.model;

import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.ServerConfig;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.mmkv.GMMKV;
import net.cynefen.ares.framework.util.Md5Utils;

public class MailAccountBean implements MailAccount {
    private static final Integer EMPTY_INTEGER = new Integer(0);
    private static final String EMPTY_STRING = "";

    private static final int MORE_WINDOW_SIZE = 20;

    private static final int PREVIEW_SIZE = 100;

    private static final int REFRESH_WINDOW_SIZE = 20;

    /**
     * 5 * 60 * 1000 = 300000 ms, i.e. five minutes.
     */
    private static final long AUTO_REFRESH_INTERVAL = 5 * 60 * 1000;
    /**
     * Cached copy of the Account's server URL; setServerUrl updates both so they stay equal.
     */
    private String mServerUrl;
    private long mId;
    /**
     * IMAP and SMTP fields are only filled when the Account has a config; otherwise they stay null
     * or 0.
     */
    private String mImapServer;
    private String mImapUser;
    private int mImapPort;
    private Security mImapSecurity;
    private String mSmtpServer;
    private String mSmtpUser;
    private int mSmtpPort;
    private Security mSmtpSecurity;
    private String mInboxFolder;
    private String mOutboxFolder;
    private String mSentFolder;
    private String mDraftFolder;
    private String mTrashFolder;
    private String mSpamFolder;

    public static final String KEY_IMAP_SERVER = "mail_imap_server";
    public static final String KEY_IMAP_PORT = "mail_imap_port";
    public static final String KEY_IMAP_USER = "mail_imap_user";
    public static final String KEY_IMAP_SECURITY = "mail_imap_security";
    public static final String KEY_SMTP_SERVER = "mail_smtp_server";
    public static final String KEY_SMTP_PORT = "mail_smtp_port";
    public static final String KEY_SMTP_USER = "mail_smtp_user";
    public static final String KEY_SMTP_SECURITY = "mail_smtp_security";
    /**
     * These folder keys are stored with the account's uuid appended, so each account keeps its own
     * paths.
     */
    public static final String KEY_INBOX_FOLDER = "mail_inbox_folder";
    public static final String KEY_OUTBOX_FOLDER = "mail_outbox_folder";
    public static final String KEY_SENT_FOLDER = "mail_sent_folder";
    public static final String KEY_DRAFT_FOLDER = "mail_draft_folder";
    public static final String KEY_TRASH_FOLDER = "mail_trash_folder";
    public static final String KEY_SPAM_FOLDER = "mail_spam_folder";
    public static final String KEY_IS_BCC_SELF = "mail_is_bcc_self";
    public static final String KEY_SIGNATURE = "mail_signature";
    public static final String KEY_SERVERURL_SERVER = "mail_serverurl_server";

    @Override
    public String getServerUrl() {
        return mServerUrl;
    }

    @Override
    public void setServerUrl(String mServerUrl) {
        this.mServerUrl = mServerUrl;
        // Writes through so the Account, and request code that reads getmServerUrl from it, see
        // the new URL.
        mAccount.setmServerUrl(mServerUrl);
    }

    /**
     * Every delegating accessor reads through this reference, so replacing it changes their
     * results immediately.
     */
    private Account mAccount;


    public MailAccountBean(Account account) {

        mAccount = account;
        // With no config, even mServerUrl stays null, although the Account itself may hold a URL.
        if (null != mAccount.getConfig()) {
            mServerUrl = mAccount.getmServerUrl();
            mImapServer = mAccount.getConfig().getImap().host;
            mImapUser = mAccount.getEmail();
            mImapPort  = mAccount.getConfig().getImap().port;
            mImapSecurity =Security.parseValue(mAccount.getConfig().getImap().ssl);
            mSmtpServer = mAccount.getConfig().getSmtp().host;
            mSmtpUser = mAccount.getEmail();
            mSmtpPort = mAccount.getConfig().getSmtp().port;
            mSmtpSecurity = Security.parseValue(mAccount.getConfig().getSmtp().ssl);
        }
        // getUuid needs mAccount, so these reads must come after it is assigned. A missing key
        // yields "" rather than null.
        mInboxFolder = GMMKV.decodeString(KEY_INBOX_FOLDER + getUuid(),EMPTY_STRING);
        mOutboxFolder = GMMKV.decodeString(KEY_OUTBOX_FOLDER + getUuid(),EMPTY_STRING);
        mSentFolder = GMMKV.decodeString(KEY_SENT_FOLDER + getUuid(),EMPTY_STRING);
        mDraftFolder = GMMKV.decodeString(KEY_DRAFT_FOLDER + getUuid(),EMPTY_STRING);
        mTrashFolder = GMMKV.decodeString(KEY_TRASH_FOLDER + getUuid(),EMPTY_STRING);
        mSpamFolder = GMMKV.decodeString(KEY_SPAM_FOLDER + getUuid(),EMPTY_STRING);
    }

    public void setServerConfig(ServerConfig config) {
        mAccount.setConfig(config);
    }

    public ServerConfig getServerConfig() {
        return mAccount.getConfig();
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public void setId(long id) {
        mId = id;
    }

    @Override
    public String getUuid() {
        // Recomputed from the email on every call, so a changed email leads to different folder
        // keys and earlier saved paths are no longer found.
        return Md5Utils.getMd5(mAccount.getEmail());
    }


    @Override
    public String getName() {
        return mAccount.getNickName();
    }

    @Override
    public String getEmail() {
        return mAccount.getEmail();
    }

    @Override
    public boolean isHavemfa() {
        return mAccount.getIsHavemfa();
    }

    @Override
    public String getPassword() {
        return mAccount.getPassword();
    }


    @Override
    public void setPassword(String password) {

    }

    @Override
    public void setToken(String token) {
        mAccount.setToken(token);
    }

    @Override
    public String getToken() {
        return mAccount.getToken();
    }

    @Override
    public String getAvatar() {
        return mAccount.getAvatar();
    }

    @Override
    public String getImapServer() {
        return mImapServer;
    }

    @Override
    public String getImapUser() {
        return mImapUser;
    }

    @Override
    public int getImapPort() {
        return mImapPort;
    }

    @Override
    public Security getImapSecurity() {
        // A null security, e.g. when no config was present, is reported as Security.NONE.
        return mImapSecurity == null ? Security.NONE : mImapSecurity;
    }

    /**
     * Changes stay in memory only; neither the Account's config nor GMMKV is updated.
     */
    @Override
    public void setImap(String server, String user, int port, Security security){
        mImapServer = server;
        mImapUser = user;
        mImapPort = port;
        mImapSecurity = security;
    }

    @Override
    public String getSmtpServer() {
        return mSmtpServer;
    }

    @Override
    public String getSmtpUser() {
        return mSmtpUser;
    }

    @Override
    public int getSmtpPort() {
        return mSmtpPort;
    }

    @Override
    public Security getSmtpSecurity() {
        return mSmtpSecurity == null ? Security.NONE : mSmtpSecurity;
    }

    @Override
    public void setSmtp(String server, String user, int port, Security security) {
        mSmtpServer = server;
        mSmtpUser = user;
        mSmtpPort = port;
        mSmtpSecurity = security;
    }

    @Override
    public String getInboxFolder() {
        return mInboxFolder;
    }

    @Override
    public String getOutboxFolder() {
        return mOutboxFolder;
    }

    @Override
    public String getDraftFolder() {
        return mDraftFolder;
    }

    @Override
    public String getSentFolder() {
        return mSentFolder;
    }

    @Override
    public String getTrashFolder() {
        return mTrashFolder;
    }

    @Override
    public String getSpamFolder() {
        return mSpamFolder;
    }

    /**
     * Unlike the list overload, this does not call save, so the values are lost on rebuild unless
     * save is called.
     */
    @Override
    public void setFolders(String inboxFolder, String outboxFolder, String sentFolder, String draftFolder, String trashFolder, String spamFolder) {
        mInboxFolder = inboxFolder;
        mOutboxFolder = outboxFolder;
        mSentFolder = sentFolder;
        mDraftFolder = draftFolder;
        mTrashFolder = trashFolder;
        mSpamFolder = spamFolder;
    }

    @Override
    public void setFolders(List<MailFolder> folders) {
        for (MailFolder folder : folders) {
            switch (folder.getType()) {
                case INBOX:
                    mInboxFolder = folder.getPath();
                    break;
                case OUTBOX:
                    mOutboxFolder = folder.getPath();
                    break;
                case SENT:
                    mSentFolder = folder.getPath();
                    break;
                case DRAFT:
                    mDraftFolder = folder.getPath();
                    break;
                case TRASH:
                    mTrashFolder = folder.getPath();
                    break;
                case SPAM:
                    mSpamFolder = folder.getPath();
                    break;

            }
        }
        save();
    }

    /**
     * 是否已经验证
     * @return
     */
    public boolean isAuthenticated() {
        return mAccount.getIsAuthenticated();
    }

    public void setAuthenticated(boolean isAuthenticated) {
        mAccount.setIsAuthenticated(isAuthenticated);
    }

    /**
     * 是否含有通讯录
     * @return
     */
    public boolean isContactModule() {
        return mAccount.getIsContactModule();
    }

    public void setContactModule(boolean isContactModule) {
        mAccount.setIsContactModule(isContactModule);
    }


    public boolean isBccSelf() {
        return mAccount.isBccself();
    }

    /**
     * The change is persisted at once through saveOrUpdate, unlike setAuthenticated and
     * setContactModule.
     */
    public void setBccSelf(boolean bccSelf) {
        mAccount.setBccself(bccSelf);
        mAccount.saveOrUpdate();
    }

    @Override
    public String getSignature() {
        return mAccount.getmSignature();
    }

    @Override
    public void setSignature(String signature) {
        mAccount.setmSignature(signature);
        mAccount.saveOrUpdate();
    }

    @Override
    public long getAutoRefreshInterval() {
        return AUTO_REFRESH_INTERVAL;
    }

    @Override
    public int getRefreshWindowSize() {
        // Returns 100 when the config manager reports 100-message support, otherwise 20;
        // getMoreWindowSize follows the same rule.
        if (MailConfigManager.getInstance().isSupport100()) {
            return PREVIEW_SIZE;
        }
        return REFRESH_WINDOW_SIZE;
    }

    @Override
    public int getMoreWindowSize() {
        if (MailConfigManager.getInstance().isSupport100()) {
            return PREVIEW_SIZE;
        }
        return MORE_WINDOW_SIZE;
    }

    @Override
    public int getPreviewSize() {
        return PREVIEW_SIZE;
    }

    /**
     * Writes under the current uuid, so the keys follow whichever Account is wrapped at the time
     * of the call.
     */
    public void save() {

        GMMKV.encode(KEY_INBOX_FOLDER + getUuid(),mInboxFolder);
        GMMKV.encode(KEY_OUTBOX_FOLDER + getUuid(),mOutboxFolder);
        GMMKV.encode(KEY_SENT_FOLDER + getUuid(),mSentFolder);
        GMMKV.encode(KEY_DRAFT_FOLDER + getUuid(),mDraftFolder);
        GMMKV.encode(KEY_TRASH_FOLDER + getUuid(),mTrashFolder);
        GMMKV.encode(KEY_SPAM_FOLDER + getUuid(),mSpamFolder);
    }

    public void setCurrentAccount(Account account) {
        // Only the reference changes; the IMAP, SMTP, server URL and folder fields still hold the
        // previous account's values until they are set again.
        this.mAccount = account;
    }

}
