/*
 * Tests ServiceSettingActivity against an ApiStandIn started before the activity is built. Each
 * test types an address and presses send. A reachable server makes the activity finish with result
 * code 1001 and the URL in the "service" extra. Anything else shows the server_setting_noconect
 * toast and leaves the activity open.
 */
package net.cynefen.ares.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import net.cynefen.ares.account.R;
import net.cynefen.ares.account.ui.activity.ServiceSettingActivity;
import net.cynefen.stubs.server.ApiStandIn;
import net.cynefen.stubs.server.StandInData;
import net.cynefen.ui.SignInDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceSettingActivityTest {
    private ApiStandIn server;
    private ServiceSettingActivity activity;

    @Before
    public void start() throws Exception {
        server = new ApiStandIn(new StandInData());
        server.start();
        // The server is already running when the activity is built, so its url() is valid for
        // every test.
        activity = Robolectric.buildActivity(ServiceSettingActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    private void send(String url) {
        ((EditText) activity.findViewById(R.id.et_server_serverinput)).setText(url);
        activity.findViewById(R.id.btn_server_send).performClick();
    }

    @Test
    public void aServerThatAnswersIsHandedBack() throws Exception {
        String url = server.url() + "/client/iam/login";
        send(url);

        // The check answers in the background, so the test waits until the activity begins
        // finishing before it reads the result.
        SignInDriver.waitFor(activity::isFinishing);
        assertEquals(1001, shadowOf(activity).getResultCode());
        assertEquals(url, shadowOf(activity).getResultIntent().getStringExtra("service"));
    }

    @Test
    public void onlyAnAnswerOf200CountsAsReachable() throws Exception {
        String noConnection = activity.getString(R.string.server_setting_noconect);
        // a page the server doesn't have, and an address that is no URL
        for (String url : new String[]{server.url() + "/no/such/page", "https://"}) {
            // Clearing the toasts makes each address wait for its own no-connection toast, not the
            // one left by the previous address.
            ShadowToast.reset();
            send(url);
            SignInDriver.waitFor(() -> noConnection.equals(ShadowToast.getTextOfLatestToast()));
        }
        // Neither failure may close the screen.
        assertFalse(activity.isFinishing());
    }
}
