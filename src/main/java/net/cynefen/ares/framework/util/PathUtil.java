package net.cynefen.ares.framework.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import net.cynefen.ares.framework.VmailApplication;

/**
 * The app's folders. The home folder is the app's external files folder (the internal one where
 * there is no external storage); each account has its own folder under it, named by the MD5 of
 * its email and chosen with setEmail. Folders are made when first asked for.
 */
public class PathUtil {

    private static PathUtil instance;
    private String email;

    public static synchronized PathUtil getInstance() {
        if (instance == null) {
            instance = new PathUtil();
        }
        return instance;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    private static Context context() {
        return VmailApplication.getInstance();
    }

    private static String ensure(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public String getHomeDir() {
        File home = context().getExternalFilesDir(null);
        if (home == null) {
            home = context().getFilesDir();
        }
        return ensure(home);
    }

    public String getLogDir() {
        return ensure(new File(getHomeDir(), "log"));
    }

    /**
     * The current account's folder; "common" until an account is chosen.
     */
    public String getAccountDir() {
        String name = email == null || email.isEmpty() ? "common" : Md5Utils.getMd5(email);
        return ensure(new File(getHomeDir(), name));
    }

    public String getAttDir() {
        return ensure(new File(getAccountDir(), "attachment"));
    }

    public String getDiscussAttDir() {
        return ensure(new File(getAccountDir(), "discuss"));
    }

    public File getAccountAvatarPhotoDir(Context context) {
        return new File(ensure(new File(getAccountDir(), "photo")));
    }

    /**
     * The avatar folder of the given account (not necessarily the current one).
     */
    public String getAccountAvatarFileDir(Context context, String email) {
        return ensure(new File(new File(getHomeDir(), Md5Utils.getMd5(email)), "avatar"));
    }

    /**
     * Authority of the app's FileProvider: the package name plus ".fileprovider".
     */
    public String getFileProvider() {
        return context().getPackageName() + ".fileprovider";
    }

    /**
     * The media-store content Uri of an image file, adding the file to the store when it is not
     * there yet.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!imageFile.exists()) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, filePath);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
