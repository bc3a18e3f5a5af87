/*
 * Pushes one event through EventsHelper's insert, update and delete, and checks that the server
 * store gains, rewrites and drops the matching iCalendar item while the local database follows. A
 * second test fetches a single item by its UID through CalDAVHelper. Both tests call discovered()
 * first, so the calendar address is set without running discovery.
 */
package net.cynefen.caldav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import net.cynefen.caldav.databases.EventsDatabase;
import net.cynefen.caldav.entity.Event;
import net.cynefen.caldav.helpers.CalDAVHelper;
import net.cynefen.caldav.helpers.EventsHelper;
import net.cynefen.stubs.server.CalDavStandIn;

import org.junit.Test;

public class CalDavEventTest extends CalDavTestBase {

    @Test
    public void createdUpdatedAndDeletedEventsReachTheServer() throws Exception {
        discovered();
        Activity activity = activity();
        Event event = new Event(null);
        event.importId = "e1";
        event.title = "Lunch";
        event.startTS = 1800000000L;
        event.endTS = 1800003600L;
        event.reminderMinutes = 15;
        // The server store is keyed by the calendar path plus the importId, so "e1" names the
        // item.
        String path = CalDavStandIn.calendarPath(ME) + "e1";

        new EventsHelper(activity).insertEvent(event, true, false, null);
        // The upload runs asynchronously, so the test waits until the item appears.
        waitFor(() -> serverEvents().containsKey(path));
        assertTrue(serverEvents().get(path).contains("SUMMARY:Lunch\r\n"));
        // A reminder of 15 minutes is written as a negative trigger of 15 minutes, with each line
        // ending in CRLF.
        assertTrue(serverEvents().get(path).contains("TRIGGER:-PT15M\r\n"));

        event.title = "Lunch moved";
        new EventsHelper(activity).updateEvent(event, true, null);
        waitFor(() -> serverEvents().get(path).contains("SUMMARY:Lunch moved\r\n"));
        // The local row is read by event.id, which the insert must have filled in, and it carries
        // the new title.
        assertEquals("Lunch moved", EventsDatabase.getInstance(context).EventsDao().getEventWithId(event.id).title);

        new EventsHelper(activity).deleteEvent(event.id, true);
        waitFor(() -> !serverEvents().containsKey(path));
        assertNull(EventsDatabase.getInstance(context).EventsDao().getEventWithId(event.id));
    }

    @Test
    public void oneEventIsFetchedFromTheServerByItsId() throws Exception {
        discovered();
        // In Java source the location holds a backslash before the comma, as iCalendar escapes
        // commas, and the parsed location should come out without it.
        serverEvents().put(CalDavStandIn.calendarPath(ME) + "a1", ics("a1", "Planning", "LOCATION:Room 1\\, east\r\n"));

        Event event = CalDAVHelper.Companion.getCalDAVCalendarbyId("a1", context);

        assertEquals("a1", event.importId);
        assertEquals("Room 1, east", event.location);
        // An empty id gives no event.
        assertNull(CalDAVHelper.Companion.getCalDAVCalendarbyId("", context));
    }
}
