/*
 * Adapts an app account into the mail library's StoreConfig so that a store and transport can be
 * built from it. The constructor reads the account's IMAP and SMTP host, port and ssl code, maps
 * each code to a ConnectionSecurity, and encodes the settings into a store URI and a transport URI
 * with the library's own URI builders. The getters hand those URIs and the folder names back to
 * the library, and the setters let it record folder names. Inbox starts as "INBOX" and the other
 * folder names stay null until set. The remaining overrides return fixed answers, so they ignore
 * the account.
 */
package net.cynefen.caldav.entity;

import com.fsck.k9.mail.AuthType;
import com.fsck.k9.mail.ConnectionSecurity;
import com.fsck.k9.mail.NetworkType;
import com.fsck.k9.mail.ServerSettings;
import com.fsck.k9.mail.Transport;
import com.fsck.k9.mail.store.RemoteStore;
import com.fsck.k9.mail.store.StoreConfig;

import net.cynefen.ares.account.Account;

public class K9AccountByCal implements StoreConfig {

    private String mEmail;

    private String mStoreUri; //保存不同Account收件的设置

    //保存发件设置
    private String mTransportUri;
    private String mInboxFolder;
    private String mDraftFolder;
    private String mSentFolder;
    private String mOutboxFolder;
    private String mTrashFolder;
    private String mSpamFolder;
    private String mArchiveFolder;
    private String mAutoExpandFolder;

    @Override
    public boolean allowRemoteSearch() {
        return true;
    }

    @Override
    public boolean isPushPollOnConnect() {
        return false;
    }

    @Override
    public boolean subscribedFoldersOnly() {
        return false;
    }
    @Override
    public int getMaximumAutoDownloadMessageSize() {
        return 0;
    }
    @Override
    public int getIdleRefreshMinutes() {
        return 0;
    }
    @Override
    public boolean useCompression(final NetworkType type) {
        return false;
    }
    @Override
    public int getDisplayCount() {
        return 0;
    }

    @Override
    public boolean isRemoteSearchFullText() {
        return false;
    }



    public K9AccountByCal(net.cynefen.ares.account.Account account) {

        this.mEmail = account.getEmail();

        //RECEIVE 构建收件服务器配置
        final ConnectionSecurity security;
        // Concatenating with "" turns ssl into its text form, so a value of 1 becomes "1" and
        // selects STARTTLS_REQUIRED. Any text that is not "0", "1" or "2", including "null", falls
        // through to NONE.
        switch (account.getConfig().getImap().ssl + "") {
            case "0":
                security=ConnectionSecurity.NONE;
                break;
            case "1":
                security=ConnectionSecurity.STARTTLS_REQUIRED;
                break;
            case "2":
                security=ConnectionSecurity.SSL_TLS_REQUIRED;
                break;
            default:
                security=ConnectionSecurity.NONE;
                break;

        }

        // Both servers log in with AuthType.PLAIN, using the account email as the username and the
        // stored account password.
        ServerSettings settings = new ServerSettings(ServerSettings.Type.IMAP, account.getConfig().getImap().host, account.getConfig().getImap().port,    security, AuthType.PLAIN, account.getEmail(), account.getPassword(), null);
        // Only the encoded URI is kept, so a later change to the account's host or port is not
        // seen until a new instance is built.
        this.mStoreUri=RemoteStore.createStoreUri(settings);

        //SEND 构建发件服务配置
        ConnectionSecurity smtpsecurity = null;
        // Uses the same code-to-security mapping as the IMAP block above, applied to the SMTP
        // config.
        switch (account.getConfig().getSmtp().ssl + "") {
            case "0":
                smtpsecurity=ConnectionSecurity.NONE;
                break;
            case "1":
                smtpsecurity=ConnectionSecurity.STARTTLS_REQUIRED;
                break;
            case "2":
                smtpsecurity=ConnectionSecurity.SSL_TLS_REQUIRED;
                break;
            default:
                smtpsecurity=ConnectionSecurity.NONE;
                break;

        }

        ServerSettings smtpsettings = new ServerSettings(ServerSettings.Type.SMTP,  account.getConfig().getSmtp().host, account.getConfig().getSmtp().port, smtpsecurity, AuthType.PLAIN,   account.getEmail(), account.getPassword(), null);
        // The transport is later created from this URI through getTransportUri.
        this.mTransportUri=Transport.createTransportUri(smtpsettings);
        // Inbox is the only folder given a default. getDraftsFolderName and getOutboxFolderName
        // return null until their setters run.
        this.mInboxFolder ="INBOX";

    }



    public String getEmail() {
        return mEmail;
    }
    @Override
    public String getStoreUri() {
        return mStoreUri;
    }
    @Override
    public String getTransportUri() {
        return mTransportUri;
    }
    @Override
    public String getInboxFolderName() {
        return mInboxFolder;
    }
    @Override
    public String getDraftsFolderName() {
        return mDraftFolder;
    }
    @Override
    public String getOutboxFolderName() {
        return mOutboxFolder;
    }
    @Override
    public void setInboxFolderName(String name) {
        this.mInboxFolder=name;}
    @Override
    public void setDraftsFolderName(String name) {
        this.mDraftFolder=name;}
    @Override
    public void setSentFolderName(String name) {
        this. mSentFolder=name;}
    @Override
    public void setTrashFolderName(String name) {
        this.mTrashFolder=name;}
    @Override
    public void setSpamFolderName(String name) {
        this.mSpamFolder=name;}
    @Override
    public void setArchiveFolderName(String name) {
        this. mArchiveFolder=name;}
    @Override
    public void setAutoExpandFolderName(String name) {
        this.mAutoExpandFolder = name;}
}
