/*
 * Runs AccountLoginActivity through a subclass that records the login and getRequestToken calls
 * instead of acting on them. This shows what the base class passes on after it reads the form.
 * Full-width input with trailing spaces reaches both calls in half-width and trimmed, and a
 * malformed address only gives a format toast. An address saved earlier can be picked from the
 * dialog list, and the server-address dialog keeps a URL only after that server answers, while
 * text that is not a URL is reported as unreachable.
 */
package net.cynefen.ares.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.R;
import net.cynefen.ares.account.ui.activity.AccountLoginActivity;
import net.cynefen.stubs.server.ApiStandIn;
import net.cynefen.stubs.server.StandInData;
import net.cynefen.ui.SignInDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginActivityTest {

    /** A sign-in screen built on the base, recording what the base hands it. */
    public static class PasswordLoginActivity extends AccountLoginActivity {
        /**
         * Each entry is one line of text per call, in call order, so a single list comparison
         * checks both the values and the order.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void login(Account account, String token) {
            calls.add("login " + account.getEmail() + " " + account.getPassword() + " [" + token + "]");
        }

        @Override
        public void getRequestToken(Account account) {
            calls.add("code " + account.getEmail());
        }

        /**
         * Left empty so the base class can call it without the test needing any sign-in state.
         */
        @Override
        public void resetLoginState() {
        }

        /**
         * Exposes the base class's serviceURL field so the tests can check which server address
         * the activity kept.
         */
        String serviceURL() {
            return serviceURL;
        }
    }

    private PasswordLoginActivity activity;

    @Before
    public void open() {
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist before any test types or clicks.
        activity = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
    }

    private void type(String email, String password) {
        ((TextView) activity.findViewById(R.id.actv_account_email)).setText(email);
        ((TextView) activity.findViewById(R.id.et_account_password)).setText(password);
    }

    @Test
    public void signsInWithTheTypedAccountInHalfWidth() {
        type("ａｄａ＠ｓｉｎｏｌａｂ．ｃｏｍ ", "secret ");
        activity.findViewById(R.id.bt_login).performClick();
        activity.findViewById(R.id.btn_account_sms).performClick();

        assertEquals(List.of("login ada@sinolab.com secret []", "code ada@sinolab.com"), activity.calls);
    }

    @Test
    public void aMalformedAddressIsRefused() {
        type("ada", "secret");
        activity.findViewById(R.id.bt_login).performClick();

        assertEquals(activity.getString(R.string.ac_format_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.calls.isEmpty());
    }

    @Test
    public void pickingAnEarlierAccountFillsItIn() {
        // Saves an earlier address so that the list button's dialog has an entry to show.
        AccountManager.setDataList(activity, "ada@sinolab.com");
        activity.findViewById(R.id.img_email_list).performClick();

        // Clicking position 0 picks the only saved address, which the activity then writes into
        // the e-mail field.
        find(ShadowDialog.getLatestDialog(), ListView.class).performItemClick(null, 0, 0);
        assertEquals("ada@sinolab.com", ((TextView) activity.findViewById(R.id.actv_account_email)).getText().toString());
    }

    @Test
    public void theServerAddressIsKeptOnceItAnswers() throws Exception {
        ApiStandIn server = new ApiStandIn(new StandInData());
        server.start();
        try {
            activity.findViewById(R.id.tv_login_setting).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The path is one the server answers, so the reachability check succeeds and the
            // address is kept.
            String url = server.url() + "/client/iam/login";
            find(dialog, EditText.class).setText(url);
            find(dialog, Button.class).performClick();

            // The check runs in the background, so the test polls until serviceURL takes the typed
            // address.
            SignInDriver.waitFor(() -> url.equals(activity.serviceURL()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aServerAddressThatIsNoUrlIsReportedUnreachable() throws Exception {
        activity.findViewById(R.id.tv_login_setting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Text with a URL inside it but not itself a URL; it must end in the no-connection toast.
        find(dialog, EditText.class).setText("mail at https://sinolab.com");
        find(dialog, Button.class).performClick();

        String noConnection = activity.getString(R.string.server_setting_noconect);
        SignInDriver.waitFor(() -> noConnection.equals(ShadowToast.getTextOfLatestToast()));
        // After a failed check, serviceURL is still null.
        assertNull(activity.serviceURL());
    }

    /**
     * Looks for the view inside the dialog's window decor view, using the shared finder from
     * AccountSettingFragmentTest.
     */
    private static <T extends android.view.View> T find(Dialog dialog, Class<T> type) {
        return net.cynefen.ui.fragment.AccountSettingFragmentTest.find(dialog.getWindow().getDecorView(), type);
    }
}
