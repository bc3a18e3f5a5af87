/*
 * Robolectric tests of the account settings fragment, run in a bare FragmentActivity against the
 * account, database and GreenMail server that MailTestBase provides. Every test but the last calls
 * open(). open() attaches a FolderListFragment first, waits until that fragment has the inbox, and
 * only then adds AccountSettingFragment with ME as its account argument. Clicks on the fragment's
 * rows go through click(). Results are read back from views, stored preferences and accounts, the
 * mail database, the intents Robolectric records as started, dialogs, and the messages the
 * GreenMail servers received.
 */
package net.cynefen.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.app.R;
import net.cynefen.ares.framework.preferences.GlobalPreferences;
import net.cynefen.ares.mail.MailTestBase;
import net.cynefen.ares.mail.db.MailDbApi;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.activity.MailComposeActivity;
import net.cynefen.ares.mail.ui.activity.ServerSettingActivity;
import net.cynefen.ares.mail.ui.fragment.FolderListFragment;
import net.cynefen.ui.SignInDriver;
import net.cynefen.ui.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AccountSettingFragmentTest extends MailTestBase {
    /**
     * The activity the latest open() built; click() and the assertions look views up in it.
     */
    private FragmentActivity host;
    /**
     * Loaded once and kept, so a test that loads the inbox itself before open() keeps that same
     * object.
     */
    private MailFolder inbox;

    @Before
    public void signedIn() {
        // Runs before each test: the base class's account becomes both the AccountManager default
        // and the mail manager's current account.
        AccountManager.getInstance(context).setDefaultAccount(account);
        manager.setCurrentAccount(mailAccount);
    }

    /**
     * The fragment as the settings would show it, with the mail tab's folder list alive.
     */
    private void open() throws Exception {
        // Reuses an inbox a test has already loaded rather than loading it again.
        if (inbox == null) {
            inbox = loadFolder(MailFolder.Type.INBOX);
        }
        // setup() drives the activity through create, start and resume, so its content view exists
        // before fragments are added.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FolderListFragment folders = new FolderListFragment();
        // commitNow attaches the folder list at once; the wait below polls until it can return the
        // INBOX folder, and only then is the settings fragment added.
        host.getSupportFragmentManager().beginTransaction().add(folders, "folders").commitNow();
        SignInDriver.waitFor(() -> folders.getFolderByType(MailFolder.Type.INBOX) != null);
        AccountSettingFragment fragment = new AccountSettingFragment();
        Bundle arguments = new Bundle();
        arguments.putString(AccountSettingFragment.EXTRA_ACCOUNT_UUID, ME);
        fragment.setArguments(arguments);
        // commitNow, so the fragment's views can be found as soon as open() returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @Test
    public void bccToSelfAndAccountOnTopAreStored() throws Exception {
        // Starts the preference at false, so reading true at the end can only come from the click.
        GlobalPreferences.setIsMailinfoaccTop(false);
        open();
        // The send-to-self row is clicked, but the assertion checks its checkbox, so the row click
        // must toggle that box and store bccself on the account.
        click(R.id.layout_setting_send_mail_to_self);
        click(R.id.cb_mailinfo_mailinfo_acctop_self);

        assertTrue(((CheckBox) host.findViewById(R.id.cb_send_mail_to_self)).isChecked());
        assertTrue(AccountManager.getInstance(context).getAccountByEmail(ME).isBccself());
        // GlobalPreferences is initialised again from the context before the read.
        GlobalPreferences.init(context);
        assertTrue(GlobalPreferences.isIsMailinfoaccTop());
    }

    @Test
    public void downloadsMoreOfTheInboxThanTheCachedWindow() throws Exception {
        // 23 messages reach the server's INBOX before the fragment opens.
        for (int i = 0; i < 23; i++) {
            deliver("INBOX", BOB, "Report " + i, "Text " + i, null);
        }
        // The inbox is reloaded after delivery, and loadMails fills the local cache, which the
        // label then reports as 20 of the 23.
        inbox = loadFolder(MailFolder.Type.INBOX);
        loadMails(inbox);
        open();
        assertEquals(host.getString(R.string.setting_server_settingsync_cached, 20),
                ((TextView) host.findViewById(R.id.layout_setting_server_sync_cached)).getText().toString());

        // The sync row opens a dialog; find() takes the first ListView in its window, and clicking
        // position 0 picks the first entry.
        click(R.id.layout_setting_server_sync);
        ListView counts = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        counts.performItemClick(null, 0, 0);
        // After that pick, the latest dialog is the loading one, which must be showing until the
        // download ends.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // Once loading closes, the database must hold all 23, i.e. 3 more than the 20 cached
        // before.
        SignInDriver.waitFor(() -> !loading.isShowing());
        assertEquals(23, MailDbApi.getInstance(context).getFolderEmailCount(mailAccount, inbox));
    }

    @Test
    public void opensTheServerAndSoundSettings() throws Exception {
        open();
        click(R.id.layout_setting_server_setting);
        // getNextStartedActivity pops the intent the click started, so the next call below sees
        // the notification intent.
        Intent server = shadowOf(host).getNextStartedActivity();
        assertEquals(ServerSettingActivity.class.getName(), server.getComponent().getClassName());
        assertEquals(ME, server.getStringExtra(ServerSettingActivity.EXTRA_EMAIL));

        click(R.id.layout_setting_server_settingnotification);
        Intent sound = shadowOf(host).getNextStartedActivity();
        // Channel notification settings need Android 8 or later; the channel id must be
        // "emailReceived".
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, sound.getAction());
        assertEquals("emailReceived", sound.getStringExtra(Settings.EXTRA_CHANNEL_ID));
    }

    @Test
    public void anEditedSmtpPortIsShownAgainAndUsedByTheNextSend() throws Exception {
        // Port 0 makes the system pick a free port; the socket is closed so a second GreenMail
        // SMTP server can bind that number.
        int freePort;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        GreenMail otherSmtp = new GreenMail(new ServerSetup(freePort, "127.0.0.1", "smtp"));
        // Authentication is off, so this server takes mail without the account's login.
        otherSmtp.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        otherSmtp.start();
        try {
            open();
            ServerSettingActivity server = openServerSetting();
            // The screen first shows the base GreenMail server's IMAP host, IMAP port and SMTP
            // port.
            assertEquals("127.0.0.1", ((EditText) server.findViewById(R.id.et_server_imap_host)).getText().toString());
            assertEquals(String.valueOf(greenMail.getImap().getPort()), ((EditText) server.findViewById(R.id.et_server_imap_port)).getText().toString());
            EditText smtpPort = server.findViewById(R.id.et_server_smtp_port);
            assertEquals(String.valueOf(greenMail.getSmtp().getPort()), smtpPort.getText().toString());

            // Saving the second server's port must finish the screen, and reopening it must show
            // that port again.
            smtpPort.setText(String.valueOf(otherSmtp.getSmtp().getPort()));
            server.findViewById(R.id.btn_server_setting_save).performClick();
            assertTrue(server.isFinishing());
            assertEquals(String.valueOf(otherSmtp.getSmtp().getPort()),
                    ((EditText) openServerSetting().findViewById(R.id.et_server_smtp_port)).getText().toString());

            // Starts the compose screen through its static starter, then builds it from the intent
            // that call recorded.
            MailComposeActivity.actionStart(host, -1L, Mail.Type.NORMAL, null, null, null, null, null, null, null, null, -1L, null);
            MailComposeActivity compose = Robolectric.buildActivity(MailComposeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
            ((TextView) compose.findViewById(R.id.compose_to_input)).setText(BOB);
            ((TextView) compose.findViewById(R.id.compose_subject)).setText("Via the new port");
            compose.findViewById(R.id.compose_send).performClick();
            // Waits until the second server has exactly one message; the base server must have
            // none, so the send used the edited port.
            SignInDriver.waitFor(() -> otherSmtp.getReceivedMessages().length == 1);
            assertEquals("Via the new port", otherSmtp.getReceivedMessages()[0].getSubject());
            assertEquals(0, greenMail.getReceivedMessages().length);
        } finally {
            // Stops the second server even when an assertion fails.
            otherSmtp.stop();
        }
    }

    /**
     * Clicks the server settings row and builds the started screen with setup(), so its fields are
     * filled before they are read.
     */
    private ServerSettingActivity openServerSetting() {
        click(R.id.layout_setting_server_setting);
        return Robolectric.buildActivity(ServerSettingActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void loggingOutTheLastAccountReturnsToSignIn() throws Exception {
        open();
        click(R.id.tv_account_del);
        // The latest dialog must be a MaterialDialog; its positive button confirms the logout.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();

        // With the only account removed, the host finishes, no account remains, and the sign-in
        // screen is started.
        assertTrue(host.isFinishing());
        assertTrue(AccountManager.getInstance(context).getAllAccounts().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAnAccountTheScreenOpensAndCloses() {
        // No arguments Bundle is set, so the fragment gets no account id; adding and removing it
        // must not throw, and getView() is null afterwards.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AccountSettingFragment fragment = new AccountSettingFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();

        assertNull(fragment.getView());
    }

    /**
     * ButterKnife's click listeners share one switch that the main looper turns back on after
     * each click, so the looper runs after every click.
     */
    private void click(int id) {
        host.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search: returns the view itself if it has the type, else the first match among
     * its children in index order, or null. A dialog's decor view thus yields the ListView nested
     * inside it.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
