package net.cynefen.caldav.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A calendar of the local events database: one per account (id = account id), with its colour and
 * the CalDAV account it comes from.
 */
@Entity(tableName = "event_types")
public class EventType {
    @PrimaryKey
    public Long id;
    public String title;
    public int color;
    public int caldavCalendarId;
    public String caldavDisplayName;
    public String caldavEmail;

    public EventType(Long id, String title, int color, int caldavCalendarId, String caldavDisplayName, String caldavEmail) {
        this.id = id;
        this.title = title;
        this.color = color;
        this.caldavCalendarId = caldavCalendarId;
        this.caldavDisplayName = caldavDisplayName;
        this.caldavEmail = caldavEmail;
    }
}
