package net.cynefen.ui;

import static net.cynefen.ui.SignInDriver.EMAIL;
import static net.cynefen.ui.SignInDriver.PASSWORD;
import static net.cynefen.ui.SignInDriver.waitFor;
import static net.cynefen.ecloud.ui.fragment.HomeFragmentTest.openTab;
import static net.cynefen.ecloud.ui.fragment.HomeFragmentTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson2.JSON;
import com.icegreen.greenmail.util.GreenMailUtil;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.app.R;
import net.cynefen.ares.framework.mmkv.GMMKV;
import net.cynefen.ares.mail.ui.MailListFragmentTest;
import net.cynefen.stubs.server.StandInData;
import net.cynefen.ui.activity.DisplayFragmentWithBackBtnActivity;
import net.cynefen.ui.activity.ErrorCodeActivity;
import net.cynefen.ui.activity.LoginActivity;
import net.cynefen.ui.activity.MainActivity;
import net.cynefen.ui.activity.MainTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {

    private static final String BOB = "bob@sinolab.com";

    private SignInDriver driver;
    private Context context;

    @Before
    public void start() throws Exception {
        driver = new SignInDriver().start();
        context = RuntimeEnvironment.getApplication();
        // The agreement is set, and the stored default account, the domain list and the built-in
        // domain's address are removed, so that keys stored in one test don't steer the next
        // test's sign-in.
        GMMKV.encode("isagree", true);
        GMMKV.remove(AccountManager.KEY_DEFAULT_ACCOUNTEMAIL);
        GMMKV.remove(GMMKV.ALL_DOMAIN_LIST);
        GMMKV.remove(SignInDriver.BUILT_IN_DOMAIN);
    }

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void signInAgainGivesTheStoredAccountTheNewToken() throws Exception {
        AccountManager.getInstance(context).addAccount(new Account(context, EMAIL));
        GMMKV.encode(SignInDriver.BUILT_IN_DOMAIN, driver.api.url());
        Intent intent = new Intent(context, LoginActivity.class).putExtra("DOMAIN", SignInDriver.BUILT_IN_DOMAIN);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        String result = driver.signIn(login, EMAIL, PASSWORD);
        // Runs whatever the bridge callback left queued on the main looper before the stored
        // account is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Account account = AccountManager.getInstance(context).getDefaultAccount();
        assertEquals(JSON.parseObject(result).getString("access_token"), account.getToken());
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is started with FLAG_ACTIVITY_CLEAR_TASK set, so the login screen
        // doesn't stay beneath it.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void imapRefusingThreeTimesLeadsBackToThePage() throws Exception {
        AtomicInteger connections = new AtomicInteger();
        WebView webView;
        // A local socket that accepts each connection and closes it at once stands in for both the
        // IMAP and SMTP server of refused.org, and it counts every connection made.
        try (ServerSocket refusing = new ServerSocket(0)) {
            Thread acceptor = new Thread(() -> {
                while (true) {
                    try (Socket socket = refusing.accept()) {
                        connections.incrementAndGet();
                    } catch (Exception e) {
                        // Reached once the try-with-resources closes the server socket and accept
                        // throws, which ends the acceptor thread.
                        return;
                    }
                }
            });
            acceptor.start();
            driver.data.addDomain("refused.org", "127.0.0.1", refusing.getLocalPort(), "127.0.0.1", refusing.getLocalPort());
            driver.data.addUser("bob@refused.org", "pw", "Bob");
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            webView = login.findViewById(R.id.mWebView_Auth);

            driver.signIn(login, "bob@refused.org", "pw");
            // Loading about:blank first means the wait below only notices a later load, the app
            // sending the web view back to its sign-in page.
            webView.loadUrl("about:blank");
            waitFor(() -> !"about:blank".equals(shadowOf(webView).getLastLoadedUrl()));
        }

        // The refusing socket saw four connections in all. After that the sign-in page is shown
        // again with a toast, and no account is stored as default.
        assertEquals(4, connections.get());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(driver.api.url() + "/client/iam/login?device_id="));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(AccountManager.getInstance(context).getDefaultAccount());
    }

    @Test
    public void expiredTokenLeadsToSignInAgain() throws Exception {
        StandInData.Token token = driver.data.signIn(EMAIL, PASSWORD);
        Account account = new Account(context, EMAIL);
        account.setToken(token.accessToken);
        account.setIsHavemfa(true);
        account.setNodeHost(driver.api.url());
        account.setDeviceKey(token.deviceKey);
        account.setmServerUrl(driver.api.url());
        AccountManager.getInstance(context).setDefaultAccount(account);
        driver.data.expireTokens(EMAIL);

        // Opening the main screen with the expired token brings up a dialog. Confirming it removes
        // the account, finishes the main screen and routes through ErrorCodeActivity, which in
        // turn starts the login screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNull(AccountManager.getInstance(context).getDefaultAccount());
        assertTrue(main.isFinishing());
        Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ErrorCodeActivity.class.getName(), route.getComponent().getClassName());
        ErrorCodeActivity target = Robolectric.buildActivity(ErrorCodeActivity.class, route).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(target).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggingOutOneOfTwoAccountsOfAServerKeepsTheOtherSignedIn() throws Exception {
        // Ada gets one mail through GreenMail's SMTP before sign-in, so her inbox can later show
        // that the main screen belongs to her account.
        deliver(EMAIL, "For Ada");
        ActivityController<MainActivity> bob = signInAdaThenBob();
        MainActivity main = bob.get();
        openTab(main, MainTab.SETTING);
        // The account settings screen is built from the intent the settings row started; its
        // delete button asks for confirmation in a dialog.
        main.findViewById(R.id.setting_account).performClick();
        ActivityController<DisplayFragmentWithBackBtnActivity> settings = Robolectric.buildActivity(
                DisplayFragmentWithBackBtnActivity.class, shadowOf(main).getNextStartedActivity()).setup();

        settings.get().findViewById(R.id.tv_account_del).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the next default account's token is extended with the server, which answers it once the
        // finished settings screen is gone
        synchronized (driver.data) {
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            assertTrue(settings.get().isFinishing());
            settings.pause().stop().destroy();
        }
        // The toast with the change-account text shows that the app moved to the remaining
        // account: Ada becomes the default and Bob's account is gone.
        waitFor(() -> context.getString(R.string.change_setting_account).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(EMAIL, AccountManager.getInstance(context).getDefaultAccount().getEmail());
        assertNull(AccountManager.getInstance(context).getAccountByEmail(BOB));
        // Bringing Bob's main screen back to the front starts a new main screen, which must list
        // Ada's mail.
        MainActivity ada = backTo(bob).get();
        waitFor(() -> "For Ada".equals(MailListFragmentTest.row(ada, 0, R.id.tv_mail_list_subject)));
    }

    @Test
    public void theMainScreenShowsEachAccountSwitchedTo() throws Exception {
        // One mail for each account lets the first inbox row tell which account the main screen
        // shows.
        deliver(EMAIL, "For Ada");
        deliver(BOB, "For Bob");
        ActivityController<MainActivity> main = signInAdaThenBob();
        MainActivity bob = main.get();
        waitFor(() -> "For Bob".equals(MailListFragmentTest.row(bob, 0, R.id.tv_mail_list_subject)));

        // Bob is the default after signInAdaThenBob, so the loop switches first to Ada and then
        // back to Bob. Each time, the account list is closed with back, and the main screen
        // started on return must show exactly that account's single mail.
        for (String email : new String[]{EMAIL, BOB}) {
            DisplayFragmentWithBackBtnActivity accounts = switchTo(main.get(), email);
            accounts.getOnBackPressedDispatcher().onBackPressed();
            assertTrue(accounts.isFinishing());
            main = backTo(main);
            MainActivity shown = main.get();
            String subject = email.equals(EMAIL) ? "For Ada" : "For Bob";
            waitFor(() -> subject.equals(MailListFragmentTest.row(shown, 0, R.id.tv_mail_list_subject)));
            assertEquals(1, MailListFragmentTest.subjects(shown).size());
        }
    }

    @Test
    public void aBlankSignInAddressOfTheServerOpensItsOwnSignInPage() throws Exception {
        driver.data.mfaLogin = "";
        WebView webView = Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.mWebView_Auth);

        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(driver.api.url() + "/client/iam/login?device_id="));
    }

    @Test
    public void withoutSettingsForTheBuiltInDomainSignInSaysSoAndStays() throws Exception {
        // Without the mail.config.file property there are no settings for the built-in domain. The
        // login screen then shows the service configuration toast, closes its dialog, and neither
        // finishes nor starts another screen.
        System.clearProperty("mail.config.file");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(context.getString(R.string.service_configuration), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private void deliver(String to, String subject) {
        // Sends a plain text mail from carol through GreenMail's SMTP port, which the built-in
        // domain's settings point at.
        GreenMailUtil.sendTextEmail(to, "carol@sinolab.com", subject, "Text", driver.greenMail.getSmtp().getServerSetup());
    }

    /**
     * The main screen, stopped under the settings' screen, comes to the front again as that screen
     * closes; returns the main screen it opens.
     */
    private static ActivityController<MainActivity> backTo(ActivityController<MainActivity> main) {
        // The test asserts that the restart starts another MainActivity. The returned controller
        // belongs to that new activity, not to the one passed in.
        main.pause().stop().restart().resume();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void switchingToAnAccountWhoseTokenExpiredOffersToSignInAgain() throws Exception {
        MainActivity main = signInAdaThenBob().get();
        driver.data.expireTokens(EMAIL);
        DisplayFragmentWithBackBtnActivity accounts = switchTo(main, EMAIL);

        // The title check skips the confirm dialog that switchTo clicked, which stays the latest
        // dialog until a new one appears.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "是否重新登录".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // Confirming removes Ada, leaves Bob as the default and sends the account list to the
        // login screen.
        assertNull(AccountManager.getInstance(context).getAccountByEmail(EMAIL));
        assertEquals(BOB, AccountManager.getInstance(context).getDefaultAccount().getEmail());
        assertEquals(LoginActivity.class.getName(), shadowOf(accounts).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Ada signs in on the sign-in page, then Bob, of the same server, as an added account; returns
     * the main screen of Bob, now the default account.
     */
    private ActivityController<MainActivity> signInAdaThenBob() throws Exception {
        driver.data.addUser(BOB, "builder", "Bob");
        return addAccount(driver, signedIn(driver), BOB, "builder");
    }

    /**
     * Signs in an added account as the account list's add button starts it; returns the main
     * screen that sign-in starts.
     */
    public static ActivityController<MainActivity> addAccount(SignInDriver driver, MainActivity main, String email, String password) throws Exception {
        DisplayFragmentWithBackBtnActivity accounts = openAccounts(main);
        accounts.findViewById(R.id.btn_addaccount).performClick();
        // The add button starts the login screen, which is built here from that intent. Sign-in
        // then starts a main screen, built the same way once its intent appears.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(accounts).getNextStartedActivity()).setup().get();
        driver.signIn(login, email, password);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }

    /**
     * Switches to the account in the account list and confirms; returns the list's screen.
     */
    public static DisplayFragmentWithBackBtnActivity switchTo(MainActivity main, String email) {
        DisplayFragmentWithBackBtnActivity accounts = openAccounts(main);
        ListView list = accounts.findViewById(R.id.liv_userlist);
        // Every row whose account email matches is clicked; the confirm button is then pressed on
        // the latest dialog, which is expected to be the switch confirmation.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (email.equals(((Account) list.getAdapter().getItem(i)).getEmail())) {
                list.performItemClick(null, i, 0);
            }
        }
        ShadowDialog.getLatestDialog().findViewById(net.cynefen.ares.framework.R.id.tv_message_confirm).performClick();
        return accounts;
    }

    /**
     * The account list that the settings tab's "change account" opens.
     */
    public static DisplayFragmentWithBackBtnActivity openAccounts(MainActivity main) {
        openTab(main, MainTab.SETTING);
        // The change-account row in the settings tab starts the account list screen.
        main.findViewById(R.id.setting_change_account).performClick();
        return open(main);
    }

    private static DisplayFragmentWithBackBtnActivity open(MainActivity main) {
        // Builds whatever activity the main screen started last as the list screen, so this must
        // be called right after the click that starts it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(DisplayFragmentWithBackBtnActivity.class, intent).setup().get();
    }
}
