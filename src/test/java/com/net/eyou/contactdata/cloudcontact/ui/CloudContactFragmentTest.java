package com.net.eyou.contactdata.cloudcontact.ui;

import static net.cynefen.ui.SignInDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.net.eyou.contactdata.R;
import com.pelvora.common.breadcrumbs.BreadcrumbsView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.stubs.server.StandInData;
import net.cynefen.ui.SignInDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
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
        // This card has both N and FN and is listed by its N parts, family name first; the other
        // card has only FN and is listed by it.
        colleagues.put("zoe.vcf", "BEGIN:VCARD\r\nVERSION:3.0\r\nUID:zoe-1\r\nN:Zuse;Zoe;;;\r\nFN:Zoe Zuse\r\n"
                + "EMAIL;TYPE=work:zoe@sinolab.com\r\nEND:VCARD\r\n");
        colleagues.put("bob.vcf", "BEGIN:VCARD\r\nVERSION:3.0\r\nUID:bob-1\r\nFN:Bob Babbage\r\nEMAIL:bob@sinolab.com\r\n"
                + "TEL:+86 10 5555\r\nEND:VCARD\r\n");
        driver.data.user(SignInDriver.EMAIL).addressBooks.put("colleagues", colleagues);
        // An empty second book, so the top level shows two rows.
        driver.data.user(SignInDriver.EMAIL).addressBooks.put("family", new LinkedHashMap<>());
        Account account = new Account(context, SignInDriver.EMAIL);
        account.setPassword(SignInDriver.PASSWORD);
        account.setmServerUrl(driver.api.url());
        // The screen works from the default account, so the account is both added and made
        // default.
        AccountManager.getInstance(context).addAccount(account);
        AccountManager.getInstance(context).setDefaultAccount(account);
    }

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void addressBooksAndTheirContactsAreListed() throws Exception {
        CloudContactActivity activity = opened().get();
        RecyclerView list = activity.findViewById(R.id.cloud_group_list);
        // Idling binds the books' rows before the first one is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("colleagues", name(list, 0));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Both levels hold two rows, so the count alone cannot tell books from contacts; the wait
        // also needs the first row to stop showing the book's name.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null
                && !"colleagues".equals(name(list, 0)));
        assertEquals("Bob Babbage", name(list, 0));
        assertEquals("Zuse Zoe", name(list, 1));
        // Two crumbs: the top level and the opened book.
        assertEquals(2, ((BreadcrumbsView) activity.findViewById(R.id.cloud_breadcrumbs_view)).getItems().size());
    }

    @Test
    public void domainWithoutCardDavIsReportedAsUnreachable() throws Exception {
        // With the CardDAV flag off before the screen opens, the first load fails and raises the
        // "unable" toast.
        driver.data.domain(SignInDriver.BUILT_IN_DOMAIN).hasCarddav = false;
        Robolectric.buildActivity(CloudContactActivity.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.clound_contact_Unable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadsThatFailAreReportedAndLeaveTheListAsItWas() throws Exception {
        ActivityController<CloudContactActivity> controller = opened();
        RecyclerView list = controller.get().findViewById(R.id.cloud_group_list);
        BreadcrumbsView crumbs = controller.get().findViewById(R.id.cloud_breadcrumbs_view);
        StandInData.Domain domain = driver.data.domain(SignInDriver.BUILT_IN_DOMAIN);
        domain.hasCarddav = false;
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        // After a failed folder load the loading dialog is closed and no crumb is added, so the
        // list stays at book level.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, crumbs.getItems().size());

        domain.hasCarddav = true;
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The same tap succeeds once the flag is back on, which opens the book for the reload
        // checks below.
        waitFor(() -> "Bob Babbage".equals(name(list, 0)));
        // the open folder is loaded again as the screen comes back and on a pull
        domain.hasCarddav = false;
        // Resuming reloads the open folder, and that reload fails with the second toast.
        controller.pause().resume();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        pull(controller.get().findViewById(R.id.cloudcontact_swipeLayout));
        // The pull's reload fails too, which gives the third toast.
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        // Neither failed reload replaces the two contacts from the last good load.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Zuse Zoe", name(list, 1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingWhileAFolderLoadsStopsNothing() throws Exception {
        ActivityController<CloudContactActivity> controller = opened();
        RecyclerView list = controller.get().findViewById(R.id.cloud_group_list);
        BreadcrumbsView crumbs = controller.get().findViewById(R.id.cloud_breadcrumbs_view);
        CloudContactFragment fragment = (CloudContactFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // The lock holds back the server's reply until the screen has been paused, stopped and
        // destroyed, so the folder load finishes after the screen is gone.
        synchronized (driver.data) {
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            controller.pause().stop().destroy();
        }
        // The crumb is still added after the screen is destroyed.
        waitFor(() -> crumbs.getItems().size() == 2);
        // the contacts, sent right after the crumb, reach the screen that has gone
        for (int i = 0; i < 50 && !fragment.handler.hasMessages(0); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The address book screen, once it lists the user's two address books.
     */
    private ActivityController<CloudContactActivity> opened() throws Exception {
        ActivityController<CloudContactActivity> controller;
        // The server answers once the screen has resumed, as it does on a device
        synchronized (driver.data) {
            controller = Robolectric.buildActivity(CloudContactActivity.class).setup();
        }
        RecyclerView list = controller.get().findViewById(R.id.cloud_group_list);
        // Two rows are the two address books from setup.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        return controller;
    }

    /**
     * A pull on the list: the refresh its layout reports once the gesture's animation has run (no
     * animation runs here), and the refresh's delay.
     */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // Reads the private mListener field by reflection and calls its onRefresh directly. The
        // looper then runs two seconds of its clock so the refresh's delayed work is done.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String name(RecyclerView list, int position) {
        // Idles first so that pending binds are applied. A row that is not bound yet gives null,
        // which the callers' waits treat as not ready.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.cloud_contact_name)).getText().toString();
    }
}
