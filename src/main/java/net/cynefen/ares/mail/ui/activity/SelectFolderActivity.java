/*
 * Callers start it through actionSelectFolder with startActivityForResult, so the answer reaches
 * the calling activity under the given request code. onCreate shows an empty list at once and
 * fills it only when MailManager's folder load succeeds. mFolders and the adapter are filled in
 * step, so a tapped row's position indexes mFolders directly. Nested folders are flattened parent
 * first by FolderListFragment.addFolders before the current folder is left out.
 */
package net.cynefen.ares.mail.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.core.MailUpdateCallback;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.fragment.FolderListFragment;

/**
 * Picks the folder a mail moves to: the current account's folders without the current one. A tap
 * returns RESULT_OK with the folder's id as the long extra "selected_folder"; back returns nothing.
 */
public class SelectFolderActivity extends AppCompatActivity {
    private static final String TAG = "SelectFolderActivity";
    public static final String EXTRA_CURRENT_FOLDER = "current_folder";
    public static final String EXTRA_SELECTED_FOLDER = "selected_folder";

    /**
     * Parallel to the adapter's rows: entry i is the folder whose name is row i, and both lists
     * are changed together on the UI thread only.
     */
    private final List<MailFolder> mFolders = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    public static void actionSelectFolder(Activity activity, int requestCode, long curFolderId) {
        Intent intent = new Intent(activity, SelectFolderActivity.class);
        intent.putExtra(EXTRA_CURRENT_FOLDER, curFolderId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_folder);
        // Falls back to -1 when the extra is missing, so then no folder is left out unless one has
        // id -1.
        final long curFolderId = getIntent().getLongExtra(EXTRA_CURRENT_FOLDER, -1);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = findViewById(R.id.lv_select_folder);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mFolders, which holds because rows and folders are appended
                // in the same order; before the load succeeds there are no rows to tap.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_SELECTED_FOLDER, mFolders.get(position).getId()));
                finish();
            }
        });
        MailManager mailManager = MailManager.getInstance(this);
        // The false flag goes to loadFolders unchanged; only onSuccess changes the list, so
        // onUpdate and onRefresh are left empty.
        mailManager.loadFolders(mailManager.getCurrentAccount(), false, new MailUpdateCallback<List<MailFolder>>() {
            @Override
            public void onUpdate(int time) {
            }

            @Override
            public void onRefresh(List<MailFolder> folders) {
            }

            @Override
            public void onSuccess(final List<MailFolder> folders) {
                // Posted to the UI thread because the adapter must be changed there, whichever
                // thread delivers the result.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both lists are cleared first, so a second onSuccess replaces the rows
                        // instead of adding duplicates.
                        mFolders.clear();
                        mAdapter.clear();
                        List<MailFolder> all = new ArrayList<>();
                        // Depth first, parent before children: Inbox with child Work, then Sent,
                        // gives Inbox, Work, Sent.
                        FolderListFragment.addFolders(all, folders);
                        for (MailFolder folder : all) {
                            // Only the mail's current folder is dropped; its child folders stay
                            // selectable.
                            if (folder.getId() != curFolderId) {
                                mFolders.add(folder);
                                mAdapter.add(folder.getName());
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(String error, String message) {
                // On failure the list keeps what it had, and back is the only way out, which
                // returns no result.
                Log.e(TAG, "loadFolders failed [%s %s]", error, message);
            }
        });
    }
}
