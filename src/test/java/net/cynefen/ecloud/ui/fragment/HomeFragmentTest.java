package net.cynefen.ecloud.ui.fragment;

import static net.cynefen.ui.SignInDriver.EMAIL;
import static net.cynefen.ui.SignInDriver.PASSWORD;
import static net.cynefen.ui.SignInDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.cynefen.ares.app.R;
import net.cynefen.ares.framework.mmkv.GMMKV;
import net.cynefen.stubs.server.StandInData;
import net.cynefen.ui.SignInDriver;
import net.cynefen.ui.activity.LoginActivity;
import net.cynefen.ui.activity.MainActivity;
import net.cynefen.ui.activity.MainTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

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
    public void diskTabListsTheTopFolderAndOpensASubfolder() throws Exception {
        StandInData.User ada = driver.data.user(EMAIL);
        // Parent 0 is the top folder, and the returned folder's id becomes the parent of q3.pdf
        // below. The folder is expected back as "Reports/", while files keep their plain names.
        StandInData.DiskFile reports = driver.data.addDiskFile(ada, 0, "Reports", true, 0);
        driver.data.addDiskFile(ada, 0, "notes.txt", false, 12);
        driver.data.addDiskFile(ada, reports.id, "q3.pdf", false, 2048);
        MainActivity main = signedIn(driver);
        openTab(main, MainTab.DISK);

        ListView list = main.getSupportFragmentManager().findFragmentByTag("d").getView().findViewById(R.id.disk_list);
        // The list fills from an HTTP answer handled on the main looper, so waitFor keeps running
        // the looper until both top entries have arrived.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Reports/", list.getAdapter().getItem(0));
        assertEquals("notes.txt", list.getAdapter().getItem(1));

        // Tapping row 0 opens Reports, and its single file replaces the list; back then brings the
        // two top entries into the same ListView again.
        list.performItemClick(null, 0, 0);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("q3.pdf", list.getAdapter().getItem(0));
        main.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    /**
     * The main screen after the user of the stand-in has signed in.
     */
    public static MainActivity signedIn(SignInDriver driver) throws Exception {
        // The agreement key is stored first; PrivacyActivityTest shows that without it
        // MainActivity starts the privacy page for a result instead of building its tabs.
        GMMKV.encode("isagree", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        driver.signIn(login, EMAIL, PASSWORD);
        // The main screen is built from the intent the login screen started, which only appears
        // once the sign-in answer has been processed.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    public static void openTab(MainActivity main, MainTab tab) {
        ViewGroup tabs = main.findViewById(R.id.main_tab_bar);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // The tab is matched by its title text, and every child with that title is clicked.
            if (tab.getTitle().contentEquals(((TextView) tabs.getChildAt(i).findViewById(R.id.tab_title)).getText())) {
                tabs.getChildAt(i).performClick();
            }
        }
    }
}
