/*
 * Runs CaldavDownlaod.run against the CalDAV server, whose discovery sets ProtocolCalDAV's base
 * path. The server's items are parsed into EventsDatabase, an event type is made for the account,
 * and an ALL_DATA broadcast carrying "loading" is sent. A second test checks that an item the sync
 * cannot use leaves its local copy in place while other items sync. A third checks that a wrong
 * password leaves the path unset and shows a toast that mentions 401.
 */
package net.cynefen.caldav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayInputStream;

import net.cynefen.ares.account.AccountManager;
import net.cynefen.caldav.databases.EventsDatabase;
import net.cynefen.caldav.entity.Event;
import net.cynefen.caldav.helpers.CaldavDownlaod;
import net.cynefen.caldav.helpers.IcsImporter;
import net.cynefen.caldav.interfaces.EventsDao;
import net.cynefen.caldav.network.ProtocolCalDAV;
import net.cynefen.stubs.server.CalDavStandIn;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CalDavSyncTest extends CalDavTestBase {

    @Test
    public void discoveryFindsTheCalendarAndTheFirstSyncFillsTheLocalDatabase() throws Exception {
        String calendar = CalDavStandIn.calendarPath(ME);
        // Bob organizes the event and ME is a NEEDS-ACTION attendee; the test expects method
        // REQUEST and the attendee line kept.
        serverEvents().put(calendar + "a1", ics("a1", "Planning",
                "ORGANIZER;ROLE=CHAIR:MAILTO:bob@localhost\r\nATTENDEE;CN=me;PARTSTAT=NEEDS-ACTION;RSVP=TRUE:MAILTO:me@localhost\r\n"));
        // A weekly rule on Monday and Wednesday, limited to 5 occurrences.
        serverEvents().put(calendar + "b2", ics("b2", "Review", "RRULE:FREQ=WEEKLY;INTERVAL=1;BYDAY=MO,WE;COUNT=5\r\n"));

        new CaldavDownlaod(context).run();

        assertEquals(calendarUrl(), ProtocolCalDAV.getInstance().getBaseCalDavPath());
        EventsDao events = EventsDatabase.getInstance(context).EventsDao();
        // The sync fills the database in the background, so the test polls until both rows exist.
        waitFor(() -> events.getAllEvents().size() == 2);
        Event planning = events.getEventWithImportId("a1");
        assertEquals("Planning", planning.title);
        // startTS is stored in seconds, so the expected instant's millis are divided by 1000.
        assertEquals(new DateTime(2026, 12, 20, 9, 0, DateTimeZone.UTC).getMillis() / 1000, planning.startTS);
        // ics() sets DTEND one hour after DTSTART, hence 3600 seconds.
        assertEquals(3600, planning.endTS - planning.startTS);
        assertEquals("REQUEST", planning.method);
        // source holds the account's address.
        assertEquals(ME, planning.source);
        assertTrue(planning.attendees.contains("PARTSTAT=NEEDS-ACTION;RSVP=TRUE:MAILTO:me@localhost\r\n"));
        Event review = events.getEventWithImportId("b2");
        // 604800 is 7 × 86400, one week in seconds, for FREQ=WEEKLY with INTERVAL=1.
        assertEquals(604800, review.repeatInterval);
        // The two weekdays MO and WE are expected as the bit set 1|4, which is 5.
        assertEquals(1 | 4, review.repeatRule);
        // COUNT=5 is expected to be stored as -5.
        assertEquals(-5, review.repeatLimit);

        waitFor(() -> EventsDatabase.getInstance(context).EventTypesDao().getEventTypes().size() == 1);
        // The calendar's event type is tied to the account by its id.
        assertEquals(account.getId(), EventsDatabase.getInstance(context).EventTypesDao().getEventTypes().get(0).caldavCalendarId);
        waitFor(() -> {
            boolean announced = false;
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                // The flag is OR-ed over every broadcast sent so far, so one matching intent
                // anywhere suffices.
                announced |= "ALL_DATA".equals(intent.getAction()) && "loading".equals(intent.getStringExtra("VALUE"));
            }
            return announced;
        });
    }

    @Test
    public void anItemThatCannotBeReadKeepsItsLocalCopyAndTheOthersAreSynced() throws Exception {
        String calendar = CalDavStandIn.calendarPath(ME);
        // A local copy of a1 is imported first, under the same importId the server item will use.
        new IcsImporter(context).importStringEvents(new ByteArrayInputStream(ics("a1", "Planning", "").getBytes("UTF-8")), account.getId(), "a1");
        // The server copy of a1 gets a DTSTART with a TZID parameter and local time; the test
        // expects a1 to keep its local copy while b2 still syncs.
        serverEvents().put(calendar + "a1", ics("a1", "Planning", "").replace("DTSTART:20261220T090000Z", "DTSTART;TZID=China Standard Time:20261220T170000"));
        serverEvents().put(calendar + "b2", ics("b2", "Review", ""));

        new CaldavDownlaod(context).run();

        // Any ALL_DATA broadcast is taken as the end of the sync.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(intent -> "ALL_DATA".equals(intent.getAction())));
        EventsDao events = EventsDatabase.getInstance(context).EventsDao();
        assertEquals("Review", events.getEventWithImportId("b2").title);
        assertEquals("Planning", events.getEventWithImportId("a1").title);
    }

    @Test
    public void aRefusedLoginIsShownAndLeavesTheCalendarUnset() throws Exception {
        account.setPassword("wrong");
        // The account is added again so the stored copy carries the wrong password.
        AccountManager.getInstance(context).addAccount(account);

        new CaldavDownlaod(context).run();
        // The toast is posted to the main looper, so the looper is run before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ProtocolCalDAV.getInstance().getBaseCalDavPath());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("401"));
    }
}
