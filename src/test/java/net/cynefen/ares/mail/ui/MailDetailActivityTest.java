/*
 * Covers the mail detail screen after sign-in, with GreenMail holding one mail from BOB in the
 * user's inbox. The helpers listed and opened send that mail, create any extra server folders,
 * sign in and wait for the mail tab to list it, then optionally open the detail from its row.
 * Tests must call one of them first because they set main and mails, which inboxMail and the
 * assertions read. Each check ends on the server: assertShownAndRead waits for the SEEN flag, and
 * the move, star and delete tests poll GreenMail folders through serverFolder and serverSubjects.
 * Other ways in are covered too: the chat route, a notification intent, and an intent carrying
 * nothing.
 */
package net.cynefen.ares.mail.ui;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jakarta.mail.Flags;

import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.activity.MailDetailActivity;
import net.cynefen.ares.mail.ui.activity.SelectFolderActivity;
import net.cynefen.ares.mail.ui.activity.UserInfoActivity;
import net.cynefen.ares.mail.ui.fragment.FolderListFragment;
import net.cynefen.ui.SignInDriver;
import net.cynefen.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * The mail detail after a sign-in through the stand-in server, with GreenMail holding the user's
 * mail from Bob: opened from the mail tab, the chat's route or a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class MailDetailActivityTest {
    /**
     * Built on the driver's built-in domain, so the sender belongs to the same mail domain as the
     * signed-in user.
     */
    private static final String BOB = "bob@" + SignInDriver.BUILT_IN_DOMAIN;

    private SignInDriver driver;
    /**
     * Set by listed, so it stays null in a test that calls neither listed nor opened.
     */
    private MainActivity main;
    private RecyclerView mails;

    @Before
    public void start() throws Exception {
        driver = new SignInDriver().start();
    }

    @After
    public void stop() {
        driver.stop();
    }

    /** Signs in with the mail (and the extra server folders) in place, once the mail tab lists it. */
    private void listed(String subject, String text, byte[] attachment, String... folders) throws Exception {
        ServerSetup smtp = driver.greenMail.getSmtp().getServerSetup();
        if (attachment == null) {
            GreenMailUtil.sendTextEmail(EMAIL, BOB, subject, text, smtp);
        } else {
            GreenMailUtil.sendAttachmentEmail(EMAIL, BOB, subject, text, attachment, "text/plain", "report.txt", "report", smtp);
        }
        // Extra folders are created before sign-in so the app finds them when it first loads the
        // account.
        for (String folder : folders) {
            driver.greenMail.getManagers().getImapHostManager().createMailbox(driver.greenMail.getUserManager().getUser(EMAIL), folder);
        }
        main = signedIn(driver);
        mails = main.getSupportFragmentManager().findFragmentByTag("a").requireView().findViewById(R.id.mail_list_recycler_view);
        // Returns only once the first row is bound, so callers can tap position 0 at once.
        waitFor(() -> mails.findViewHolderForAdapterPosition(0) != null);
    }

    /** The detail that a tap on the mail's row in the mail tab opens, once it shows the mail. */
    private MailDetailActivity opened(String subject, String text, byte[] attachment, String... folders) throws Exception {
        listed(subject, text, attachment, folders);
        mails.findViewHolderForAdapterPosition(0).itemView.performClick();
        MailDetailActivity detail = Robolectric.buildActivity(MailDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Also waits for the mail to be marked read on the server, so every opened detail has
        // finished loading.
        assertShownAndRead(detail, subject, text);
        return detail;
    }

    /** The listed mail, as the app stored it. */
    private Mail inboxMail() throws Exception {
        // FolderListFragment.sInstance is static and filled in the background; the wait keeps
        // getFolderByType from running before the inbox folder is known.
        waitFor(() -> FolderListFragment.sInstance != null && FolderListFragment.sInstance.getFolderByType(MailFolder.Type.INBOX) != null);
        MailManager manager = MailManager.getInstance(main);
        // Loads at most 20 mails and takes the first, which is the only mail these tests seed.
        return manager.loadMails(manager.getCurrentAccount(), FolderListFragment.sInstance.getFolderByType(MailFolder.Type.INBOX), 20).get(0);
    }

    private void assertShownAndRead(MailDetailActivity activity, String subject, String text) throws Exception {
        TextView body = activity.findViewById(R.id.tv_mail_body);
        waitFor(() -> text.equals(body.getText().toString().trim()));
        assertEquals(subject, ((TextView) activity.findViewById(R.id.tv_mail_subject)).getText().toString());
        // The subject must appear both in the header and in the toolbar title.
        assertEquals(subject, ((TextView) activity.findViewById(R.id.textView_toolbar_title)).getText().toString());
        // The SEEN flag on GreenMail's copy shows the read mark reached the server, not just the
        // local store.
        waitFor(() -> inboxFlags().contains(Flags.Flag.SEEN));
    }

    private Flags inboxFlags() {
        // Reads the first message of the server inbox, so it fails when the inbox is empty;
        // callers only use it while the seeded mail is still there.
        return serverFolder("INBOX").getMessages().get(0).getFlags();
    }

    private com.icegreen.greenmail.store.MailFolder serverFolder(String name) {
        return driver.greenMail.getManagers().getImapHostManager().getFolder(driver.greenMail.getUserManager().getUser(EMAIL), name);
    }

    private List<String> serverSubjects(String folder) {
        List<String> subjects = new ArrayList<>();
        try {
            for (StoredMessage message : serverFolder(folder).getMessages()) {
                subjects.add(message.getMimeMessage().getSubject());
            }
        } catch (Exception e) {
            // Wrapped so that waitFor lambdas can call this without checked exceptions.
            throw new AssertionError(e);
        }
        return subjects;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are turned into text with String.valueOf, so the folder names come from each
            // item's toString.
            names.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return names;
    }

    @Test
    public void theChatRouteOpensAMailByItsUid() throws Exception {
        listed("Minutes", "Attached are the minutes", null);
        Mail mail = inboxMail();
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();

        // The route takes the mail's UID as a string extra; the navigation is started from a plain
        // activity, and the detail is built from the intent it recorded.
        ARouter.getInstance().build("/disscuss/mail/info").withString("mailid", String.valueOf(mail.getUid())).navigation(chat);
        Intent started = shadowOf(chat).getNextStartedActivity();
        MailDetailActivity activity = Robolectric.buildActivity(MailDetailActivity.class, started).setup().get();

        assertShownAndRead(activity, "Minutes", "Attached are the minutes");
    }

    @Test
    public void aNotificationOpensItsMailAndBackGoesToTheMainScreen() throws Exception {
        listed("Invoice", "Due on Friday", null);
        Mail mail = inboxMail();
        // Every notification extra is filled from the stored mail, with the id and UID that
        // inboxMail returned, plus the flag that marks the intent as coming from a notification.
        Intent notification = new Intent(main, MailDetailActivity.class)
                .putExtra(MailDetailActivity.TAG_NOTIFY_MAIL_FLAG, 1)
                .putExtra(MailDetailActivity.NOTIFY_ACCOUNT_MAIL, EMAIL)
                .putExtra(MailDetailActivity.NOTIFY_MAIL_ID, mail.getId())
                .putExtra(MailDetailActivity.NOTIFY_MAIL_UID, mail.getUid())
                .putExtra(MailDetailActivity.NOTIFY_MAIL_FROM, BOB)
                .putExtra(MailDetailActivity.NOTIFY_MAIL_TO, EMAIL)
                .putExtra(MailDetailActivity.NOTIFY_MAIL_SUBJECT, "Invoice")
                .putExtra(MailDetailActivity.NOTIFY_MAIL_PLAIN, "Due on Friday");
        MailDetailActivity activity = Robolectric.buildActivity(MailDetailActivity.class, notification).setup().get();
        assertShownAndRead(activity, "Invoice", "Due on Friday");

        activity.onBackPressed();
        // Opened from a notification, back starts the main screen rather than just closing, and
        // the detail then finishes.
        assertEquals("net.cynefen.ui.activity.MainActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFolderPickedForTheMailGetsIt() throws Exception {
        MailDetailActivity activity = opened("Spam offer", "Buy now", null, "Archive");

        // back from the picker moves nothing
        activity.findViewById(R.id.btn_mail_move).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        SelectFolderActivity picker = Robolectric.buildActivity(SelectFolderActivity.class, pick).setup().get();
        // Backing out of the picker returns no folder, so the detail stays open and the inbox
        // still lists its one mail.
        picker.onBackPressed();
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertFalse(activity.isFinishing());
        assertEquals(1, mails.getAdapter().getItemCount());

        activity.findViewById(R.id.btn_mail_move).performClick();
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        picker = Robolectric.buildActivity(SelectFolderActivity.class, pick).setup().get();
        ListView folders = picker.findViewById(R.id.lv_select_folder);
        waitFor(() -> names(folders).contains("Archive"));
        // The picker offers the created Archive folder but not the inbox the mail is already in.
        assertFalse(names(folders).contains(main.getString(R.string.mc_inbox_folder_name)));
        shadowOf(folders).performItemClick(names(folders).indexOf("Archive"));
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // After a pick the detail closes, and the move reaches the server asynchronously.
        waitFor(activity::isFinishing);
        waitFor(() -> serverSubjects("Archive").contains("Spam offer") && !serverSubjects("INBOX").contains("Spam offer"));
        // the mail tab's inbox no longer lists it, its Archive does
        waitFor(() -> mails.getAdapter().getItemCount() == 0);
        View tab = main.getSupportFragmentManager().findFragmentByTag("a").requireView();
        tab.findViewById(R.id.tv_mail_list_folder).performClick();
        // The tab's folder chooser puts its list as the first child of the container once the
        // folder label is tapped.
        ListView tabFolders = (ListView) ((ViewGroup) tab.findViewById(R.id.mail_list_folder_container)).getChildAt(0);
        shadowOf(tabFolders).performItemClick(names(tabFolders).indexOf("Archive"));
        waitFor(() -> mails.findViewHolderForAdapterPosition(0) != null && "Spam offer".equals(((TextView) mails
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_mail_list_subject)).getText().toString()));
    }

    @Test
    public void starringAndDeletingReachTheServer() throws Exception {
        // Trash is created on the server so that deleting has a folder to move the mail into.
        MailDetailActivity activity = opened("Offer", "Half price", null, "Trash");
        Button star = activity.findViewById(R.id.btn_mail_star);

        star.performClick();
        // The button label flips to the unstar text at once, while the FLAGGED flag on the server
        // is polled for.
        assertEquals(activity.getString(R.string.mc_mail_unstar), star.getText().toString());
        waitFor(() -> inboxFlags().contains(Flags.Flag.FLAGGED));
        star.performClick();
        assertEquals(activity.getString(R.string.mc_mail_star), star.getText().toString());
        waitFor(() -> !inboxFlags().contains(Flags.Flag.FLAGGED));

        activity.findViewById(R.id.btn_mail_delete).performClick();
        waitFor(activity::isFinishing);
        // Delete moves the mail from INBOX to Trash on the server rather than only dropping it
        // locally.
        waitFor(() -> serverSubjects("Trash").contains("Offer") && !serverSubjects("INBOX").contains("Offer"));
    }

    @Test
    public void anAttachmentIsDownloadedAndOpenedAndTheSenderShown() throws Exception {
        MailDetailActivity activity = opened("Figures", "See the file", "the figures".getBytes(StandardCharsets.UTF_8));
        LinearLayout attachments = activity.findViewById(R.id.ll_mail_attachments);
        // Attachments load after the body, so the single "report.txt" row is awaited.
        waitFor(() -> attachments.getChildCount() == 1);
        assertEquals("report.txt", ((TextView) attachments.getChildAt(0)).getText().toString());

        attachments.getChildAt(0).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Opening the attachment is asynchronous and starts the viewer through the application, so
        // the application's shadow is polled.
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent view = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        // The viewer gets a content URI whose path ends in the attachment's file name.
        assertTrue(view.getData().getPath().endsWith("/report.txt"));

        activity.findViewById(R.id.tv_mail_from).performClick();
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), contact.getComponent().getClassName());
        // Tapping the sender opens contact info with the sender's address in the "email" extra.
        assertEquals(BOB, contact.getStringExtra("email"));
    }

    @Test
    public void withoutAMailOrANotificationItCloses() throws Exception {
        signedIn(driver);
        // Signed in first, so only the intent lacks a mail or notification extras, and the detail
        // finishes during setup.
        MailDetailActivity activity = Robolectric.buildActivity(MailDetailActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
