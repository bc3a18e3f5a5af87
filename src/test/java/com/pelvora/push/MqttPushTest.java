package com.pelvora.push;

import static net.cynefen.ui.SignInDriver.EMAIL;
import static net.cynefen.ui.SignInDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson2.JSONObject;
import com.galvario.vmail.discuss.DiscussManager;
import com.galvario.vmail.discuss.service.DiscussServices;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.pelvora.push.modle.TagInfo;
import com.pelvora.push.sdk.VPush;
import com.pelvora.push.util.PushUtils;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.app.R;
import net.cynefen.ares.framework.mmkv.GMMKV;
import net.cynefen.ares.framework.view.SlideDeleteListView;
import net.cynefen.ares.mail.ui.MailListFragmentTest;
import net.cynefen.ecloud.ui.fragment.HomeFragmentTest;
import net.cynefen.stubs.server.PushStandIn;
import net.cynefen.stubs.server.StandInData;
import net.cynefen.ui.SignInDriver;
import net.cynefen.ui.SignInTest;
import net.cynefen.ui.activity.MainActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Push on a phone of no vendor (as Robolectric's is), from the start: the MQTT client registers
 * with the push stand-in through the broker, the sign-in adds the account's tag, the stand-in's
 * pushed mail reaches the mail tab, the account switch moves the tag, deleting another account
 * takes its tag alone, and the chat server learns the push token.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttPushTest {

    private static final String BOB = "bob@" + SignInDriver.BUILT_IN_DOMAIN;

    private SignInDriver driver;
    private Application app;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        driver = new SignInDriver().start();
        app = RuntimeEnvironment.getApplication();
        GMMKV.encode("isagree", true);
    }

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void mailPushedForTheSignedInAccountReachesTheMailTab() throws Exception {
        driver.startPush();
        waitFor(() -> driver.data.pushDevices.size() == 1 && driver.data.pushDevices.get(0).state == 1
                && ShadowToast.shownToastCount() == 1);
        assertEquals(1007, Push.getPlatformCode());
        String token = driver.data.pushDevices.get(0).token;
        assertEquals("register success: mqtt-push register susccess token : " + token, ShadowToast.getTextOfLatestToast());

        // a mail waiting for the user, which the mail tab lists once it has loaded the inbox
        GreenMailUtil.sendTextEmail(EMAIL, BOB, "Welcome", "Glad to have you", driver.greenMail.getSmtp().getServerSetup());
        // Sent holds UIDs 1 and 2 too, and the user has looked at it
        MailFolder sent = driver.greenMail.getManagers().getImapHostManager()
                .createMailbox(driver.greenMail.getUserManager().getUser(EMAIL), "Sent");
        for (String subject : new String[]{"Sent once", "Sent twice"}) {
            sent.store(GreenMailUtil.createTextEmail(BOB, EMAIL, subject, "Text", driver.greenMail.getSmtp().getServerSetup()));
        }
        signInToMain();
        waitFor(() -> tag(EMAIL) != null);
        assertEquals(token, tag(EMAIL).token);
        RecyclerView mails = main.findViewById(R.id.mail_list_recycler_view);
        waitFor(() -> mails.getChildCount() == 1);
        View tab = main.getSupportFragmentManager().findFragmentByTag("a").getView();
        MailListFragmentTest.choose(tab, main.getString(R.string.mc_sent_folder_name));
        waitFor(() -> mails.getChildCount() == 2);
        MailListFragmentTest.choose(tab, main.getString(R.string.mc_inbox_folder_name));
        // the inbox's server load is over, so it can't take the pushed mail back out
        SwipeRefreshLayout swipe = tab.findViewById(R.id.mail_list_swipe_layout);
        waitFor(() -> mails.getChildCount() == 1 && !swipe.isRefreshing());

        JSONObject mail = JSONObject.of("i", 2, "id", "ma-2", "t", System.currentTimeMillis(), "f", "Bob <" + BOB + ">", "u", EMAIL);
        mail.put("d", "INBOX");
        mail.put("s", "Pushed to you");
        mail.put("m", "Over MQTT");
        assertEquals(1, PushStandIn.pushMail(driver.data, driver.brokerUri(), mail));
        waitFor(() -> mails.getChildCount() == 2);
        assertEquals("Pushed to you", ((TextView) mails.getChildAt(0).findViewById(R.id.tv_mail_list_subject)).getText().toString());

        // a second start takes the stored client: the same device and token
        int toasts = ShadowToast.shownToastCount();
        VPush.initPushClient(app);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("register success: mqtt-push register susccess token : " + token, ShadowToast.getTextOfLatestToast());
        assertEquals(1, driver.data.pushDevices.size());
        assertEquals(token, driver.data.pushDevices.get(0).token);
    }

    @Test
    public void chatServerLearnsThePushToken() throws Exception {
        // the chat session is there before push registers
        signInToMain();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DiscussServices.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(DiscussServices.class, intent).create();
        waitFor(() -> DiscussManager.getInstance().getSID() != null);
        awaitRegistered();

        waitFor(() -> driver.api.chatPushParams(EMAIL) != null);
        assertEquals(JSONObject.of("regId", driver.data.pushDevices.get(0).token),
                JSONObject.from(driver.api.chatPushParams(EMAIL)));
    }

    @Test
    public void eachAccountSwitchLeavesOnlyTheCurrentAccountsTag() throws Exception {
        MainActivity bob = bobAdded();

        // the server gives a tag set again a new id; the app deletes by the id it last got, also
        // after the app has started again; it keeps only the current account's tag
        String[] switches = {EMAIL, BOB, EMAIL, BOB};
        for (int i = 0; i < switches.length; i++) {
            if (i == 3) {
                int toasts = ShadowToast.shownToastCount();
                VPush.initPushClient(app);
                waitFor(() -> ShadowToast.shownToastCount() > toasts);
            }
            String current = switches[i];
            SignInTest.switchTo(bob, current);
            waitFor(() -> driver.data.pushTags.size() == 1 && tag(current) != null && keptId(current) == tag(current).id
                    && PushUtils.getAllTags().size() == 1);
        }
        assertEquals(driver.data.pushDevices.get(0).token, tag(BOB).token);
        assertEquals(1, PushStandIn.pushMail(driver.data, driver.brokerUri(), JSONObject.of("i", 3, "u", BOB)));
        assertEquals(0, PushStandIn.pushMail(driver.data, driver.brokerUri(), JSONObject.of("i", 3, "u", EMAIL)));
    }

    @Test
    public void deletingAnotherAccountTakesOnlyItsTag() throws Exception {
        MainActivity bob = bobAdded();

        // the list's delete button on the other account's row (its swipe doesn't run here)
        ListView list = SignInTest.openAccounts(bob).findViewById(R.id.liv_userlist);
        Field listener = SlideDeleteListView.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (EMAIL.equals(((Account) list.getAdapter().getItem(i)).getEmail())) {
                ((SlideDeleteListView.BtnDeleteListern) listener.get(list)).deleteOnCliclListern(i);
            }
        }
        waitFor(() -> tag(EMAIL) == null && PushUtils.getAllTags().size() == 1);
        assertEquals(BOB, PushUtils.getAllTags().get(0).getTagName());
        assertEquals(1, PushStandIn.pushMail(driver.data, driver.brokerUri(), JSONObject.of("i", 3, "u", BOB)));
    }

    /** Signed in, with Bob's account added through the account list; both tags on the server and kept. */
    private MainActivity bobAdded() throws Exception {
        awaitRegistered();
        signInToMain();
        driver.data.addUser(BOB, "builder", "Bob");
        MainActivity bob = SignInTest.addAccount(driver, main, BOB, "builder").get();
        waitFor(() -> tag(EMAIL) != null && tag(BOB) != null && PushUtils.getAllTags().size() == 2);
        return bob;
    }

    private void awaitRegistered() throws Exception {
        driver.startPush();
        waitFor(() -> driver.data.pushDevices.size() == 1 && driver.data.pushDevices.get(0).state == 1);
    }

    private void signInToMain() throws Exception {
        main = HomeFragmentTest.signedIn(driver);
    }

    /** The id the app keeps for the account's tag, which a later start of the app takes. */
    private static int keptId(String email) {
        for (TagInfo tag : PushUtils.getAllTags()) {
            if (tag.getTagName().equals(email)) {
                return tag.getId();
            }
        }
        return 0;
    }

    private StandInData.PushTag tag(String email) {
        synchronized (driver.data) {
            for (StandInData.PushTag tag : driver.data.pushTags) {
                if (tag.name.equals(email)) {
                    return tag;
                }
            }
            return null;
        }
    }
}
