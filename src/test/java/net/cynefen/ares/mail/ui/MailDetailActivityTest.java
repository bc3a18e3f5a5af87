package net.cynefen.ares.mail.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import jakarta.mail.Flags;

import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.mail.MailTestBase;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.activity.MailDetailActivity;
import net.cynefen.ui.SignInDriver;

import org.junit.Test;
import org.robolectric.Robolectric;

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
    public void withoutAMailOrANotificationItCloses() {
        AccountManager.getInstance(context).setDefaultAccount(account);
        manager.setCurrentMail(null);
        MailDetailActivity activity = Robolectric.buildActivity(MailDetailActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
