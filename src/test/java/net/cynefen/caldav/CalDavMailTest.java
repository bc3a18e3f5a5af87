/*
 * Covers the mails that CalDAVHelper sends for meeting invitations, going through the GreenMail
 * SMTP server that CalDavTestBase starts. meeting() builds a REQUEST event organized by ME with
 * BOB as the one attendee. The tests check an invitation on insert (its subject, recipient,
 * User-Agent header, multipart/alternative layout with the calendar part third, and the server
 * copy), an answer addressed to the organizer, and a toast when SMTP is down.
 */
package net.cynefen.caldav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import jakarta.mail.BodyPart;
import jakarta.mail.Message;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import net.cynefen.caldav.entity.Event;
import net.cynefen.caldav.helpers.CalDAVHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class CalDavMailTest extends CalDavTestBase {

    private Event meeting() {
        Event event = new Event(null);
        event.importId = "m1";
        event.title = "Planning";
        event.description = "Agenda";
        event.startTS = 1800000000L;
        event.endTS = 1800003600L;
        event.method = "REQUEST";
        event.organizer = "ORGANIZER;ROLE=CHAIR:MAILTO:" + ME;
        // Organizer and attendees are raw iCalendar property lines; the attendee text ends in CRLF
        // and the organizer text does not.
        event.attendees = "ATTENDEE;CN=Bob;ROLE=REQ-PARTICIPANT;PARTSTAT=NEEDS-ACTION;RSVP=TRUE:MAILTO:" + BOB + "\r\n";
        return event;
    }

    @Test
    public void aNewEventWithAttendeesMailsThemAnInvitation() throws Exception {
        discovered();
        Activity activity = activity();

        // The true flag is what these assertions expect to trigger the invitation mail.
        new CalDAVHelper(activity).insertCalDAVEvent(meeting(), true);

        // Waits up to 5000 ms for exactly one received message.
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        // The subject is a fixed prefix followed by the event title.
        assertEquals("会议邀请 : Planning", mail.getSubject());
        assertEquals(BOB, ((InternetAddress) mail.getRecipients(Message.RecipientType.TO)[0]).getAddress());
        assertEquals("VMAIL", mail.getHeader("User-Agent")[0]);
        MimeMultipart parts = (MimeMultipart) mail.getContent();
        assertTrue(parts.getContentType().startsWith("multipart/alternative"));
        // The calendar sits at index 2, the third body part of the alternative.
        BodyPart calendar = parts.getBodyPart(2);
        assertTrue(calendar.getContentType(), calendar.getContentType().toLowerCase().contains("text/calendar"));
        assertTrue(calendar.getContentType(), calendar.getContentType().contains("method=REQUEST"));
        // The calendar part's UID comes from the event's importId "m1".
        assertTrue(new String(calendar.getInputStream().readAllBytes(), "UTF-8").contains("UID:m1\r\n"));
        // The insert also stores the event on the CalDAV server.
        waitFor(() -> serverEvents().size() == 1);
    }

    @Test
    public void anAnswerGoesToTheOrganizer() throws Exception {
        Event event = meeting();
        // With BOB as organizer, an answer from ME is expected to go to BOB.
        event.organizer = "ORGANIZER;ROLE=CHAIR:MAILTO:" + BOB;

        // Answer code 2 selects the reply whose subject the next assertion expects.
        CalDAVHelper.Companion.sendCalMail(account, event, 2, activity());

        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        assertEquals("会议邀请回复（接受） : Planning", mail.getSubject());
        assertEquals(BOB, ((InternetAddress) mail.getRecipients(Message.RecipientType.TO)[0]).getAddress());
    }

    @Test
    public void aMailTheServerDoesNotTakeIsToldWithAToast() throws Exception {
        // SMTP is stopped before sending, so the mail cannot be delivered.
        greenMail.stop();

        CalDAVHelper.Companion.sendCalMail(account, meeting(), 1, activity());
        // The toast is posted to the main looper, so it is run before the check.
        ShadowLooper.idleMainLooper();

        assertEquals("发送邮件失败", ShadowToast.getTextOfLatestToast());
    }
}
