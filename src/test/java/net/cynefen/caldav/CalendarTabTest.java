package net.cynefen.caldav;

import static net.cynefen.ecloud.ui.fragment.HomeFragmentTest.openTab;
import static net.cynefen.ecloud.ui.fragment.HomeFragmentTest.signedIn;
import static net.cynefen.ui.SignInDriver.EMAIL;
import static net.cynefen.ui.SignInDriver.PASSWORD;
import static net.cynefen.ui.SignInDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.icegreen.greenmail.util.GreenMailUtil;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.mail.ui.activity.MailDetailActivity;
import net.cynefen.caldav.network.ProtocolCalDAV;
import net.cynefen.caldav.ui.activity.EventActivity;
import net.cynefen.lcaldav.R;
import net.cynefen.stubs.server.CalDavStandIn;
import net.cynefen.ui.SignInDriver;
import net.cynefen.ui.activity.MainActivity;
import net.cynefen.ui.activity.MainTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The calendar from the README's start: the web sign-in (after which the account's password is the
 * sign-in token), then the calendar tab, with the CalDAV stand-in holding one event under its UID
 * and one under another file name.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTabTest {

    /**
     * LUNCH is stored under a file name that differs from its UID lunch-uid-31, while PLANNING
     * serves as both file name and UID, so a write-back is checked against the resource it came
     * from.
     */
    private static final String LUNCH = "lunch-2.ics";
    private static final String PLANNING = "planning-7f3a";

    private SignInDriver driver;
    private Map<String, String> server;
    private String calendar;

    @Before
    public void start() throws Exception {
        // The singleton lives in a private static field that outlives a single test, so an open
        // Room database is closed before the field is cleared.
        Field database = Class.forName("net.cynefen.caldav.databases.EventsDatabase").getDeclaredField("sInstance");
        database.setAccessible(true);
        if (database.get(null) != null) {
            ((androidx.room.RoomDatabase) database.get(null)).close();
        }
        database.set(null, null);
        // Drops any calendar base path kept from an earlier test.
        ProtocolCalDAV.getInstance().setBaseCalDavPath(null);
        driver = new SignInDriver().start();
        server = CalDavStandIn.store(driver.data);
        calendar = CalDavStandIn.calendarPath(EMAIL);
        // Planning starts a day before Lunch, and the tests expect it as row 0 and Lunch as row 1.
        server.put(calendar + PLANNING, ics(PLANNING, "Planning", "20261221T09", ""));
        server.put(calendar + LUNCH, ics("lunch-uid-31", "Lunch", "20261222T12", ""));
    }

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void afterTheWebSignInTheCalendarTabListsTheServersEvents() throws Exception {
        MainActivity main = signedIn(driver);
        // Only checks that the stored password is no longer the one typed into the web sign-in.
        assertNotEquals(PASSWORD, AccountManager.getInstance(main).getDefaultAccount().getPassword());

        ListView list = calendarList(main);

        assertEquals("Planning", title(list, 0));
        assertEquals("Lunch", title(list, 1));
    }

    @Test
    public void anEventFiledUnderAnotherNameOpensEditsAndDeletesOnTheServer() throws Exception {
        MainActivity main = signedIn(driver);
        ListView list = calendarList(main);
        // The server copy changes after the list has synced, so the editor can show the new title
        // only if opening the event fetches the server's copy.
        server.put(calendar + LUNCH, ics("lunch-uid-31", "Lunch at noon", "20261222T12", ""));

        EventActivity lunch = open(main, list, 1);
        EditText title = lunch.findViewById(R.id.event_title);
        assertEquals("Lunch at noon", title.getText().toString());
        title.setText("Lunch with Bob");
        lunch.findViewById(R.id.add_event_sure).performClick();
        // The edit has to land under the LUNCH file name; the size check below shows no second
        // resource was created under the UID.
        waitFor(() -> server.get(calendar + LUNCH).contains("SUMMARY:Lunch with Bob\r\n"));
        assertTrue(server.get(calendar + LUNCH).contains("UID:lunch-uid-31\r\n"));
        assertEquals(2, server.size());

        EventActivity again = open(main, list, 1);
        again.findViewById(R.id.add_event_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !server.containsKey(calendar + LUNCH));
        assertEquals(1, server.size());
    }

    @Test
    public void anEventDeletedOnTheServerLeavesTheListAtTheNextSync() throws Exception {
        calendarList(signedIn(driver));
        // Removed after the first sync, so the local database still holds Planning when the second
        // activity syncs again.
        server.remove(calendar + PLANNING);

        // A fresh MainActivity syncs again, and the list has to shrink to the single remaining
        // event.
        ListView list = calendarList(Robolectric.buildActivity(MainActivity.class).setup().get(), 1);

        assertEquals("Lunch", title(list, 0));
    }

    /**
     * Opened from the mail side: the mail tab's mail, then its .ics attachment's row in the detail.
     */
    @Test
    public void anInvitationsIcsAttachmentShowsItsEventToAnswer() throws Exception {
        // The invitation names Bob as organizer and the signed-in user as an attendee who still
        // has to answer.
        String invitation = ics("review-uid-5", "Design review", "20261223T14",
                "ORGANIZER;CN=Bob:MAILTO:bob@" + SignInDriver.BUILT_IN_DOMAIN + "\r\n"
                        + "ATTENDEE;CN=Ada;PARTSTAT=NEEDS-ACTION;RSVP=TRUE:MAILTO:" + EMAIL + "\r\n");
        // Delivered over GreenMail's SMTP with the iCalendar text as a text/calendar attachment
        // named invite.ics.
        GreenMailUtil.sendAttachmentEmail(EMAIL, "bob@" + SignInDriver.BUILT_IN_DOMAIN, "Invitation: Design review",
                "Please come", invitation.getBytes(StandardCharsets.UTF_8), "text/calendar", "invite.ics", "invitation",
                driver.greenMail.getSmtp().getServerSetup());
        MainActivity main = signedIn(driver);
        // Waits for the calendar's first sync before switching to the mail tab.
        calendarList(main);
        openTab(main, MainTab.MAIL);
        // The mail list is reached through its fragment's tag and waited on until its first row is
        // bound.
        RecyclerView mails = main.getSupportFragmentManager().findFragmentByTag("a").requireView()
                .findViewById(net.cynefen.ares.mail.R.id.mail_list_recycler_view);
        waitFor(() -> mails.findViewHolderForAdapterPosition(0) != null);
        mails.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The detail screen is built from the intent the mail row started on the main activity.
        MailDetailActivity detail = Robolectric.buildActivity(MailDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewGroup attachments = detail.findViewById(net.cynefen.ares.mail.R.id.ll_mail_attachments);
        waitFor(() -> attachments.getChildCount() == 1);
        attachments.getChildAt(0).performClick();

        Intent shown = startedEventActivity();
        // The started editor receives the attachment as a file whose path ends in its name.
        assertTrue(shown.getStringExtra("file").endsWith("invite.ics"));
        EventActivity event = Robolectric.buildActivity(EventActivity.class, shown).setup().get();
        waitFor(() -> "Design review".equals(((TextView) event.findViewById(R.id.event_title)).getText().toString()));
        assertEquals(View.VISIBLE, event.findViewById(R.id.event_type_btn).getVisibility());
        event.findViewById(R.id.event_type_sure).performClick();
        // Accepting files the event on the server under its UID.
        waitFor(() -> server.containsKey(calendar + "review-uid-5"));
        // Folded continuation lines are joined first, since the long ATTENDEE line may be split.
        assertTrue(server.get(calendar + "review-uid-5").replace("\r\n ", "")
                .contains("PARTSTAT=ACCEPTED;RSVP=TRUE:MAILTO:" + EMAIL + "\r\n"));
    }

    /**
     * An event of an hour from the given day and hour (UTC, e.g. "20261221T09").
     */
    private static String ics(String uid, String title, String hour, String extraLines) {
        // Lines end in CRLF and extraLines must supply its own; for hour T09 the text gets DTSTART
        // T090000Z and DTEND T095900Z, the same hour at 59 minutes.
        return "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nMETHOD:REQUEST\r\nBEGIN:VEVENT\r\nUID:" + uid + "\r\nDTSTART:" + hour
                + "0000Z\r\nDTEND:" + hour + "5900Z\r\nSUMMARY:" + title + "\r\n" + extraLines + "END:VEVENT\r\nEND:VCALENDAR\r\n";
    }

    /**
     * The calendar tab's list once it shows the server's events.
     */
    private static ListView calendarList(MainActivity main, int count) throws Exception {
        openTab(main, MainTab.CALDAV);
        ListView list = main.getSupportFragmentManager().findFragmentByTag("l").requireView().findViewById(R.id.caldav_events);
        // The sync runs asynchronously, so this waits until the adapter holds the expected number
        // of rows.
        waitFor(() -> list.getAdapter().getCount() == count);
        return list;
    }

    private static ListView calendarList(MainActivity main) throws Exception {
        return calendarList(main, 2);
    }

    private static String title(ListView list, int position) {
        String row = String.valueOf(list.getAdapter().getItem(position));
        // Keeps what follows the last double space, so a row ending in two spaces and Lunch gives
        // Lunch; a row without a double space loses only its first character (index -1 plus 2).
        return row.substring(row.lastIndexOf("  ") + 2);
    }

    /**
     * Taps the row and shows the editor it starts, once it has loaded the event.
     */
    private static EventActivity open(MainActivity main, ListView list, int position) throws Exception {
        list.performItemClick(null, position, 0);
        Intent intent = startedEventActivity();
        EventActivity activity = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        String editing = activity.getString(R.string.edit_event);
        // The header switches to the edit-event string once the event has loaded, and only then
        // are fields read or buttons tapped.
        waitFor(() -> editing.equals(((TextView) activity.findViewById(R.id.add_event_title)).getText().toString()));
        return activity;
    }

    /**
     * The next EventActivity started, once the main looper has run the start.
     */
    private static Intent startedEventActivity() throws Exception {
        // A one-element array lets the lambda hand the found intent back out.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Drains the application's queue of started activities, skipping any intent that is
            // not for EventActivity, and stops at the first match so later intents stay queued.
            while (started[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && EventActivity.class.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        return started[0];
    }
}
