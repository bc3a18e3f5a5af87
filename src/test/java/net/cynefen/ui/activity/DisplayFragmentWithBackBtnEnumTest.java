/*
 * Checks that page value 6 of DisplayFragmentWithBackBtnEnum holds the file picker fragment with
 * its title and right-button strings, and that value 7 maps to no page.
 */
package net.cynefen.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import net.cynefen.ares.framework.ui.fragment.FilePickerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisplayFragmentWithBackBtnEnumTest {

    @Test
    public void pageSixIsTheFilePicker() {
        Context context = RuntimeEnvironment.getApplication();
        DisplayFragmentWithBackBtnEnum page = DisplayFragmentWithBackBtnEnum.getPageByValue(6);

        assertEquals(FilePickerFragment.class, page.getClz());
        // The title and button text are resource ids, resolved through the application context to
        // compare them with the expected text.
        assertEquals("选择文件", context.getString(page.getTitle()));
        assertEquals("不选择", context.getString(page.getRightSubmitBtnText()));
        assertNull(DisplayFragmentWithBackBtnEnum.getPageByValue(7));
    }
}
