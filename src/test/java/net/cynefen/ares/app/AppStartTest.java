/*
 * Walks the app's start from launch to the main screen. Before the test, a SignInDriver starts
 * with push on, and it is stopped afterwards. The walk depends on reading the shadow start lists
 * in order. The launcher first starts PrivacyActivity for a result, and that result must be
 * delivered before the launcher starts LoginActivity. After sign-in, the login's list is peeked
 * until it holds MainActivity, and only then taken with getNextStartedActivity to build the main
 * screen. The stored account, the GMMKV entries, the tab titles and the mail list are checked
 * against what the driver's servers hold.
 */
package net.cynefen.ares.app;

import static net.cynefen.ui.SignInDriver.EMAIL;
import static net.cynefen.ui.SignInDriver.PASSWORD;
import static net.cynefen.ui.SignInDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.icegreen.greenmail.util.GreenMailUtil;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.mmkv.GMMKV;
import net.cynefen.ares.mail.ui.fragment.MailListFragment;
import net.cynefen.ui.SignInDriver;
import net.cynefen.ui.activity.LoginActivity;
import net.cynefen.ui.activity.MainActivity;
import net.cynefen.ui.activity.MainTab;
import net.cynefen.ui.activity.PrivacyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: starts the app the way Android does (the Application from the manifest, then the
 * launcher activity), with GreenMail and the stand-in server running; agrees to the privacy terms, signs in a user
 * of the stand-in (doing the sign-in page's part) and reaches the main screen, saving a screenshot of each screen
 * under target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    private SignInDriver driver;

    @Before
    public void startServers() throws Exception {
        // Both the sign-in servers and push are started here, before the Application and the
        // launcher first use them.
        driver = new SignInDriver().start().startPush();
    }

    @After
    public void stopServers() {
        driver.stop();
    }

    @Test
    public void startAgreesSignsInAndShowsTheMainScreen() throws Exception {
        // The Application built from the manifest must have finished its own start-up before the
        // launcher runs.
        assertTrue(((MailChatApplication) RuntimeEnvironment.getApplication()).initedComplete());
        // a mail waiting for the user, which the main screen's mail tab lists
        GreenMailUtil.sendTextEmail(EMAIL, "Bob Builder <bob@" + SignInDriver.BUILT_IN_DOMAIN + ">", "Welcome",
            "Glad to have you on board", driver.greenMail.getSmtp().getServerSetup());
        // The launcher named in the manifest is MainActivity itself, which sends the user on to
        // privacy and sign-in.
        Activity launcher = launch();
        assertEquals(MainActivity.class, launcher.getClass());

        // The launcher's first request is PrivacyActivity, started for a result, and its intent is
        // reused to build that screen.
        Intent privacyIntent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, privacyIntent).setup().get();
        assertEquals(MailConfigManager.getInstance().getTipUrl(),
            shadowOf((WebView) privacy.findViewById(R.id.web_privcay)).getLastLoadedUrl());
        SignInDriver.screenshot(privacy, new File("target/screenshots/privacy.png"));
        // Agreeing stores "isagree" as true, which the next line checks.
        privacy.findViewById(R.id.tv_privacy_y).performClick();
        assertTrue(GMMKV.decodeBool("isagree", false));
        // The result is delivered as RESULT_CANCELED. After that the launcher starts LoginActivity
        // and finishes, as the checks below confirm.
        shadowOf(launcher).receiveResult(privacyIntent, Activity.RESULT_CANCELED, null);

        // The next started intent is taken from the launcher's list, now LoginActivity, and that
        // screen is built from it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
            shadowOf(launcher).getNextStartedActivity()).setup().get();
        assertTrue(launcher.isFinishing());
        driver.signIn(login, EMAIL, PASSWORD);
        // The sign-in web view must have loaded the server's login page with a device_id query.
        assertTrue(shadowOf((WebView) login.findViewById(R.id.mWebView_Auth)).getLastLoadedUrl()
            .startsWith(driver.api.url() + "/client/iam/login?device_id="));
        SignInDriver.screenshot(login, new File("target/screenshots/sign-in.png"));
        // the launcher's PrivacyActivity intent stays in the started list, so it is the sign-in's MainActivity waited for
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null && MainActivity.class.getName()
            .equals(shadowOf(login).peekNextStartedActivity().getComponent().getClassName()));

        // The account saved after sign-in carries the server's nickname and GreenMail's IMAP port,
        // which shows the account settings came from the sign-in servers.
        Account account = AccountManager.getInstance(login).getDefaultAccount();
        assertEquals(EMAIL, account.getEmail());
        assertEquals("Ada Lovelace", account.getNickName());
        assertEquals(driver.greenMail.getImap().getPort(), account.getConfig().getImap().getPort());
        // The built-in domain maps to the API server's URL in GMMKV.
        assertEquals(driver.api.url(), GMMKV.decodeString(SignInDriver.BUILT_IN_DOMAIN));
        // peekNextStartedActivity left the intent in place, so getNextStartedActivity now takes
        // the MainActivity intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
            shadowOf(login).getNextStartedActivity()).setup().get();
        // The domain list is written in the background after the main screen starts.
        waitFor(() -> GMMKV.decodeString(GMMKV.ALL_DOMAIN_LIST, null) != null);

        assertEquals(SignInDriver.BUILT_IN_DOMAIN, GMMKV.decodeString(GMMKV.ALL_DOMAIN_LIST));
        ViewGroup tabs = main.findViewById(R.id.main_tab_bar);
        StringBuilder titles = new StringBuilder();
        // Each title is followed by a space, so the expected string below also ends with one.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.append(((TextView) tabs.getChildAt(i).findViewById(R.id.tab_title)).getText()).append(' ');
        }
        // the default order with every module the stand-in's "me" answer grants
        assertEquals(MainTab.MAIL.getTitle() + " " + MainTab.IM.getTitle() + " " + MainTab.DISK.getTitle() + " "
            + MainTab.CONTACT.getTitle() + " " + MainTab.CALDAV.getTitle() + " " + MainTab.SETTING.getTitle() + " ",
            titles.toString());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("a") instanceof MailListFragment);
        RecyclerView mails = main.findViewById(R.id.mail_list_recycler_view);
        // The mail sent through GreenMail before launch must appear as at least one row.
        waitFor(() -> mails.getChildCount() > 0);
        SignInDriver.screenshot(main, new File("target/screenshots/main.png"));
    }

    /** The launcher activity of the manifest, started with the intent Android's launcher sends. */
    private static Activity launch() throws ClassNotFoundException {
        // Builds the intent the package manager gives for launching this package, which is the
        // intent Android's launcher sends.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher =
            Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Runs the work the launcher has queued, so the privacy request is already in its started
        // list when the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
