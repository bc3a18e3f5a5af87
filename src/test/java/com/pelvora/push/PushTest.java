/*
 * Runs the push client inside the mail test base against a local ApiStandIn HTTP server. Setup
 * points the manifest's VPUSH_SERVER_HOST meta-data at the server's /push/ path and stores
 * platform code 1002. Each test then starts VPush and checks two things: the devices the server
 * records in StandInData.pushDevices, and the toast that reports the result. Teardown puts the
 * stored code back to 0 and sets Push's static sPushClient to null by reflection, so the next test
 * starts with that field empty. The order matters: the meta-data and platform code must be in
 * place before VPush.initPushClient runs.
 */
package com.pelvora.push;

import static net.cynefen.ui.SignInDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.pelvora.push.sdk.SettingSPUtils;
import com.pelvora.push.sdk.VPush;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Field;

import net.cynefen.ares.mail.MailTestBase;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.stubs.server.ApiStandIn;
import net.cynefen.stubs.server.StandInData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class PushTest extends MailTestBase {

    /**
     * The server writes registrations here, and the tests read pushDevices from the same object to
     * see what the client sent.
     */
    private final StandInData data = new StandInData();
    private ApiStandIn server;
    private Bundle metaData;

    @Before
    public void startPushServer() throws Exception {
        server = new ApiStandIn(data);
        server.start();
        // This is the package's mutable meta-data bundle, so the putString and remove calls on it
        // change what the app reads from its manifest later in the same test.
        metaData = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData;
        metaData.putString("VPUSH_SERVER_HOST", server.url() + "/push/");
        SettingSPUtils.getInstance().setPushPlatformCode(1002);
    }

    @After
    public void stopPushServer() throws Exception {
        SettingSPUtils.getInstance().setPushPlatformCode(0);
        // Push keeps its client in a static field, and a static field outlives a single test, so
        // it is cleared here.
        Field client = Push.class.getDeclaredField("sPushClient");
        client.setAccessible(true);
        client.set(null, null);
        server.stop();
    }

    @Test
    public void clientRegistersAndAPushedMailIsStoredOnce() throws Exception {
        VPush.initPushClient((Application) context);
        // Running the main looper's queued work lets registration begin before the test polls the
        // server for the device.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        waitFor(() -> data.pushDevices.size() == 1 && data.pushDevices.get(0).state == 1);
        assertEquals(1002, Push.getPlatformCode());
        // The token the server received must equal the registration id MiPushClient reports, which
        // shows the client registered with that id.
        assertEquals(MiPushClient.getRegId(context), data.pushDevices.get(0).token);
        assertEquals("register success: miui-push register susccess token : " + MiPushClient.getRegId(context),
                ShadowToast.getTextOfLatestToast());

        JSONObject mail = new JSONObject().put("b", new JSONObject().put("i", 9).put("id", "ma-9").put("t", 1000L)
                .put("f", "Bob <" + BOB + ">").put("u", ME).put("d", "INBOX").put("s", "pushed").put("m", "hi"));
        // The same message, with the same "i" and "id", is delivered twice; the single stored mail
        // checked below shows that the second delivery adds nothing.
        Push.transmitMessage(context, mail.toString());
        Push.transmitMessage(context, mail.toString());
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Up to 20 inbox mails are loaded, far more than the one expected, so an extra copy would
        // show up in the count.
        MailFolder inbox = manager.getDefaultFolder(mailAccount, MailFolder.Type.INBOX);
        List<Mail> stored = manager.loadMails(mailAccount, inbox, 20);
        assertEquals(1, stored.size());
        assertEquals("pushed", stored.get(0).getSubject());
    }

    @Test
    public void missingAppKeyReportsFailureAndRegistersNothing() throws Exception {
        metaData.remove("XIAOMI_APPKEY");
        VPush.initPushClient((Application) context);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A failed registration leaves no state to wait on, so the test pauses a fixed 300 ms
        // before it checks that no device reached the server.
        Thread.sleep(300);

        assertTrue(ShadowToast.showedToast("register failed: " + context.getString(R.string.xiaomi_have_no_id_key)));
        assertEquals(0, data.pushDevices.size());

        // the OPPO client's manifest entry missing the same
        SettingSPUtils.getInstance().setPushPlatformCode(1004);
        metaData.remove("OPPO_APPKEY");
        // Clearing the toasts makes the showedToast check below see only the second start's
        // result, not the first one's.
        ShadowToast.reset();
        VPush.initPushClient((Application) context);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("register failed: " + context.getString(R.string.xiaomi_have_no_id_key)));
        assertEquals(0, data.pushDevices.size());
    }
}
