package net.cynefen.ares.framework.util;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public class DialogHelper {

    private static DialogHelper instance;

    public static synchronized DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }
        return instance;
    }

    /**
     * A builder for a progress dialog with the given text; callers build or show it themselves.
     */
    public static MaterialDialog.Builder getMaterialProgressDialogBuilder(Context context, String content, boolean indeterminate) {
        return new MaterialDialog.Builder(context)
                .content(content)
                .progress(indeterminate, 0);
    }

    /**
     * Shows a dialog with a confirm and a cancel button. Nothing is shown for a finishing activity.
     */
    public void showDialog(Activity activity, String title, String content, String positive, String negative,
                           MaterialDialog.SingleButtonCallback onPositive, MaterialDialog.SingleButtonCallback onNegative) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new MaterialDialog.Builder(activity)
                .title(title)
                .content(content)
                .positiveText(positive)
                .negativeText(negative)
                .onPositive(onPositive)
                .onNegative(onNegative)
                .show();
    }

    /**
     * Shows a dialog with a single confirm button.
     */
    public void showDialog(Activity activity, String title, String content, String positive,
                           MaterialDialog.SingleButtonCallback onPositive) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new MaterialDialog.Builder(activity)
                .title(title)
                .content(content)
                .positiveText(positive)
                .onPositive(onPositive)
                .show();
    }
}
