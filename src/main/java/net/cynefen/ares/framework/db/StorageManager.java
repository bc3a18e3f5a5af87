package net.cynefen.ares.framework.db;

import android.content.Context;

import java.io.File;

/**
 * Where the mail databases and downloaded attachments of each account live. Only the
 * "Internal Storage" provider exists: the app's private files folder.
 */
public class StorageManager {
    private static StorageManager sInstance;

    private final Context mContext;

    public static synchronized StorageManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StorageManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    private StorageManager(Context context) {
        mContext = context;
    }

    public File getRoot(String providerId) {
        File root = new File(mContext.getFilesDir(), "mailstore");
        root.mkdirs();
        return root;
    }

    public File getDatabase(String uuid, String providerId) {
        return new File(getRoot(providerId), uuid + ".db");
    }

    /**
     * The folder is created when missing.
     */
    public File getAttachmentDirectory(String uuid, String providerId) {
        File directory = new File(getRoot(providerId), uuid + ".db_att");
        directory.mkdirs();
        return directory;
    }
}
