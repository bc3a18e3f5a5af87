package net.cynefen.caldav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.net.eyou.contactdata.model.ContactInfoWrapper;

import jakarta.mail.Message;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.ArrayList;

import net.cynefen.caldav.databases.EventsDatabase;
import net.cynefen.caldav.entity.Attendee;
import net.cynefen.caldav.entity.Event;
import net.cynefen.caldav.interfaces.EventsDao;
import net.cynefen.caldav.ui.activity.EventActivity;
import net.cynefen.caldav.ui.activity.SerarchActivity;
import net.cynefen.lcaldav.R;
import net.cynefen.stubs.server.CalDavStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class EventActivityTest extends CalDavTestBase {

    private EventActivity open(Intent intent, int titleId) throws Exception {
        discovered();
        EventActivity activity = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        String title = activity.getString(titleId);
        // The header text is the signal that loading has finished for a new as well as a stored
        // event.
        waitFor(() -> title.equals(((TextView) activity.findViewById(R.id.add_event_title)).getText().toString()));
        return activity;
    }

    private EventActivity openNew() throws Exception {
        // The start timestamp is read in seconds; it falls on 08:00 UTC, and with the
        // hour-duration flag the new-meeting test expects DTSTART at 080000Z and DTEND one hour
        // later.
        return open(new Intent(context, EventActivity.class).putExtra("new_event_start_ts", 1800000000L)
                .putExtra("new_event_set_hour_duration", true), R.string.new_event);
    }

    /**
     * An event stored both locally and on the server, as a sync leaves it.
     */
    private Event stored(String importId, String title, String extraLines) throws Exception {
        String ics = ics(importId, title, extraLines);
        serverEvents().put(CalDavStandIn.calendarPath(ME) + importId, ics);
        // Imported under the account's id and the import id, so getEventWithImportId finds the row
        // just written.
        new net.cynefen.caldav.helpers.IcsImporter(context).importStringEvents(new java.io.ByteArrayInputStream(ics.getBytes("UTF-8")), account.getId(), importId);
        return EventsDatabase.getInstance(context).EventsDao().getEventWithImportId(importId);
    }

    private EventActivity openStored(Event event) throws Exception {
        return open(new Intent(context, EventActivity.class).putExtra("event_id", event.id), R.string.edit_event);
    }

    @Test
    public void aNewMeetingIsStoredUploadedAndMailedToItsAttendees() throws Exception {
        EventActivity activity = openNew();
        ((EditText) activity.findViewById(R.id.event_title)).setText("Planning");
        activity.findViewById(R.id.event_attendees_holderview).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(SerarchActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<Attendee> attendees = new ArrayList<>();
        attendees.add(new Attendee(ContactInfoWrapper.buildTempContact(BOB, "Bob")));
        // Hands back the picker's result by hand, with the attendee list under key 11111, the key
        // SerarchActivityTest reads from the picker.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("11111", attendees));

        activity.findViewById(R.id.add_event_sure).performClick();
        // Saving a meeting that has attendees opens a dialog, and its positive button goes on with
        // the save.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> greenMail.getReceivedMessages().length == 1);
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        // The subject is a fixed prefix followed by the event title.
        assertEquals("会议邀请 : Planning", mail.getSubject());
        assertEquals(BOB, ((InternetAddress) mail.getRecipients(Message.RecipientType.TO)[0]).getAddress());
        waitFor(() -> serverEvents().size() == 1);
        // Continuation lines are unfolded before matching, since ATTENDEE lines can be folded.
        String ics = serverEvents().values().iterator().next().replace("\r\n ", "");
        assertTrue(ics, ics.contains("ORGANIZER;ROLE=CHAIR:MAILTO:" + ME + "\r\n"));
        assertTrue(ics, ics.contains("ATTENDEE;CN=Bob;ROLE=REQ-PARTICIPANT;PARTSTAT=NEEDS-ACTION;RSVP=TRUE:MAILTO:" + BOB + "\r\n"));
        assertTrue(ics, ics.contains("DTSTART:20270115T080000Z\r\nDTEND:20270115T090000Z\r\n"));
        assertEquals("Planning", EventsDatabase.getInstance(context).EventsDao().getAllEvents().get(0).title);
        waitFor(activity::isFinishing);
    }

    @Test
    public void anOpenedEventTakesTheServerCopyAndAnEditGoesBack() throws Exception {
        Event event = stored("e1", "Old title", "");
        // The server copy is changed after the import, so the title checked below can only come
        // from fetching it when the screen opens.
        serverEvents().put(CalDavStandIn.calendarPath(ME) + "e1", ics("e1", "Server title", ""));

        EventActivity activity = openStored(event);

        EditText title = activity.findViewById(R.id.event_title);
        assertEquals("Server title", title.getText().toString());
        EventsDao events = EventsDatabase.getInstance(context).EventsDao();
        // Opening the event also writes the server's title back into the database row.
        waitFor(() -> "Server title".equals(events.getEventWithId(event.id).title));

        title.setText("Final title");
        activity.findViewById(R.id.add_event_sure).performClick();
        waitFor(() -> serverEvents().get(CalDavStandIn.calendarPath(ME) + "e1").contains("SUMMARY:Final title\r\n"));
        assertEquals("Final title", events.getEventWithId(event.id).title);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptingAnInvitationRewritesTheOwnAnswerOnTheServer() throws Exception {
        Event event = stored("i1", "Invitation", "ORGANIZER;ROLE=CHAIR:MAILTO:" + BOB + "\r\n"
                + "ATTENDEE;CN=Me;ROLE=REQ-PARTICIPANT;PARTSTAT=NEEDS-ACTION;RSVP=TRUE:MAILTO:" + ME + "\r\n");
        EventActivity activity = openStored(event);
        // The answer buttons show because the user is an attendee and Bob is the organizer.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.event_type_btn).getVisibility());

        activity.findViewById(R.id.event_type_sure).performClick();

        waitFor(() -> serverEvent("i1").contains("PARTSTAT=ACCEPTED;RSVP=TRUE:MAILTO:" + ME));
        // Answering switches the calendar method to REPLY and keeps the organizer line as it was.
        assertTrue(serverEvent("i1").contains("METHOD:REPLY\r\n"));
        assertTrue(serverEvent("i1").contains("ORGANIZER;ROLE=CHAIR:MAILTO:" + BOB + "\r\n"));
    }

    @Test
    public void answeringTheSameWayTwiceIsRefused() throws Exception {
        Event event = stored("i2", "Invitation", "ORGANIZER;ROLE=CHAIR:MAILTO:" + BOB + "\r\n"
                + "ATTENDEE;CN=Me;ROLE=REQ-PARTICIPANT;PARTSTAT=ACCEPTED;RSVP=TRUE:MAILTO:" + ME + "\r\n");
        EventActivity activity = openStored(event);

        activity.findViewById(R.id.event_type_sure).performClick();

        // The stored answer is already ACCEPTED, so accepting again only shows this toast and the
        // screen stays open.
        waitFor(() -> activity.getString(R.string.caldav_meetting_chosenow).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void decliningAgainKeepsTheOwnAnswer() throws Exception {
        Event event = stored("i3", "Invitation", "ORGANIZER;ROLE=CHAIR:MAILTO:" + BOB + "\r\n"
                + "ATTENDEE;CN=Me;ROLE=REQ-PARTICIPANT;PARTSTAT=DECLINED;RSVP=TRUE:MAILTO:" + ME + "\r\n");
        EventActivity activity = openStored(event);

        activity.findViewById(R.id.event_type_refuse).performClick();

        // Unlike accepting twice, a repeated decline still writes a REPLY, with the answer staying
        // DECLINED.
        waitFor(() -> serverEvent("i3").contains("METHOD:REPLY\r\n"));
        assertTrue(serverEvent("i3").contains("PARTSTAT=DECLINED;RSVP=TRUE:MAILTO:" + ME));
    }

    @Test
    public void savingAnInvitationKeepsItsOrganizer() throws Exception {
        Event event = stored("i4", "Invitation", "ORGANIZER;ROLE=CHAIR:MAILTO:" + BOB + "\r\n"
                + "ATTENDEE;CN=Me;ROLE=REQ-PARTICIPANT;PARTSTAT=ACCEPTED;RSVP=TRUE:MAILTO:" + ME + "\r\n");
        EventActivity activity = openStored(event);

        activity.findViewById(R.id.add_event_sure).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Takes the dialog's neutral choice; a LAST-MODIFIED line on the server marks that the
        // save went up.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        waitFor(() -> serverEvent("i4").contains("LAST-MODIFIED:"));
        assertTrue(serverEvent("i4").contains("ORGANIZER;ROLE=CHAIR:MAILTO:" + BOB + "\r\n"));
    }

    @Test
    public void aRecreatedScreenKeepsItsTimes() throws Exception {
        discovered();
        ActivityController<EventActivity> screen = Robolectric.buildActivity(EventActivity.class,
                new Intent(context, EventActivity.class).putExtra("new_event_start_ts", 1800000000L)).setup().recreate();
        View startDate = screen.get().findViewById(R.id.event_start_date);
        // After recreation the click listener is attached only once the screen has set itself up
        // again, so the tap waits for it.
        waitFor(startDate::hasOnClickListeners);

        startDate.performClick();
        // The date picker must still show the start timestamp's year after the activity has been
        // recreated.
        assertEquals(2027, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getYear());
    }

    @Test
    public void aDeletedEventLeavesTheServerAndTheDatabase() throws Exception {
        Event event = stored("d1", "Gone", "");
        EventActivity activity = openStored(event);

        activity.findViewById(R.id.add_event_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> !serverEvents().containsKey(CalDavStandIn.calendarPath(ME) + "d1"));
        assertNull(EventsDatabase.getInstance(context).EventsDao().getEventWithId(event.id));
    }

    @Test
    public void anEventWithoutTitleOrEndingBeforeItStartsIsNotSaved() throws Exception {
        EventActivity activity = openNew();

        activity.findViewById(R.id.add_event_sure).performClick();
        // The empty title is refused first, with its own toast.
        waitFor(() -> activity.getString(R.string.title_empty).equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) activity.findViewById(R.id.event_title)).setText("Backwards");
        activity.findViewById(R.id.event_end_date).performClick();
        DatePickerDialog endDate = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The end date is moved before the start, and the main looper is idled so the date-set
        // callback runs before saving.
        endDate.updateDate(2020, 0, 1);
        endDate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.add_event_sure).performClick();
        waitFor(() -> activity.getString(R.string.end_before_start).equals(ShadowToast.getTextOfLatestToast()));
        // Neither refused save wrote anything locally or to the server.
        assertTrue(EventsDatabase.getInstance(context).EventsDao().getAllEvents().isEmpty());
        assertTrue(serverEvents().isEmpty());
    }
}
