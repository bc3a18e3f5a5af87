package net.cynefen.caldav.entity;

import java.io.Serializable;

/**
 * A time zone offered by SelectTimeZoneActivity: its id (e.g. Asia/Shanghai) and title.
 */
public class MyTimeZone implements Serializable {
    public String title;
    public String zoneName;

    public MyTimeZone(String title, String zoneName) {
        this.title = title;
        this.zoneName = zoneName;
    }
}
