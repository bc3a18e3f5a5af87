/*
 * Drives the main screen's mail tab end to end. SignInDriver starts the servers and signs in, and
 * GreenMail holds the user's mail. Each test delivers or stores mails on GreenMail before signing
 * in, then polls the views with waitFor until the tab shows the expected state. The static helpers
 * row, subjects and choose read rows of the tab's RecyclerView and switch folders through the
 * folder picker, and they need no test instance. The tests cover opening a mail and its unread
 * mark, folders whose UIDs overlap while online and offline, and a refresh against a stopped IMAP
 * service.
 */
package net.cynefen.ares.mail.ui;

import static net.cynefen.ecloud.ui.fragment.HomeFragmentTest.signedIn;
import static net.cynefen.ui.SignInDriver.EMAIL;
import static net.cynefen.ui.SignInDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.cynefen.ares.framework.mmkv.GMMKV;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.activity.MailDetailActivity;
import net.cynefen.ares.mail.ui.fragment.FolderListFragment;
import net.cynefen.ares.mail.ui.fragment.MailListFragment;
import net.cynefen.ui.SignInDriver;
import net.cynefen.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen's mail tab, after a sign-in through the stand-in server with GreenMail holding the
 * user's mail.
 */
@RunWith(RobolectricTestRunner.class)
public class MailListFragmentTest {

    /**
     * Built anew in start and stopped in stop; deliver and store reach GreenMail through its
     * greenMail field.
     */
    private SignInDriver driver;

    @Before
    public void start() throws Exception {
        driver = new SignInDriver().start();
        // Stored after the servers start and before signedIn builds any activity, so every screen
        // of the test reads the flag as true.
        GMMKV.encode("isagree", true);
    }

    @After
    public void stop() {
        driver.stop();
    }

    private void deliver(String subject, String text) {
        // The sender's display name is "Bob Builder", which the first test expects as the row's
        // sender, and the mail goes over GreenMail's SMTP setup to the signed-in address.
        GreenMailUtil.sendTextEmail(EMAIL, "Bob Builder <bob@" + SignInDriver.BUILT_IN_DOMAIN + ">", subject, text, driver.greenMail.getSmtp().getServerSetup());
    }

    private static RecyclerView list(MainActivity main) {
        // The mail tab fragment is found by tag "a"; its view exists only after signedIn has built
        // the main activity, so callers use this only after that.
        return main.getSupportFragmentManager().findFragmentByTag("a").getView().findViewById(R.id.mail_list_recycler_view);
    }

    /** The text of a row's view, or null while the list has no such row laid out. */
    public static String row(MainActivity main, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out yet, so
        // callers see null and waitFor keeps polling.
        RecyclerView.ViewHolder holder = list(main).findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void aDeliveredMailShowsInTheMailTabAndATapOpensIt() throws Exception {
        // Delivered before signing in, so the inbox's first load already holds the mail.
        deliver("Quarterly report", "The figures are attached");
        MainActivity main = signedIn(driver);

        waitFor(() -> "Quarterly report".equals(row(main, 0, R.id.tv_mail_list_subject)));
        assertEquals("Bob Builder", row(main, 0, R.id.tv_mail_list_sender));
        View unread = list(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mail_list_unread);
        // Before the mail is opened, its row shows the unread marker.
        assertEquals(View.VISIBLE, unread.getVisibility());
        // the mail tab keeps the folder list that other screens look folders up in
        waitFor(() -> FolderListFragment.sInstance != null
                && FolderListFragment.sInstance.getFolderByType(MailFolder.Type.INBOX) != null);

        // Robolectric records the started intent instead of launching it, so the detail activity
        // is built by hand from that intent below.
        list(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MailDetailActivity.class.getName(), detail.getComponent().getClassName());
        MailDetailActivity activity = Robolectric.buildActivity(MailDetailActivity.class, detail).setup().get();
        TextView body = activity.findViewById(R.id.tv_mail_body);
        waitFor(() -> "The figures are attached".equals(body.getText().toString().trim()));
        assertEquals("Quarterly report", ((TextView) activity.findViewById(R.id.tv_mail_subject)).getText().toString());

        // read in the detail screen, so no longer marked unread in the list
        waitFor(() -> list(main).findViewHolderForAdapterPosition(0) != null && list(main)
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mail_list_unread).getVisibility() != View.VISIBLE);
    }

    @Test
    public void foldersWhoseUidsOverlapEachListTheirOwnMails() throws Exception {
        // The two delivered mails go to the inbox, and store puts three more folders beside it, so
        // the UIDs 1 and 2 recur across folders.
        deliver("Hello Ada", "Hi");
        deliver("Second hello", "Hi again");
        store("Sent", "Already sent", "Sent again");
        store("Drafts", "An old draft");
        store("Projects", "Plan", "Budget", "Schedule");
        MainActivity main = signedIn(driver);
        // subjects sorts the rows, so these lists are alphabetical and do not depend on the order
        // the tab shows.
        waitFor(() -> subjects(main).equals(Arrays.asList("Hello Ada", "Second hello")));
        View tab = main.getSupportFragmentManager().findFragmentByTag("a").getView();
        TextView folder = tab.findViewById(R.id.tv_mail_list_folder);
        // The tab opens on the inbox, named by its localized string.
        assertEquals(main.getString(R.string.mc_inbox_folder_name), folder.getText().toString());

        // every folder's UIDs start at 1, as IMAP's do; each switch lists that folder's own mails,
        // and the last round, with the server gone, what the app has stored of each
        String inbox = main.getString(R.string.mc_inbox_folder_name);
        String sent = main.getString(R.string.mc_sent_folder_name);
        String drafts = main.getString(R.string.mc_draft_folder_name);
        // The loop runs three rounds; round 2, the third, stops IMAP first, so those switches can
        // only show mails that were cached in the two earlier rounds.
        for (int round = 0; round < 3; round++) {
            if (round == 2) {
                driver.greenMail.getImap().stopService();
            }
            choose(tab, drafts);
            waitFor(() -> subjects(main).equals(Arrays.asList("An old draft")));
            choose(tab, sent);
            waitFor(() -> subjects(main).equals(Arrays.asList("Already sent", "Sent again")));
            assertEquals(sent, folder.getText().toString());
            // "Projects" is a folder the user made, so it is chosen by its raw name rather than a
            // string resource.
            choose(tab, "Projects");
            waitFor(() -> subjects(main).equals(Arrays.asList("Budget", "Plan", "Schedule")));
            choose(tab, inbox);
            waitFor(() -> subjects(main).equals(Arrays.asList("Hello Ada", "Second hello")));
        }
    }

    /** Stores mails on the server in the user's folder of that name (created if need be). */
    private void store(String folder, String... subjects) throws Exception {
        // The folder is looked up a second time rather than kept in a variable; createMailbox runs
        // only when it is missing, so a repeated call adds to the existing folder.
        GreenMailUser user = driver.greenMail.getUserManager().getUser(EMAIL);
        ImapHostManager folders = driver.greenMail.getManagers().getImapHostManager();
        com.icegreen.greenmail.store.MailFolder mailbox = folders.getFolder(user, folder) != null
                ? folders.getFolder(user, folder) : folders.createMailbox(user, folder);
        for (String subject : subjects) {
            // Stored straight into the IMAP folder without going through SMTP, each message from
            // bob to the user with the body "Text".
            mailbox.store(GreenMailUtil.createTextEmail("bob@" + SignInDriver.BUILT_IN_DOMAIN, EMAIL, subject, "Text",
                    driver.greenMail.getSmtp().getServerSetup()));
        }
    }

    /** The subjects the mail tab lists, in alphabetical order. */
    public static List<String> subjects(MainActivity main) {
        List<String> subjects = new ArrayList<>();
        // Reads one subject per adapter item; rows not laid out give null, and nullsFirst lets the
        // sort handle them instead of throwing, while the nulls keep an equality check failing
        // until every row shows.
        for (int i = 0; i < list(main).getAdapter().getItemCount(); i++) {
            subjects.add(row(main, i, R.id.tv_mail_list_subject));
        }
        Collections.sort(subjects, Comparator.nullsFirst(Comparator.naturalOrder()));
        return subjects;
    }

    /** Opens the folder list from the folder name above the mails and taps the named folder. */
    public static void choose(View tab, String name) throws Exception {
        // Tapping the folder name opens the picker container at once, so its visibility is
        // asserted without waiting.
        tab.findViewById(R.id.tv_mail_list_folder).performClick();
        View folders = tab.findViewById(R.id.mail_list_folder_container);
        assertEquals(View.VISIBLE, folders.getVisibility());
        // The folder ListView must be the container's first child.
        ListView listView = (ListView) ((ViewGroup) folders).getChildAt(0);
        // Folder names may load after the picker opens, so the index is found again once the name
        // is present.
        waitFor(() -> indexOf(listView, name) >= 0);
        shadowOf(listView).performItemClick(indexOf(listView, name));
        // The container hides once a folder is chosen, which marks the switch as taken.
        waitFor(() -> folders.getVisibility() == View.GONE);
    }

    /**
     * Items are compared to the name with equals, so the adapter items must be the folder name
     * strings; -1 means the name is not listed.
     */
    private static int indexOf(ListView listView, String name) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (name.equals(listView.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aRefusedServerKeepsTheListedMails() throws Exception {
        deliver("Minutes", "Of the last meeting");
        MainActivity main = signedIn(driver);
        waitFor(() -> "Minutes".equals(row(main, 0, R.id.tv_mail_list_subject)));
        SwipeRefreshLayout swipe = main.getSupportFragmentManager().findFragmentByTag("a").getView().findViewById(R.id.mail_list_swipe_layout);
        // The first load must finish before the refresh, or the spinner check below could pass on
        // the first load instead.
        waitFor(() -> !swipe.isRefreshing());

        driver.greenMail.getImap().stopService();
        // The swipe gesture is simulated by setting the spinner and calling onRefresh directly,
        // with IMAP already stopped so the fetch fails.
        swipe.setRefreshing(true);
        ((MailListFragment) main.getSupportFragmentManager().findFragmentByTag("a")).onRefresh();

        waitFor(() -> !swipe.isRefreshing());
        // After the failed refresh the spinner stops and the one listed mail stays.
        assertEquals(1, list(main).getAdapter().getItemCount());
        assertEquals("Minutes", row(main, 0, R.id.tv_mail_list_subject));
    }
}
