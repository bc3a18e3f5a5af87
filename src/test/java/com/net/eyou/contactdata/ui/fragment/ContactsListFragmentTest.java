package com.net.eyou.contactdata.ui.fragment;

import static net.cynefen.ecloud.ui.fragment.HomeFragmentTest.openTab;
import static net.cynefen.ecloud.ui.fragment.HomeFragmentTest.signedIn;
import static net.cynefen.ui.SignInDriver.EMAIL;
import static net.cynefen.ui.SignInDriver.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.Map;

import net.cynefen.ares.account.contact.LocalContact;
import net.cynefen.ares.account.contact.LocalContactManager;
import net.cynefen.ares.app.R;
import net.cynefen.ares.framework.contact.BaseContactManager;
import net.cynefen.ui.SignInDriver;
import net.cynefen.ui.activity.MainActivity;
import net.cynefen.ui.activity.MainTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsListFragmentTest {

    private SignInDriver driver;

    @Before
    public void start() throws Exception {
        driver = new SignInDriver().start();
    }

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void contactsTabListsLocalAndMailContactsAndShowsTheCloudAddressBook() throws Exception {
        Map<String, String> colleagues = new LinkedHashMap<>();
        colleagues.put("zoe.vcf", "BEGIN:VCARD\r\nVERSION:3.0\r\nUID:zoe-1\r\nFN:Zoe Zuse\r\nEMAIL:zoe@sinolab.com\r\nEND:VCARD\r\n");
        driver.data.user(EMAIL).addressBooks.put("colleagues", colleagues);
        MainActivity main = signedIn(driver);
        LocalContact carl = new LocalContact();
        carl.setContact_email("carl@sinolab.com");
        carl.setReal_name("Carl");
        LocalContactManager.getInstance(main).addlocalcontact(carl);
        BaseContactManager.getInstance().addContactIfNotExist("bob@sinolab.com", "Bob", EMAIL);
        openTab(main, MainTab.CONTACT);

        ListView list = main.findViewById(R.id.contacts_list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(main.getString(R.string.contacts_cloud_address_book), list.getAdapter().getItem(0));
        assertEquals("Carl  carl@sinolab.com", list.getAdapter().getItem(1));
        assertEquals("Bob  bob@sinolab.com", list.getAdapter().getItem(2));

        list.performItemClick(null, 0, 0);
        RecyclerView books = main.findViewById(com.net.eyou.contactdata.R.id.cloud_group_list);
        waitFor(() -> books.getAdapter() != null && books.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, list.getVisibility());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
