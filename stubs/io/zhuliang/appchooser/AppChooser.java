/*
 * Stand-in for io.zhuliang.appchooser.AppChooser (the AppChooser library is not served on Maven
 * Central): offers the apps that can view a file, through the system chooser, from a Fragment.
 * Only the builder calls the project makes.
 */
package io.zhuliang.appchooser;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;

public class AppChooser {
    private final Fragment fragment;
    private File file;
    private int requestCode;
    private String authority;

    private AppChooser(Fragment fragment) {
        this.fragment = fragment;
    }

    public static AppChooser from(Fragment fragment) {
        return new AppChooser(fragment);
    }

    public AppChooser file(File file) {
        this.file = file;
        return this;
    }

    public AppChooser requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public AppChooser authority(String authority) {
        this.authority = authority;
        return this;
    }

    /**
     * Opens the chooser for ACTION_VIEW of the file, shared through the FileProvider authority.
     */
    public void load() {
        Uri uri = FileProvider.getUriForFile(fragment.requireContext(), authority, file);
        String name = file.getName();
        String extension = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type != null ? type : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fragment.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }
}
