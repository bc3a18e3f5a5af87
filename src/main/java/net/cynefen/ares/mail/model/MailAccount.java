/*
 * Describes one mail account as the mail layer reads and writes it: identity and credentials, IMAP
 * and SMTP host, user, port and Security, the paths of six special folders, and refresh and
 * preview sizes. Server settings are written in groups through setImap, setSmtp and setFolders
 * rather than one field at a time.
 */
package net.cynefen.ares.mail.model;

import java.util.List;

/**
 * A mail account as the mail layer sees it: identity, IMAP/SMTP settings and the paths of the
 * special folders.
 */
public interface MailAccount {

    /**
     * Connection security, stored in the server config as 0 (none), 1 (STARTTLS) or 2 (SSL/TLS).
     */
    enum Security {
        NONE(0),
        STARTTLS_REQUIRED(1),
        SSL_TLS_REQUIRED(2);

        /**
         * The stored integer for each constant, the value parseValue matches against.
         */
        private final int mValue;

        Security(int value) {
            mValue = value;
        }

        /**
         * Linear search over the constants. A number with no match falls back to NONE, so
         * parseValue(1) gives STARTTLS_REQUIRED and parseValue(7) gives NONE.
         */
        public static Security parseValue(int value) {
            for (Security security : values()) {
                if (security.mValue == value) {
                    return security;
                }
            }
            return NONE;
        }
    }

    String getServerUrl();

    void setServerUrl(String serverUrl);

    long getId();

    void setId(long id);

    String getUuid();

    String getName();

    String getEmail();

    boolean isHavemfa();

    String getPassword();

    void setPassword(String password);

    String getToken();

    void setToken(String token);

    String getAvatar();

    String getImapServer();

    String getImapUser();

    int getImapPort();

    Security getImapSecurity();

    /**
     * Host, user, port and security are set together in one call, so there is no single-field
     * setter for the IMAP side.
     */
    void setImap(String server, String user, int port, Security security);

    String getSmtpServer();

    String getSmtpUser();

    int getSmtpPort();

    Security getSmtpSecurity();

    void setSmtp(String server, String user, int port, Security security);

    String getInboxFolder();

    String getOutboxFolder();

    String getSentFolder();

    String getDraftFolder();

    String getTrashFolder();

    String getSpamFolder();

    /**
     * Two overloads. This one takes the six paths directly, in inbox, outbox, sent, draft, trash,
     * spam order; the next takes folder objects.
     */
    void setFolders(String inboxFolder, String outboxFolder, String sentFolder, String draftFolder, String trashFolder, String spamFolder);

    void setFolders(List<MailFolder> folders);

    boolean isAuthenticated();

    void setAuthenticated(boolean isAuthenticated);

    boolean isBccSelf();

    void setBccSelf(boolean bccSelf);

    String getSignature();

    void setSignature(String signature);

    long getAutoRefreshInterval();

    int getRefreshWindowSize();

    int getMoreWindowSize();

    int getPreviewSize();

    void save();
}
