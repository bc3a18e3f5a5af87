package com.net.eyou.contactdata.ui.fragment;

import static net.cynefen.ecloud.ui.fragment.HomeFragmentTest.openTab;
import static net.cynefen.ecloud.ui.fragment.HomeFragmentTest.signedIn;
import static net.cynefen.ui.SignInDriver.BUILT_IN_DOMAIN;
import static net.cynefen.ui.SignInDriver.EMAIL;
import static net.cynefen.ui.SignInDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.contact.LocalContact;
import net.cynefen.ares.account.contact.LocalContactManager;
import net.cynefen.ares.app.R;
import net.cynefen.ares.mail.ui.MailListFragmentTest;
import net.cynefen.ares.mail.ui.activity.UserInfoActivity;
import net.cynefen.stubs.server.ApiStandIn;
import net.cynefen.stubs.server.StandInData;
import net.cynefen.ui.SignInDriver;
import net.cynefen.ui.activity.MainActivity;
import net.cynefen.ui.activity.MainTab;

import okhttp3.Dispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsListFragmentTest {

    private SignInDriver driver;

    @Before
    public void start() throws Exception {
        driver = new SignInDriver().start();
        StandInData.Domain domain = driver.data.domain(BUILT_IN_DOMAIN);
        domain.addGroup(0, "Research");
        domain.addGroup(0, "Sales");
        StandInData.User grace = driver.data.addUser("grace@sinolab.com", "secret", "Grace Hopper");
        // Setting the org unit to a department's name is what lists this member under that
        // department.
        grace.orgUnit = "Research";
        grace.telWork = "555-0199";
        driver.data.addUser("alan@sinolab.com", "secret", "Alan Turing").orgUnit = "Sales";
        domain.mailLists.put("research@sinolab.com", Arrays.asList("grace@sinolab.com", "nobody@sinolab.com"));
    }

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void contactsTabListsLocalAndMailContactsAndShowsTheCloudAddressBook() throws Exception {
        Map<String, String> colleagues = new LinkedHashMap<>();
        // Only this one book is added in this test, so the cloud list later waits for exactly one
        // row.
        colleagues.put("zoe.vcf", "BEGIN:VCARD\r\nVERSION:3.0\r\nUID:zoe-1\r\nFN:Zoe Zuse\r\nEMAIL:zoe@sinolab.com\r\nEND:VCARD\r\n");
        driver.data.user(EMAIL).addressBooks.put("colleagues", colleagues);
        // a sender without display name is named after the part before "@"
        GreenMailUtil.sendTextEmail(EMAIL, "carol@sinolab.com", "Hi", "From Carol", driver.greenMail.getSmtp().getServerSetup());
        MainActivity main = signedIn(driver);
        // Waiting until the mail shows in the mail list makes sure its sender exists before the
        // contacts tab is opened.
        waitFor(() -> "carol".equals(MailListFragmentTest.row(main, 0, R.id.tv_mail_list_sender)));
        LocalContact carl = new LocalContact();
        carl.setContact_email("carl@sinolab.com");
        carl.setReal_name("Carl");
        LocalContactManager.getInstance(main).addlocalcontact(carl);
        LocalContact dan = new LocalContact();
        dan.setContact_email("dan@sinolab.com");
        // This local contact has no real name, so its row shows the part of the address before the
        // "@".
        LocalContactManager.getInstance(main).addlocalcontact(dan);
        openTab(main, MainTab.CONTACT);

        ListView list = main.findViewById(R.id.contacts_list);
        // The expected order is: the cloud address book entry, the departments ending in "/", the
        // mailing lists with member counts, the two local contacts in the order added, then the
        // signed-in user and the mail sender.
        assertRows(list, main.getString(R.string.contacts_cloud_address_book), "Research/", "Sales/",
                "all@sinolab.com (1 members)", "research@sinolab.com (2 members)",
                "Carl  carl@sinolab.com", "dan  dan@sinolab.com", "ada  ada@sinolab.com", "carol  carol@sinolab.com");

        // the server answers once the address book has resumed, as it does on a device
        synchronized (driver.data) {
            list.performItemClick(null, 0, 0);
        }
        RecyclerView books = main.findViewById(com.net.eyou.contactdata.R.id.cloud_group_list);
        waitFor(() -> books.getAdapter() != null && books.getAdapter().getItemCount() == 1);
        // The cloud address book takes the contacts list's place, and a back press brings the list
        // back.
        assertEquals(View.GONE, list.getVisibility());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void departmentsListTheirPeopleAndMailingListsTheirMembers() throws Exception {
        MainActivity main = signedIn(driver);
        openTab(main, MainTab.CONTACT);
        ListView list = main.findViewById(R.id.contacts_list);
        String[] top = {main.getString(R.string.contacts_cloud_address_book), "Research/", "Sales/",
                "all@sinolab.com (1 members)", "research@sinolab.com (2 members)"};
        assertRows(list, top);

        tap(list, "Research/");
        assertRows(list, "Grace Hopper  grace@sinolab.com");
        // Back from a department returns to the same five top-level rows.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertRows(list, top);

        tap(list, "research@sinolab.com (2 members)");
        // A mailing list shows its members, including the one with no user.
        assertRows(list, "Grace Hopper  grace@sinolab.com", "nobody  nobody@sinolab.com");
    }

    @Test
    public void searchFindsPeopleAndDepartmentsByNameAndAnEmptySearchChangesNothing() throws Exception {
        MainActivity main = signedIn(driver);
        openTab(main, MainTab.CONTACT);
        ListView list = main.findViewById(R.id.contacts_list);
        EditText search = main.findViewById(R.id.contacts_search);
        // Waiting for the five top-level rows keeps the first search from racing the tab's first
        // load.
        waitFor(() -> list.getAdapter().getCount() == 5);

        search.setText("hopper");
        // Fires the keyboard's search action, which is what starts a search.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertRows(list, "Grace Hopper  grace@sinolab.com");

        // the empty search starts no request: once none is left, the result is still shown
        search.setText("  ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Dispatcher http = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // Running and queued calls are both counted on the shared client, because a queued call
        // could still change the rows after the check.
        waitFor(() -> http.runningCallsCount() + http.queuedCallsCount() == 0);
        assertRows(list, "Grace Hopper  grace@sinolab.com");

        search.setText("sales");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search by department name finds the department row, and tapping it lists that
        // department's people.
        assertRows(list, "Sales/");
        tap(list, "Sales/");
        assertRows(list, "Alan Turing  alan@sinolab.com");
    }

    @Test
    public void tappingAPersonOpensTheirContactInfo() throws Exception {
        MainActivity main = signedIn(driver);
        openTab(main, MainTab.CONTACT);
        ListView list = main.findViewById(R.id.contacts_list);
        waitFor(() -> list.getAdapter().getCount() == 5);
        tap(list, "Research/");
        assertRows(list, "Grace Hopper  grace@sinolab.com");

        tap(list, "Grace Hopper  grace@sinolab.com");
        // Tapping a person starts the info screen, which is then built from that same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), intent.getComponent().getClassName());
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        TextView name = info.findViewById(net.cynefen.ares.mail.R.id.mailuser_textview_name);
        waitFor(() -> "Grace Hopper".equals(name.getText().toString()));
        // The phone view may not exist until the info has loaded, so the wait checks for the view
        // before its text is read.
        waitFor(() -> info.findViewById(net.cynefen.ares.mail.R.id.tv_userinfo_phone) != null);
        assertEquals("555-0199", ((TextView) info.findViewById(net.cynefen.ares.mail.R.id.tv_userinfo_phone)).getText().toString());
        assertEquals("Research", ((TextView) info.findViewById(net.cynefen.ares.mail.R.id.tv_userinfo_department)).getText().toString());
    }

    @Test
    public void anAccountOnAnotherServerListsItsOwnDepartments() throws Exception {
        // signed in on the stand-in first, whose address is kept for calls without an account
        MainActivity main = signedIn(driver);
        StandInData lab = new StandInData();
        lab.addDomain("lab.org", "127.0.0.1", 1, "127.0.0.1", 1).addGroup(0, "Optics");
        lab.addUser("eve@lab.org", "pw", "Eve");
        ApiStandIn server = new ApiStandIn(lab);
        server.start();
        try {
            // Signs in on the second data set directly, then copies the token and device key onto
            // a new account that points at the second server's URL.
            StandInData.Token token = lab.signIn("eve@lab.org", "pw");
            Account eve = new Account(main, "eve@lab.org");
            eve.setToken(token.accessToken);
            eve.setDeviceKey(token.deviceKey);
            eve.setIsHavemfa(true);
            eve.setIsContactModule(true);
            eve.setmServerUrl(server.url());
            AccountManager.getInstance(main).addAccount(eve);
            AccountManager.getInstance(main).setDefaultAccount(eve);
            // A new main screen is built so that it reads the new default account from the start.
            MainActivity eves = Robolectric.buildActivity(MainActivity.class).setup().get();
            openTab(eves, MainTab.CONTACT);
            ListView list = eves.findViewById(R.id.contacts_list);
            // Waits only for the second server's department to appear, whatever else is listed.
            waitFor(() -> shown(list).contains("Optics/"));
        } finally {
            // Stops the second server even when the wait fails, so it does not outlive the test.
            server.stop();
        }
    }

    private static List<String> shown(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is compared by its adapter item's toString, not by the text shown in the
            // view.
            rows.add(list.getAdapter().getItem(i).toString());
        }
        return rows;
    }

    /**
     * Waits until the list shows as many rows, then checks them.
     */
    private static void assertRows(ListView list, String... rows) throws InterruptedException {
        waitFor(() -> list.getAdapter().getCount() == rows.length);
        assertEquals(Arrays.asList(rows), shown(list));
    }

    private static void tap(ListView list, String row) {
        // Taps a row at the position found from its text; no view is passed with the click.
        list.performItemClick(null, shown(list).indexOf(row), 0);
    }
}
