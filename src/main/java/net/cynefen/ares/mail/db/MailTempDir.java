package net.cynefen.ares.mail.db;

import android.content.Context;

import java.io.File;

/**
 * Folder of temporary copies handed to viewers (shared through the FileProvider).
 */
public class MailTempDir {
    private static final String DIRECTORY = "mail_temp";

    public static File getDirectory(Context context) {
        File directory = new File(context.getCacheDir(), DIRECTORY);
        directory.mkdirs();
        return directory;
    }

    /**
     * A file of that name in the temp folder; an existing one is replaced.
     */
    public static File getFileForWriting(Context context, String name) {
        File file = new File(getDirectory(context), new File(name).getName());
        if (file.exists()) {
            file.delete();
        }
        return file;
    }
}
