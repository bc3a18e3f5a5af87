/*
 * Tests UserInfoActivity, the contact screen, with ApiStandIn serving directory data and
 * MailTestBase's GreenMail serving mail. signIn registers a domain on GreenMail's ports and three
 * users, points GlobalConstants.EMAIL_BASE_URL at the API and gives the account a token; stopApi
 * undoes the URL and stops the API. The tests check that a contact the server knows gets two tabs,
 * with phone, department and the mails shared with them, plus a compose intent; that a bare name
 * without an at sign is shown and written to as given; and that with the API unreachable only the
 * mails tab is shown.
 */
package net.cynefen.ares.mail.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.constant.GlobalConstants;
import net.cynefen.ares.mail.MailTestBase;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.activity.MailComposeActivity;
import net.cynefen.ares.mail.ui.activity.UserInfoActivity;
import net.cynefen.stubs.server.ApiStandIn;
import net.cynefen.stubs.server.StandInData;
import net.cynefen.ui.SignInDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class UserInfoActivityTest extends MailTestBase {
    private ApiStandIn api;

    @Before
    public void signIn() throws Exception {
        StandInData data = new StandInData();
        // The domain "localhost" maps to GreenMail's IMAP and SMTP ports on the loopback address,
        // so both servers of the test back one domain.
        data.addDomain("localhost", "127.0.0.1", greenMail.getImap().getPort(), "127.0.0.1", greenMail.getSmtp().getPort());
        data.addUser(ME, "secret", "Me");
        StandInData.User bob = data.addUser(BOB, "secret", "Bob Builder");
        bob.telWork = "555-0100";
        // These are the work phone and department the contact tab should show for Bob.
        bob.orgUnit = "Sales";
        // This user has no at sign and an empty display name, which the second test opens.
        data.addUser("postmaster", "secret", "");
        api = new ApiStandIn(data);
        api.start();
        // EMAIL_BASE_URL is a static global, so stopApi sets it back to null to keep it from
        // reaching later tests.
        GlobalConstants.EMAIL_BASE_URL = api.url();
        // The token comes from a sign-in against the same data, so the API accepts the activity's
        // requests.
        account.setToken(data.signIn(ME, "secret").accessToken);
        AccountManager.getInstance(context).setDefaultAccount(account);
        manager.setCurrentAccount(mailAccount);
    }

    @After
    public void stopApi() {
        GlobalConstants.EMAIL_BASE_URL = null;
        api.stop();
    }

    private UserInfoActivity open(String email) {
        // The address goes in the "email" extra, and setup drives the activity through create,
        // start and resume.
        return Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(context, UserInfoActivity.class).putExtra("email", email)).setup().get();
    }

    @Test
    public void showsTheContactFromTheServerAndTheMailsWithThem() throws Exception {
        deliver("INBOX", BOB, "Lunch", "Noon", null);
        // The folder and its mails are loaded into the app first, so the mails tab finds the mail
        // from Bob locally.
        loadMails(loadFolder(MailFolder.Type.INBOX));

        UserInfoActivity activity = open(BOB);

        TextView name = activity.findViewById(R.id.mailuser_textview_name);
        SignInDriver.waitFor(() -> "Bob Builder".equals(name.getText().toString()));
        ViewPager pager = activity.findViewById(R.id.vp_mailuser);
        // Two pages are expected when the server knows the contact.
        assertEquals(2, pager.getAdapter().getCount());
        // The contact page's views appear only after the server answers, so the test waits for the
        // phone view to exist.
        SignInDriver.waitFor(() -> activity.findViewById(R.id.tv_userinfo_phone) != null);
        assertEquals("555-0100", ((TextView) activity.findViewById(R.id.tv_userinfo_phone)).getText().toString());
        assertEquals("Sales", ((TextView) activity.findViewById(R.id.tv_userinfo_department)).getText().toString());
        ListView mails = activity.findViewById(R.id.lv_contact_mails);
        SignInDriver.waitFor(() -> mails.getAdapter().getCount() == 1);
        // The mails adapter's items are the subject strings.
        assertEquals("Lunch", mails.getAdapter().getItem(0));

        activity.findViewById(R.id.bottom_action_mailuser_ll).performClick();
        Intent compose = shadowOf(activity).getNextStartedActivity();
        assertEquals(MailComposeActivity.class.getName(), compose.getComponent().getClassName());
        assertArrayEquals(new String[]{BOB}, compose.getStringArrayExtra(MailComposeActivity.EXTRA_TO_EMAILS));
        // The name passed to compose is the local part "bob", not the display name "Bob Builder".
        assertArrayEquals(new String[]{"bob"}, compose.getStringArrayExtra(MailComposeActivity.EXTRA_TO_NAMES));
    }

    @Test
    public void anAddressWithoutAtSignAndNameIsShownAndWrittenTo() throws Exception {
        UserInfoActivity activity = open("postmaster");

        ViewPager pager = activity.findViewById(R.id.vp_mailuser);
        // The pager's adapter is set only once the lookup finishes, so its presence marks the end
        // of loading.
        SignInDriver.waitFor(() -> pager.getAdapter() != null);
        assertEquals("postmaster", ((TextView) activity.findViewById(R.id.mailuser_textview_name)).getText().toString());
        activity.findViewById(R.id.bottom_action_mailuser_ll).performClick();
        Intent compose = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[]{"postmaster"}, compose.getStringArrayExtra(MailComposeActivity.EXTRA_TO_NAMES));
    }

    @Test
    public void withoutTheServerOnlyTheMailsTabIsShown() throws Exception {
        // The API URL points at localhost port 1, where the test expects nothing to answer, so the
        // contact lookup fails.
        GlobalConstants.EMAIL_BASE_URL = "http://localhost:1";

        UserInfoActivity activity = open(BOB);

        ViewPager pager = activity.findViewById(R.id.vp_mailuser);
        SignInDriver.waitFor(() -> pager.getAdapter() != null);
        assertEquals(1, pager.getAdapter().getCount());
        // Without the server the name falls back to the address's local part.
        assertEquals("bob", ((TextView) activity.findViewById(R.id.mailuser_textview_name)).getText().toString());
    }
}
