/*
 * onCreate registers the fragment in sInstance and asks MailManager for the current account's
 * folders; on success they go to setFolders. setFolders keeps the tree in mFolders and, on the
 * main thread through mHandler, the flattened list in mShownFolders and the adapter. A tap
 * switches MailManager to the folder of that row. getFolderByType searches mFolders, so it finds
 * nothing before the first load has succeeded; both methods are synchronized on the fragment, so a
 * lookup never sees mFolders half refilled.
 */
package net.cynefen.ares.mail.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.core.MailUpdateCallback;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailFolder;

/**
 * The folder list of the current account, shown in the mail tab; choosing a folder switches
 * MailManager to it. While it exists, sInstance points to it so other parts can find a folder by
 * type.
 */
public class FolderListFragment extends Fragment {
    /**
     * Points to the most recently created instance until that instance is destroyed.
     */
    public static FolderListFragment sInstance;

    /**
     * The folder tree as loaded, guarded by the fragment's lock through setFolders and
     * getFolderByType.
     */
    private final List<MailFolder> mFolders = new ArrayList<>();
    /** The folders as listed on screen, children after their parent. */
    private final List<MailFolder> mShownFolders = new ArrayList<>();
    /**
     * Main-looper handler, so setFolders may be called from any thread; pending posts are dropped
     * in onDestroy.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ArrayAdapter<String> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        // Made in onCreate, before any view exists, so folders that arrive before onCreateView
        // still fill it.
        mAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        MailManager mailManager = MailManager.getInstance(requireContext());
        MailAccount account = mailManager.getCurrentAccount();
        if (account != null) {
            mailManager.loadFolders(account, false, new MailUpdateCallback<List<MailFolder>>() {
                @Override
                public void onUpdate(int time) {
                }

                @Override
                public void onRefresh(List<MailFolder> folders) {
                }

                @Override
                public void onSuccess(List<MailFolder> folders) {
                    setFolders(folders);
                }

                @Override
                public void onFailure(String error, String message) {
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain ListView over the adapter from onCreate, so a recreated view shows the rows
        // already loaded.
        ListView listView = new ListView(requireContext());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MailManager mailManager = MailManager.getInstance(requireContext());
                // Indexes mShownFolders, the flattened list, because rows include child folders
                // while mFolders keeps the tree, whose positions stop matching rows once a folder
                // has children.
                mailManager.onSwitch(mailManager.getCurrentAccount(), mShownFolders.get(position), false);
            }
        });
        return listView;
    }

    @Override
    public void onDestroy() {
        // Cleared only if it still points here, so destroying an older instance does not remove a
        // newer one's registration.
        if (sInstance == this) {
            sInstance = null;
        }
        // Drops a pending list update so it cannot run after the fragment is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public synchronized void setFolders(List<MailFolder> folders) {
        mFolders.clear();
        if (folders != null) {
            mFolders.addAll(folders);
        }
        // Flattened under the lock into a list of its own for the post, so a later setFolders call
        // cannot change it mid-update.
        final List<MailFolder> shown = new ArrayList<>();
        addFolders(shown, mFolders);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mShownFolders.clear();
                mShownFolders.addAll(shown);
                mAdapter.clear();
                for (MailFolder folder : shown) {
                    mAdapter.add(folder.getName());
                }
            }
        });
    }

    /**
     * Appends each folder and then, recursively, its children: A with children B and C, then D,
     * gives A, B, C, D. It does not clear shown, and getChildren must not return null.
     */
    public static void addFolders(List<MailFolder> shown, List<MailFolder> folders) {
        for (MailFolder folder : folders) {
            shown.add(folder);
            addFolders(shown, folder.getChildren());
        }
    }

    /**
     * The first folder of that type, children included, or null.
     */
    public synchronized MailFolder getFolderByType(MailFolder.Type type) {
        return findFolder(mFolders, type);
    }

    /**
     * Depth first, checking a folder before its children, so a parent of the type wins over its
     * child; like addFolders it expects getChildren to be non-null.
     */
    private static MailFolder findFolder(List<MailFolder> folders, MailFolder.Type type) {
        for (MailFolder folder : folders) {
            if (folder.getType() == type) {
                return folder;
            }
            MailFolder child = findFolder(folder.getChildren(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
