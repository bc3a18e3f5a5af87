/*
 * Placeholder for the mail module's folder picker (net.cynefen.ares.mail.ui.activity.SelectFolderActivity),
 * which is not in this tree: only the member its caller uses (MailDetailActivity.actionSelectFolder).
 * The picked folder's id comes back as the long extra "selected_folder"; the screen itself shows a
 * placeholder and returns nothing.
 */
package net.cynefen.ares.mail.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SelectFolderActivity extends AppCompatActivity {
    public static final String EXTRA_CURRENT_FOLDER = "current_folder";

    public static void actionSelectFolder(Activity activity, int requestCode, long curFolderId) {
        Intent intent = new Intent(activity, SelectFolderActivity.class);
        intent.putExtra(EXTRA_CURRENT_FOLDER, curFolderId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView placeholder = new TextView(this);
        placeholder.setText("folders");
        setContentView(placeholder);
    }
}
