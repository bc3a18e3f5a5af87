/*
 * Writes an event row first and only then, if asked, passes the same event to CalDAVHelper, so the
 * server call sees the row's id. The optional callback runs on the calling thread after both
 * steps.
 */
package net.cynefen.caldav.helpers;

import android.content.Context;

import net.cynefen.caldav.databases.EventsDatabase;
import net.cynefen.caldav.entity.Event;
import net.cynefen.caldav.interfaces.EventsDao;

/**
 * Stores events in the local events database and, when asked, hands each change on to the CalDAV
 * server (CalDAVHelper). Invitation mails are the caller's choice, so uploads send none.
 */
public class EventsHelper {
    private final Context context;
    private final EventsDao eventsDB;

    public EventsHelper(Context context) {
        this.context = context;
        this.eventsDB = EventsDatabase.getInstance(context).EventsDao();
    }

    public void insertEvent(Event event, boolean addToCalDAV, boolean showToasts, Runnable callback) {
        // The id returned by the REPLACE insert is stored back, so the uploaded event and later
        // updates refer to this row.
        event.id = eventsDB.insertOrUpdate(event);
        if (addToCalDAV) {
            new CalDAVHelper(context).insertCalDAVEvent(event, false);
        }
        if (callback != null) {
            callback.run();
        }
    }

    public void updateEvent(Event event, boolean updateAtCalDAV, Runnable callback) {
        eventsDB.insertOrUpdate(event);
        if (updateAtCalDAV) {
            new CalDAVHelper(context).updateCalDAVEvent(event);
        }
        if (callback != null) {
            callback.run();
        }
    }

    public void deleteEvent(long id, boolean deleteFromCalDAV) {
        // The row is read before it is deleted because the server delete needs the event's data;
        // an unknown id does nothing.
        Event event = eventsDB.getEventWithId(id);
        if (event == null) {
            return;
        }
        eventsDB.deleteEvent(id);
        if (deleteFromCalDAV) {
            new CalDAVHelper(context).deleteCalDAVEvent(event);
        }
    }
}
