package net.cynefen.ares.framework.constant;

/**
 * Base URLs of the server's services, filled in at sign-in (or from the first account) and reset
 * to null when the server changes.
 */
public class GlobalConstants {

    public static String EMAIL_BASE_URL;
    public static String DISK_BASE_URL;
    public static String BASE_PUSH_URL;
    public static String BASE_WEBDAV_URL;
    public static String BASE_MFA_URL;
}
