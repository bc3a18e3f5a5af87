/*
 * Drives the compose screen end to end under Robolectric, checking what the recipient rows show
 * and what GreenMail finally delivers. Each test signs in through the driver, seeds GreenMail
 * mailboxes or the driver's address book, and walks from a mail detail, contact info or cloud
 * contact screen into MailComposeActivity. Robolectric only records started activities, so every
 * click that starts one is followed by building that activity from the recorded intent before the
 * next click. The helpers openFirstMail, compose and openColleagues poll with waitFor until
 * background loading has shown the expected view. The helpers mails and text read delivered
 * messages back out of GreenMail, and every test shares the driver created in start and stopped in
 * stop.
 */
package net.cynefen.ares.mail.ui;

import static net.cynefen.ecloud.ui.fragment.HomeFragmentTest.openTab;
import static net.cynefen.ecloud.ui.fragment.HomeFragmentTest.signedIn;
import static net.cynefen.ui.SignInDriver.EMAIL;
import static net.cynefen.ui.SignInDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.net.eyou.contactdata.cloudcontact.ui.CloudContactActivity;

import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.activity.MailComposeActivity;
import net.cynefen.ares.mail.ui.activity.MailDetailActivity;
import net.cynefen.ares.mail.ui.activity.UserInfoActivity;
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

/**
 * The compose screen, opened from the contact info screen, the cloud address book and the mail
 * detail after a sign-in through the stand-in server, sending through GreenMail.
 */
@RunWith(RobolectricTestRunner.class)
public class MailComposeActivityTest {
    /**
     * Both addresses are seeded as cloud contacts, and BOB also sends the first test's mail, so
     * GreenMail only holds mailboxes for them once something is delivered.
     */
    private static final String BOB = "bob@sinolab.com";
    private static final String ZOE = "zoe@sinolab.com";

    /**
     * Recreated for each test, so server state, accounts and address books never carry over
     * between tests.
     */
    private SignInDriver driver;

    @Before
    public void start() throws Exception {
        driver = new SignInDriver().start();
        // Each vCard uses CRLF line ends; Zoe's has a structured N name, which the list shows as
        // "Zuse Zoe" and compose as "ZuseZoe", while Bob's has only FN.
        Map<String, String> colleagues = new LinkedHashMap<>();
        colleagues.put("zoe.vcf", "BEGIN:VCARD\r\nVERSION:3.0\r\nUID:zoe-1\r\nN:Zuse;Zoe;;;\r\nFN:Zoe Zuse\r\n"
                + "EMAIL;TYPE=work:" + ZOE + "\r\nEND:VCARD\r\n");
        colleagues.put("bob.vcf", "BEGIN:VCARD\r\nVERSION:3.0\r\nUID:bob-1\r\nFN:Bob Babbage\r\nEMAIL:" + BOB + "\r\nEND:VCARD\r\n");
        // Stored under the signed-in user's address books as the "colleagues" folder, which
        // openColleagues opens by tapping the only group row.
        driver.data.user(EMAIL).addressBooks.put("colleagues", colleagues);
    }

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void aMailFromTheSendersContactInfoReachesBothRecipientsAndIsFiledInSent() throws Exception {
        // The argument order is recipient first, so EMAIL receives a mail whose sender is BOB; the
        // contact info screen is reached from that sender.
        GreenMailUtil.sendTextEmail(EMAIL, BOB, "Hello", "Hi", driver.greenMail.getSmtp().getServerSetup());
        GreenMailUser me = driver.greenMail.getUserManager().getUser(EMAIL);
        // Sent and Drafts are created on the server before sign-in, and Drafts gets one stored
        // draft, so the end of the test can prove that sending added nothing to Drafts.
        driver.greenMail.getManagers().getImapHostManager().createMailbox(me, "Sent");
        driver.greenMail.getManagers().getImapHostManager().createMailbox(me, "Drafts")
                .store(GreenMailUtil.createTextEmail(BOB, EMAIL, "A draft", "", driver.greenMail.getSmtp().getServerSetup()));
        MainActivity main = signedIn(driver);
        MailDetailActivity detail = openFirstMail(main, "Hi");
        detail.findViewById(R.id.tv_mail_from).performClick();
        // The sender tap started UserInfoActivity; it is built from the intent the detail
        // recorded, and its mail action starts compose in the same way.
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        info.findViewById(R.id.bottom_action_mailuser_ll).performClick();
        MailComposeActivity compose = Robolectric.buildActivity(MailComposeActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        assertEquals(Collections.singletonList("bob <" + BOB + ">"), row(compose, R.id.compose_to_list));

        // the second recipient from the cloud address book, opened with the row's address ticked
        compose.findViewById(R.id.compose_to_add).performClick();
        // The pick intent is kept because receiveResult must be given the same intent for compose
        // to match the result to its request.
        Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
        CloudContactActivity book;
        // The activity is built under the lock on driver.data, as the contacts-list click in the
        // second test is.
        synchronized (driver.data) {
            book = Robolectric.buildActivity(CloudContactActivity.class, pick).setup().get();
        }
        RecyclerView list = openColleagues(book);
        // Bob's row at position 0 starts ticked because the compose To row already holds BOB.
        assertTrue(checkBox(list, 0).isChecked());
        // Ticks Zoe, then unticks Bob, so the later reopen can show that both changes were kept.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // the folder left and opened again shows the ticks as they were left
        ViewGroup crumbs = book.findViewById(com.net.eyou.contactdata.R.id.cloud_breadcrumbs_view);
        ((ViewGroup) crumbs.getChildAt(0)).getChildAt(0).performClick();
        // The same RecyclerView is reused for the group and contact lists, so list stays valid
        // after the breadcrumb went back.
        openColleagues(book);
        assertFalse(checkBox(list, 0).isChecked());
        assertTrue(checkBox(list, 1).isChecked());
        // Bob is ticked again, so the result carries both contacts, and compose adds only Zoe
        // after its existing Bob chip.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        book.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(book.isFinishing());
        // Hands the picker's result code and intent to compose by hand, because Robolectric does
        // not deliver results between activities by itself.
        shadowOf(compose).receiveResult(pick, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        assertEquals(Arrays.asList("bob <" + BOB + ">", "ZuseZoe <" + ZOE + ">"), row(compose, R.id.compose_to_list));

        ((TextView) compose.findViewById(R.id.compose_subject)).setText("Plans");
        ((TextView) compose.findViewById(R.id.compose_body)).setText("Shall we meet on Monday?");
        // Compose finishes as soon as send is tapped; delivery runs in the background, so the
        // following checks poll.
        compose.findViewById(R.id.compose_send).performClick();
        assertTrue(compose.isFinishing());

        // Each recipient gets exactly one mail; mails returns an empty list until GreenMail has
        // created the recipient's account.
        waitFor(() -> mails(BOB, "INBOX").size() == 1 && mails(ZOE, "INBOX").size() == 1);
        assertEquals("Plans", mails(ZOE, "INBOX").get(0).getSubject());
        assertTrue(text(mails(BOB, "INBOX").get(0)).contains("Shall we meet on Monday?"));
        MailManager manager = MailManager.getInstance(main);
        MailAccount account = manager.getAccount(AccountManager.getInstance(main).getDefaultAccount());
        // Waits for the app's local Sent folder, loaded 20 at most, to hold the mail before the
        // tab is switched to it.
        waitFor(() -> !manager.loadMails(account, manager.getDefaultFolder(account, MailFolder.Type.SENT), 20).isEmpty());
        // the mail tab's Drafts holds only the draft; its Sent the mail, which goes up to the server's Sent
        View tab = main.getSupportFragmentManager().findFragmentByTag("a").getView();
        RecyclerView mails = tab.findViewById(R.id.mail_list_recycler_view);
        MailListFragmentTest.choose(tab, main.getString(R.string.mc_draft_folder_name));
        waitFor(() -> "A draft".equals(subject(mails, 0)));
        // Exactly one row in Drafts shows the sent mail was not also saved as a draft.
        assertEquals(1, mails.getAdapter().getItemCount());
        MailListFragmentTest.choose(tab, main.getString(R.string.mc_sent_folder_name));
        // The tab lists the mail in Sent before the server copy arrives, so both conditions are
        // polled together.
        waitFor(() -> "Plans".equals(subject(mails, 0)) && mails(EMAIL, "Sent").size() == 1);
        assertEquals("Plans", mails(EMAIL, "Sent").get(0).getSubject());
        assertEquals("A draft", mails(EMAIL, "Drafts").get(0).getSubject());
        assertEquals(1, mails(EMAIL, "Drafts").size());
    }

    @Test
    public void writingToACloudContactOpensComposeWithThem() throws Exception {
        MainActivity main = signedIn(driver);
        openTab(main, MainTab.CONTACT);
        synchronized (driver.data) {
            ((ListView) main.findViewById(R.id.contacts_list)).performItemClick(null, 0, 0);
        }
        RecyclerView list = openColleagues(main);
        // Position 1 is Zoe once openColleagues has returned; her row's write button starts
        // compose.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(com.net.eyou.contactdata.R.id.cloud_contact_write).performClick();

        // The write button starts compose through the application rather than the main activity,
        // so the intent is read from the application's shadow.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MailComposeActivity.class.getName(), started.getComponent().getClassName());
        MailComposeActivity compose = Robolectric.buildActivity(MailComposeActivity.class, started).setup().get();
        assertEquals(Collections.singletonList("ZuseZoe <" + ZOE + ">"), row(compose, R.id.compose_to_list));
    }

    @Test
    public void aReceivedMailIsRepliedToRepliedToAllAndForwardedAndAFailedReplyIsShown() throws Exception {
        // The message is built by hand so that it carries a display name and a Cc recipient, which
        // the reply and reply-all checks depend on.
        MimeMessage offsite = new MimeMessage(GreenMailUtil.getSession(driver.greenMail.getSmtp().getServerSetup()));
        offsite.setFrom(new InternetAddress(BOB, "Bob Builder"));
        offsite.setRecipients(Message.RecipientType.TO, EMAIL);
        offsite.setRecipients(Message.RecipientType.CC, "carl@sinolab.com");
        offsite.setSubject("Offsite");
        offsite.setText("Friday at ten");
        GreenMailUtil.sendMimeMessage(offsite);
        MainActivity main = signedIn(driver);
        MailDetailActivity detail = openFirstMail(main, "Friday at ten");

        MailComposeActivity reply = compose(detail, R.id.reply_mail_btn);
        // Reply addresses only the sender, keeps the display name and prefixes the subject with
        // "Re: ".
        assertEquals(Collections.singletonList("Bob Builder <" + BOB + ">"), row(reply, R.id.compose_to_list));
        assertEquals("Re: Offsite", ((TextView) reply.findViewById(R.id.compose_subject)).getText().toString());
        ((TextView) reply.findViewById(R.id.compose_body)).setText("I will be there");
        reply.findViewById(R.id.compose_send).performClick();
        waitFor(() -> mails(BOB, "INBOX").size() == 1);
        assertEquals("Re: Offsite", mails(BOB, "INBOX").get(0).getSubject());
        String replied = text(mails(BOB, "INBOX").get(0));
        // The typed text comes first and the original body is quoted after it.
        assertTrue(replied, replied.startsWith("I will be there") && replied.contains("Friday at ten"));

        MailComposeActivity replyAll = compose(detail, R.id.reply_all_mail_btn);
        // Reply-all puts the sender in To, moves the other recipient to Cc and leaves out the
        // user's own address.
        assertEquals(Collections.singletonList("Bob Builder <" + BOB + ">"), row(replyAll, R.id.compose_to_list));
        List<String> cc = row(replyAll, R.id.compose_cc_list);
        assertTrue(cc.toString(), cc.size() == 1 && cc.get(0).endsWith("<carl@sinolab.com>"));
        replyAll.findViewById(R.id.compose_send).performClick();
        // The Cc address has the original plus the reply-all, and BOB has the reply plus the
        // reply-all, so both counts reach 2.
        waitFor(() -> mails("carl@sinolab.com", "INBOX").size() == 2 && mails(BOB, "INBOX").size() == 2);

        MailComposeActivity forward = compose(detail, R.id.forward_mail_btn);
        assertEquals(Collections.emptyList(), row(forward, R.id.compose_to_list));
        ((TextView) forward.findViewById(R.id.compose_to_input)).setText("dave@sinolab.com");
        forward.findViewById(R.id.compose_send).performClick();
        waitFor(() -> mails("dave@sinolab.com", "INBOX").size() == 1);
        assertEquals("Fwd: Offsite", mails("dave@sinolab.com", "INBOX").get(0).getSubject());
        assertTrue(text(mails("dave@sinolab.com", "INBOX").get(0)).contains("Friday at ten"));

        // a reply that can't be sent shows the detail's send-error hint
        driver.greenMail.getSmtp().stopService();
        compose(detail, R.id.reply_mail_btn).findViewById(R.id.compose_send).performClick();
        waitFor(() -> detail.findViewById(R.id.send_mail_error_hint_rl).getVisibility() == View.VISIBLE);
    }

    /** The mail tab's first mail opened in the detail, once its body shows. */
    private static MailDetailActivity openFirstMail(MainActivity main, String body) throws Exception {
        // The list belongs to the mail tab, tagged "a", which shows the inbox after sign-in.
        RecyclerView mails = main.getSupportFragmentManager().findFragmentByTag("a").getView().findViewById(R.id.mail_list_recycler_view);
        waitFor(() -> mails.findViewHolderForAdapterPosition(0) != null);
        mails.findViewHolderForAdapterPosition(0).itemView.performClick();
        MailDetailActivity detail = Robolectric.buildActivity(MailDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView text = detail.findViewById(R.id.tv_mail_body);
        // The body is trimmed, because the shown text can carry surrounding whitespace.
        waitFor(() -> body.equals(text.getText().toString().trim()));
        return detail;
    }

    /** Compose as the detail's button opens it, once the quoted mail shows under the body. */
    private static MailComposeActivity compose(MailDetailActivity detail, int button) throws Exception {
        detail.findViewById(button).performClick();
        // The quote is matched against the third test's mail body, so this helper only fits that
        // mail.
        MailComposeActivity compose = Robolectric.buildActivity(MailComposeActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        TextView quote = compose.findViewById(R.id.compose_quote);
        waitFor(() -> quote.getText().toString().contains("Friday at ten"));
        return compose;
    }

    /** The address book's "colleagues" folder, opened, with its two contacts listed. */
    private static RecyclerView openColleagues(Activity book) throws Exception {
        // The group list first shows the single "colleagues" folder; tapping it swaps the same
        // list to that folder's two contacts.
        RecyclerView list = book.findViewById(com.net.eyou.contactdata.R.id.cloud_group_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Waiting on Zoe's name at position 1 ensures both rows are bound before callers touch
        // positions 0 and 1.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null
                && "Zuse Zoe".equals(((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(com.net.eyou.contactdata.R.id.cloud_contact_name)).getText().toString()));
        return list;
    }

    private static CheckBox checkBox(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(com.net.eyou.contactdata.R.id.cb_user_select);
    }

    /** What a recipient row shows. */
    private static List<String> row(Activity compose, int id) {
        // Each child of the row is read as a TextView; a row with no chips gives an empty list, as
        // a forward's To row does.
        ViewGroup row = compose.findViewById(id);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            shown.add(((TextView) row.getChildAt(i)).getText().toString());
        }
        return shown;
    }

    /** The mails in that GreenMail folder of that address. */
    private List<MimeMessage> mails(String email, String folder) {
        // Exceptions become AssertionError so waitFor lambdas, which cannot throw checked
        // exceptions, can call this.
        try {
            GreenMailUser user = driver.greenMail.getUserManager().getUserByEmail(email);
            List<MimeMessage> messages = new ArrayList<>();
            // An address GreenMail has not yet created gives an empty list instead of failing, so
            // polling can start before delivery.
            if (user != null) {
                for (StoredMessage message : driver.greenMail.getManagers().getImapHostManager().getFolder(user, folder).getMessages()) {
                    messages.add(message.getMimeMessage());
                }
            }
            return messages;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Walks the MIME tree depth first and joins the text/plain parts in order; parts that are
     * neither text/plain nor multipart, such as attachments or HTML, add nothing.
     */
    private static String text(Part part) throws Exception {
        if (part.isMimeType("text/plain")) {
            return (String) part.getContent();
        }
        StringBuilder text = new StringBuilder();
        if (part.getContent() instanceof Multipart) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                text.append(text(multipart.getBodyPart(i)));
            }
        }
        return text.toString();
    }

    private static String subject(RecyclerView mails, int position) {
        RecyclerView.ViewHolder holder = mails.findViewHolderForAdapterPosition(position);
        // Gives null while the row is not laid out, so the equals checks in waitFor stay false
        // instead of throwing.
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.tv_mail_list_subject)).getText().toString();
    }
}
