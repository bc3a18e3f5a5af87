/*
 * End-to-end Robolectric test of the settings tab in MainActivity. A SignInDriver is started
 * before the test and stopped after, and HomeFragmentTest's signedIn and openTab bring up the
 * signed-in main screen on the SETTING tab. The account row and the change-account row each start
 * a DisplayFragmentWithBackBtnActivity, which open() builds from the intent MainActivity recorded.
 */
package net.cynefen.ui.fragment;

import static net.cynefen.ui.SignInDriver.EMAIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.app.R;
import net.cynefen.ui.SignInDriver;
import net.cynefen.ui.activity.DisplayFragmentWithBackBtnActivity;
import net.cynefen.ui.activity.MainActivity;
import net.cynefen.ui.activity.MainTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static net.cynefen.ecloud.ui.fragment.HomeFragmentTest.openTab;
import static net.cynefen.ecloud.ui.fragment.HomeFragmentTest.signedIn;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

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
    public void settingsTabOpensTheAccountsSettingsAndTheAccountSwitch() throws Exception {
        // The tab must show the signed-in EMAIL before anything is clicked.
        MainActivity main = signedIn(driver);
        openTab(main, MainTab.SETTING);
        assertEquals(EMAIL, ((TextView) main.findViewById(R.id.setting_account_email)).getText().toString());

        main.findViewById(R.id.setting_account).performClick();
        DisplayFragmentWithBackBtnActivity settings = open(main);
        assertEquals(settings.getString(R.string.title_account_setting),
                ((TextView) settings.findViewById(R.id.textView_toolbar_title)).getText().toString());
        // The account name view's id comes from the lcaldav module's R.
        assertEquals("Ada Lovelace", ((TextView) settings.findViewById(net.cynefen.lcaldav.R.id.tv_account_name)).getText().toString());
        // Clicks every ImageButton among the toolbar's children; the back button is one of them,
        // and the screen must finish.
        for (int i = 0; i < settings.mToolbar.getChildCount(); i++) {
            if (settings.mToolbar.getChildAt(i) instanceof ImageButton) {
                settings.mToolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(settings.isFinishing());

        main.findViewById(R.id.setting_change_account).performClick();
        ListView accounts = open(main).findViewById(R.id.liv_userlist);
        // Only the signed-in account is listed, as the single row.
        assertEquals(1, accounts.getAdapter().getCount());
        assertEquals(EMAIL, ((Account) accounts.getAdapter().getItem(0)).getEmail());
    }

    /**
     * Builds the screen from the intent MainActivity started last and runs setup(), so its views
     * exist.
     */
    private static DisplayFragmentWithBackBtnActivity open(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(DisplayFragmentWithBackBtnActivity.class, intent).setup().get();
    }
}
