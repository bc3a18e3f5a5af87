/*
 * Route path constants for ARouter navigation, grouped by their first path segment. ARouter uses
 * that segment as the route group by default, so each string must match the path its target page
 * registers exactly.
 */
package net.cynefen.ares.framework.arouter;

public class ARouterUtil  {
    /**
     * A different path from DISK_DOWNLOAD below, so it leads to a separate destination.
     */
    public static final String DISK_DOWNLOAD_DOWN = "/disk/downloadfrt";
    /**
     * /disk参数
     */
    public static final String DISK_DOWNLOAD = "/disk/download";
    public static final String DISK_PREVIEW = "/disk/preview";
    public static final String DISK_DOWNLOADLIST = "/disk/downloadlist";
    public static final String DISK_FILE = "/disk/file";
    public static final String DISK_HOME = "/disk/home";
    public static final String DISK_PICKFILE = "/disk/pickfile";

    /**
     * /mail/CONTACTMAIL参数
     */
    public static final String MAIL_CONTACTMAIL  = "/mail/CONTACTMAIL";
    /**
     * Its first segment is "/disscuss", not "/mail", so it sits in a different ARouter group from
     * the other mail routes.
     */
    public static final String MAIL_INFO  = "/disscuss/mail/info";

    public static final String CALDAV_SHOWEVENT  = "/caldav/showevent";


    public static final String CONTACT_ERRORCODE="/contact/errorcode";
    public static final String CONTACT_ERRORCODE_CNPC="/contact/cnpcerrorcode";

    public static final String MAIL_COMPOSE = "/mail/compose";

    /**
     * 邮件召回
     */
    public static final String MAIL_RECALL = "/mail/recall";
}
