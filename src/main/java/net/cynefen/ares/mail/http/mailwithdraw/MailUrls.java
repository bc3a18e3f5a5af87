package net.cynefen.ares.mail.http.mailwithdraw;

import net.cynefen.ares.framework.constant.GlobalConstants;

/**
 * Addresses of the mail-withdraw calls of MailProtocol, on the signed-in server's JSON API. The
 * method codes are MailProtocol's: 1 mail status, 2 recall, 3 SSO, 4 user info.
 */
public class MailUrls {
    public static final int GET_MAIL_STATUS = 1;
    public static final int RECALL_MAIL = 2;
    public static final int GET_SSO = 3;
    public static final int GET_USER_OTHER_INFO = 4;

    private static final String command = "/plugin/user/jsonapi/?q=";

    /**
     * formatUrl is appended to the operation: the message id (and "&unique=...") for status and
     * recall.
     */
    public static String getRequestUrl(int method, String formatUrl, String baseUrl) {
        StringBuilder url = new StringBuilder(baseUrl).append(command);
        switch (method) {
            case GET_MAIL_STATUS:
                url.append("mail_status&msgid=").append(formatUrl);
                break;
            case RECALL_MAIL:
                url.append("mail_recall&msgid=").append(formatUrl);
                break;
            case GET_SSO:
                url.append("sso");
                break;
            case GET_USER_OTHER_INFO:
                url.append("user_info");
                break;
            default:
                break;
        }
        return url.toString();
    }

    /**
     * The server the user signed in to.
     */
    public static String getBaseUrl() {
        return GlobalConstants.EMAIL_BASE_URL;
    }
}
