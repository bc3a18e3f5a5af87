/*
 * Checks under Robolectric that the app's log is running once the application exists, and that
 * generating the log yields a real file under the app's external files folder.
 */
package net.cynefen.ares.framework;

import static org.junit.Assert.assertTrue;

import java.io.File;

import net.cynefen.ares.framework.log.XlogApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MailChatApplicationTest {

    @Test
    public void startWritesTheDaysLogFileInTheLogFolder() {
        MailChatApplication application = (MailChatApplication) RuntimeEnvironment.getApplication();
        // The flag is read with no setup of its own, so the log must be started while the
        // application is created.
        assertTrue(XlogApi.isStarted);

        File logFile = XlogApi.generateXlog(application);

        assertTrue(logFile.getAbsolutePath(), logFile.isFile());
        // A prefix check on absolute paths lets the file sit in any subfolder of the external
        // files folder.
        assertTrue(logFile.getParentFile().getAbsolutePath().startsWith(application.getExternalFilesDir(null).getAbsolutePath()));
    }
}
