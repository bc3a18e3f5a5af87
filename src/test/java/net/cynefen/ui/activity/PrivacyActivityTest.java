/*
 * Checks the privacy page's two ways out. Declining asks in a dialog and, once confirmed, finishes
 * with the isagree key still absent. Pressing back on the page, when MainActivity opened it for a
 * result, ends the main screen too.
 */
package net.cynefen.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import net.cynefen.ares.app.R;
import net.cynefen.ares.framework.mmkv.GMMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    @Test
    public void decliningAsksFirstAndStoresNothing() {
        GMMKV.remove("isagree");
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();

        activity.findViewById(R.id.tv_privacy_n).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        dialog.findViewById(net.cynefen.ares.framework.R.id.tv_message_confirm).performClick();

        assertTrue(activity.isFinishing());
        assertFalse(GMMKV.contains("isagree"));
    }

    @Test
    public void backOnThePrivacyPageEndsTheApp() {
        GMMKV.remove("isagree");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without the key, MainActivity starts the privacy page for a result.
        Intent privacyIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, privacyIntent).setup().get();

        privacy.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(privacy.isFinishing());
        // Robolectric doesn't deliver results itself, so the privacy page's result code and data
        // are handed back to the main screen here.
        shadowOf(main).receiveResult(privacyIntent, shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());

        assertTrue(main.isFinishing());
        // An empty tab bar shows that the main screen finished without building its tabs.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildCount());
    }
}
