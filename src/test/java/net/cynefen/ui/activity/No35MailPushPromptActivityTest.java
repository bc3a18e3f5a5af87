/*
 * Checks that the prompt screen shows text that starts and ends with two given strings, and that
 * it finishes when its OK button is tapped.
 */
package net.cynefen.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import net.cynefen.ares.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class No35MailPushPromptActivityTest {

    @Test
    public void showsThePromptAndClosesOnOk() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // action only starts the screen from the launcher. Robolectric doesn't create it, so it is
        // built from the intent the launcher recorded.
        No35MailPushPromptActivity.action(launcher);
        No35MailPushPromptActivity activity = Robolectric.buildActivity(No35MailPushPromptActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();

        String prompt = ((TextView) activity.findViewById(R.id.tv_prompt)).getText().toString();
        // The middle of the prompt is left unchecked; passing the prompt as the message shows the
        // actual text when the assertion fails.
        assertTrue(prompt, prompt.startsWith(activity.getString(R.string.no_35mail_push_prompt_2))
                && prompt.endsWith(activity.getString(R.string.no_35mail_push_prompt_3)));

        activity.findViewById(R.id.bt_sure).performClick();
        assertTrue(activity.isFinishing());
    }
}
