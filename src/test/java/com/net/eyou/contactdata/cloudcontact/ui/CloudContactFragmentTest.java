package com.net.eyou.contactdata.cloudcontact.ui;

import static net.cynefen.ui.SignInDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.net.eyou.contactdata.R;
import com.pelvora.common.breadcrumbs.BreadcrumbsView;

import java.util.LinkedHashMap;
import java.util.Map;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ui.SignInDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CloudContactFragmentTest {

    private SignInDriver driver;
    private Context context;

    @Before
    public void start() throws Exception {
        driver = new SignInDriver().start();
        context = RuntimeEnvironment.getApplication();
        Map<String, String> colleagues = new LinkedHashMap<>();
        colleagues.put("zoe.vcf", "BEGIN:VCARD\r\nVERSION:3.0\r\nUID:zoe-1\r\nN:Zuse;Zoe;;;\r\nFN:Zoe Zuse\r\n"
                + "EMAIL;TYPE=work:zoe@sinolab.com\r\nEND:VCARD\r\n");
        colleagues.put("bob.vcf", "BEGIN:VCARD\r\nVERSION:3.0\r\nUID:bob-1\r\nFN:Bob Babbage\r\nEMAIL:bob@sinolab.com\r\n"
                + "TEL:+86 10 5555\r\nEND:VCARD\r\n");
        driver.data.user(SignInDriver.EMAIL).addressBooks.put("colleagues", colleagues);
        driver.data.user(SignInDriver.EMAIL).addressBooks.put("family", new LinkedHashMap<>());
        Account account = new Account(context, SignInDriver.EMAIL);
        account.setPassword(SignInDriver.PASSWORD);
        account.setmServerUrl(driver.api.url());
        AccountManager.getInstance(context).addAccount(account);
        AccountManager.getInstance(context).setDefaultAccount(account);
    }

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void addressBooksAndTheirContactsAreListed() throws Exception {
        CloudContactActivity activity;
        // The server answers once the screen has resumed, as it does on a device
        synchronized (driver.data) {
            activity = Robolectric.buildActivity(CloudContactActivity.class).setup().get();
        }
        RecyclerView list = activity.findViewById(R.id.cloud_group_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("colleagues", name(list, 0));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null
                && !"colleagues".equals(name(list, 0)));
        assertEquals("Bob Babbage", name(list, 0));
        assertEquals("Zuse Zoe", name(list, 1));
        assertEquals(2, ((BreadcrumbsView) activity.findViewById(R.id.cloud_breadcrumbs_view)).getItems().size());
    }

    @Test
    public void domainWithoutCardDavIsReportedAsUnreachable() throws Exception {
        driver.data.domain(SignInDriver.BUILT_IN_DOMAIN).hasCarddav = false;
        Robolectric.buildActivity(CloudContactActivity.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.clound_contact_Unable), ShadowToast.getTextOfLatestToast());
    }

    private static String name(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.cloud_contact_name)).getText().toString();
    }
}
