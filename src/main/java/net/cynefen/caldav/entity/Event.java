package net.cynefen.caldav.entity;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Objects;
import java.util.TimeZone;

/**
 * A calendar event of the local events database. Times are in seconds; importId is the name of
 * the event on the CalDAV server, and its iCalendar UID unless uid holds another one. attendees
 * holds one ATTENDEE line per "\r\n"-ended line and organizer the ORGANIZER line.
 */
@Entity(tableName = "events", indices = {@Index(value = {"importId"})})
public class Event {
    @PrimaryKey(autoGenerate = true)
    public Long id;
    public long startTS;
    public long endTS;
    public String title = "";
    public String location = "";
    public String description = "";
    /**
     * Minutes before the start, -1 for none.
     */
    public int reminderMinutes = -1;
    /**
     * 0 notification, 1 email.
     */
    public int reminderType;
    /**
     * Seconds between repetitions, 0 for none.
     */
    public int repeatInterval;
    public int repeatRule;
    /**
     * 0 forever, above 0 the last start, below 0 minus the number of times.
     */
    public long repeatLimit;
    public String importId = "";
    public String uid = "";
    public String timeZone = "";
    /**
     * Bit 1: all day.
     */
    public int flags;
    public long eventType = 1L;
    public long lastUpdated;
    public String source = "";
    public int availability;
    public String attendees = "";
    public String organizer = "";
    public String method = "";
    public long calDAVCalendarId;
    public long calDAVEventId;

    public Event() {
    }

    @Ignore
    public Event(Long id) {
        this.id = id;
    }

    /**
     * The event's time zone id, the device's when none is set.
     */
    public String getTimeZoneString() {
        return timeZone == null || timeZone.isEmpty() ? TimeZone.getDefault().getID() : timeZone;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Event)) {
            return false;
        }
        Event event = (Event) other;
        return startTS == event.startTS && endTS == event.endTS && reminderMinutes == event.reminderMinutes
                && reminderType == event.reminderType && repeatInterval == event.repeatInterval
                && repeatRule == event.repeatRule && repeatLimit == event.repeatLimit && flags == event.flags
                && eventType == event.eventType && lastUpdated == event.lastUpdated
                && availability == event.availability && calDAVCalendarId == event.calDAVCalendarId
                && calDAVEventId == event.calDAVEventId && Objects.equals(id, event.id)
                && Objects.equals(title, event.title) && Objects.equals(location, event.location)
                && Objects.equals(description, event.description) && Objects.equals(importId, event.importId)
                && Objects.equals(uid, event.uid) && Objects.equals(timeZone, event.timeZone) && Objects.equals(source, event.source)
                && Objects.equals(attendees, event.attendees) && Objects.equals(organizer, event.organizer)
                && Objects.equals(method, event.method);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, startTS, endTS, title, importId);
    }

    @Override
    public String toString() {
        return "Event(id=" + id + ", importId=" + importId + ", title=" + title + ", startTS=" + startTS + ", endTS=" + endTS + ")";
    }
}
