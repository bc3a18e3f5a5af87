package net.cynefen.ares.mail.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.core.MailUpdateCallback;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailFolder;

/**
 * The folder list of the current account. While it exists, sInstance points to it so other parts
 * can find a folder by type.
 */
public class FolderListFragment extends Fragment {
    public static FolderListFragment sInstance;

    private final List<MailFolder> mFolders = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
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
    public void onDestroy() {
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    public synchronized void setFolders(List<MailFolder> folders) {
        mFolders.clear();
        if (folders != null) {
            mFolders.addAll(folders);
        }
    }

    /**
     * The first folder of that type, children included, or null.
     */
    public synchronized MailFolder getFolderByType(MailFolder.Type type) {
        return findFolder(mFolders, type);
    }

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
