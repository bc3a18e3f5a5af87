package net.cynefen.ares.mail.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jakarta.mail.Flags;

import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.mail.event.MailSendResult;
import net.cynefen.ares.mail.MailTestBase;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.activity.MailDetailActivity;
import net.cynefen.ares.mail.ui.activity.SelectFolderActivity;
import net.cynefen.ares.mail.ui.activity.UserInfoActivity;
import net.cynefen.ui.SignInDriver;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class MailDetailActivityTest extends MailTestBase {

    private Mail inboxMail(String subject, String text) throws Exception {
        deliver("INBOX", BOB, subject, text, null);
        AccountManager.getInstance(context).setDefaultAccount(account);
        manager.setCurrentAccount(mailAccount);
        return bySubject(loadMails(loadFolder(MailFolder.Type.INBOX)), subject);
    }

    private void assertShownAndRead(MailDetailActivity activity, String subject, String text) throws Exception {
        TextView body = activity.findViewById(R.id.tv_mail_body);
        SignInDriver.waitFor(() -> text.equals(body.getText().toString().trim()));
        assertEquals(subject, ((TextView) activity.findViewById(R.id.tv_mail_subject)).getText().toString());
        assertEquals(subject, ((TextView) activity.findViewById(R.id.textView_toolbar_title)).getText().toString());
        SignInDriver.waitFor(() -> {
            try {
                return serverFolder("INBOX").getMessages().get(0).getFlags().contains(Flags.Flag.SEEN);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void opensTheCurrentMailAndMarksItReadOnTheServer() throws Exception {
        manager.setCurrentMail(inboxMail("Lunch", "Noon at the usual place"));

        MailDetailActivity activity = Robolectric.buildActivity(MailDetailActivity.class,
                new Intent(context, MailDetailActivity.class).putExtra("isJoin", false)).setup().get();

        assertShownAndRead(activity, "Lunch", "Noon at the usual place");
    }

    @Test
    public void theChatRouteOpensAMailByItsUid() throws Exception {
        Mail mail = inboxMail("Minutes", "Attached are the minutes");
        manager.setCurrentMail(null);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();

        ARouter.getInstance().build("/disscuss/mail/info").withString("mailid", String.valueOf(mail.getUid())).navigation(chat);
        Intent started = shadowOf(chat).getNextStartedActivity();
        MailDetailActivity activity = Robolectric.buildActivity(MailDetailActivity.class, started).setup().get();

        assertShownAndRead(activity, "Minutes", "Attached are the minutes");
    }

    @Test
    public void aNotificationOpensItsMailAndBackGoesToTheMainScreen() throws Exception {
        Mail mail = inboxMail("Invoice", "Due on Friday");
        manager.setCurrentMail(null);
        Intent notification = new Intent(context, MailDetailActivity.class)
                .putExtra(MailDetailActivity.TAG_NOTIFY_MAIL_FLAG, 1)
                .putExtra(MailDetailActivity.NOTIFY_ACCOUNT_MAIL, ME)
                .putExtra(MailDetailActivity.NOTIFY_MAIL_ID, mail.getId())
                .putExtra(MailDetailActivity.NOTIFY_MAIL_UID, mail.getUid())
                .putExtra(MailDetailActivity.NOTIFY_MAIL_FROM, BOB)
                .putExtra(MailDetailActivity.NOTIFY_MAIL_TO, ME)
                .putExtra(MailDetailActivity.NOTIFY_MAIL_SUBJECT, "Invoice")
                .putExtra(MailDetailActivity.NOTIFY_MAIL_PLAIN, "Due on Friday");
        MailDetailActivity activity = Robolectric.buildActivity(MailDetailActivity.class, notification).setup().get();
        assertShownAndRead(activity, "Invoice", "Due on Friday");

        activity.onBackPressed();
        assertEquals("net.cynefen.ui.activity.MainActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedReplyToTheShownMailShowsTheHint() throws Exception {
        Mail mail = inboxMail("Question", "Can you help?");
        manager.setCurrentMail(mail);
        MailDetailActivity activity = Robolectric.buildActivity(MailDetailActivity.class).setup().get();
        View hint = activity.findViewById(R.id.send_mail_error_hint_rl);

        EventBus.getDefault().post(new MailSendResult(mail.getId() + 1, MailSendResult.Result.Fail));
        assertEquals(View.GONE, hint.getVisibility());
        EventBus.getDefault().post(new MailSendResult(mail.getId(), MailSendResult.Result.Fail));
        assertEquals(View.VISIBLE, hint.getVisibility());
    }

    @Test
    public void theFolderPickedForTheMailGetsIt() throws Exception {
        serverFolder("Archive");
        Mail mail = inboxMail("Spam offer", "Buy now");
        manager.setCurrentMail(mail);
        MailDetailActivity activity = Robolectric.buildActivity(MailDetailActivity.class).setup().get();

        // back from the picker moves nothing
        activity.findViewById(R.id.btn_mail_move).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        SelectFolderActivity picker = Robolectric.buildActivity(SelectFolderActivity.class, pick).setup().get();
        picker.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent());

        activity.findViewById(R.id.btn_mail_move).performClick();
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        picker = Robolectric.buildActivity(SelectFolderActivity.class, pick).setup().get();
        ListView folders = picker.findViewById(R.id.lv_select_folder);
        SignInDriver.waitFor(() -> folders.getAdapter().getCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            names.add((String) folders.getAdapter().getItem(i));
        }
        assertFalse(names.contains(context.getString(R.string.mc_inbox_folder_name)));
        shadowOf(folders).performItemClick(names.indexOf("Archive"));
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        SignInDriver.waitFor(activity::isFinishing);
        waitFor(() -> serverSubjects("Archive").contains("Spam offer") && !serverSubjects("INBOX").contains("Spam offer"));
        // and the lists of both folders show it where it went
        assertTrue(manager.loadMails(mailAccount, loadFolder(MailFolder.Type.INBOX), 20).isEmpty());
        bySubject(loadMails(loadFolder(MailFolder.Type.NORMAL)), "Spam offer");
    }

    @Test
    public void starringAndDeletingReachTheServer() throws Exception {
        Mail mail = inboxMail("Offer", "Half price");
        manager.setCurrentMail(mail);
        MailDetailActivity activity = Robolectric.buildActivity(MailDetailActivity.class).setup().get();
        TextView body = activity.findViewById(R.id.tv_mail_body);
        SignInDriver.waitFor(() -> "Half price".equals(body.getText().toString().trim()));
        Button star = activity.findViewById(R.id.btn_mail_star);

        star.performClick();
        assertEquals(activity.getString(R.string.mc_mail_unstar), star.getText().toString());
        waitFor(() -> serverFolder("INBOX").getMessages().get(0).getFlags().contains(Flags.Flag.FLAGGED));
        star.performClick();
        assertEquals(activity.getString(R.string.mc_mail_star), star.getText().toString());
        waitFor(() -> !serverFolder("INBOX").getMessages().get(0).getFlags().contains(Flags.Flag.FLAGGED));

        activity.findViewById(R.id.btn_mail_delete).performClick();
        SignInDriver.waitFor(activity::isFinishing);
        waitFor(() -> serverSubjects("Trash").contains("Offer") && !serverSubjects("INBOX").contains("Offer"));
    }

    @Test
    public void anAttachmentIsDownloadedAndOpenedAndTheSenderShown() throws Exception {
        File report = new File(context.getFilesDir(), "report.txt");
        Files.write(report.toPath(), "the figures".getBytes(StandardCharsets.UTF_8));
        deliver("INBOX", BOB, "Figures", "See the file", report);
        AccountManager.getInstance(context).setDefaultAccount(account);
        manager.setCurrentAccount(mailAccount);
        manager.setCurrentMail(bySubject(loadMails(loadFolder(MailFolder.Type.INBOX)), "Figures"));
        MailDetailActivity activity = Robolectric.buildActivity(MailDetailActivity.class).setup().get();
        LinearLayout attachments = activity.findViewById(R.id.ll_mail_attachments);
        SignInDriver.waitFor(() -> attachments.getChildCount() == 1);
        assertEquals("report.txt", ((TextView) attachments.getChildAt(0)).getText().toString());

        attachments.getChildAt(0).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        SignInDriver.waitFor(() -> app.peekNextStartedActivity() != null);
        Intent view = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertTrue(view.getData().getPath().endsWith("/report.txt"));

        activity.findViewById(R.id.tv_mail_from).performClick();
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals(BOB, contact.getStringExtra("email"));
    }

    @Test
    public void withoutAMailOrANotificationItCloses() {
        AccountManager.getInstance(context).setDefaultAccount(account);
        manager.setCurrentMail(null);
        MailDetailActivity activity = Robolectric.buildActivity(MailDetailActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
