package net.cynefen.ares.framework.util;

import android.content.Context;

import java.io.File;

public class OpenFileTypeUtil {

    /**
     * Deletes the file or folder at path with everything in it. A missing path does nothing.
     */
    public static void delete(String path, Context context) {
        if (path == null) {
            return;
        }
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
