/*
 * Shows the newest mails of one folder of the default account, and keeps that list in step with
 * MailManager. onCreate picks the account and registers the fragment as a MailListener.
 * onViewCreated starts the first refresh. Loads and listener events may arrive off the main
 * thread, so their results are posted through mHandler, which is the only place where mMails and
 * the views change. A result for a folder that is no longer shown is dropped. onSwitch, including
 * the one switchToInbox triggers, resets the list and loads the new folder. onDestroy unregisters
 * the listener and drops pending posts.
 */
package net.cynefen.ares.mail.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tencent.mars.xlog.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.layout.SwipeLayout;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.core.MailListener;
import net.cynefen.ares.mail.core.MailUpdateCallback;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.activity.MailDetailActivity;

/**
 * The main screen's mail tab: the newest mails (the account's refresh window) of MailManager's
 * current folder, which is the inbox until a folder is switched to. It hosts the account's
 * FolderListFragment (opened from the folder name above the list), follows MailManager's switches
 * and changes, refreshes on a pull and opens a tapped mail in MailDetailActivity.
 */
public class MailListFragment extends Fragment implements MailListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "MailListFragment";
    private static final String TAG_FOLDER_LIST = "folder_list";

    /**
     * Callbacks from MailManager are posted here, so mMails and the adapter are only touched on
     * the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Backs the adapter and is only changed inside runnables posted to mHandler.
     */
    private final List<Mail> mMails = new ArrayList<>();
    private final MailListAdapter mAdapter = new MailListAdapter();

    private MailManager mMailManager;
    private MailAccount mMailAccount;
    /**
     * Stays null until the first switch. showMails compares it by reference to drop results for
     * other folders.
     */
    private MailFolder mMailFolder;
    /**
     * These three views are null from onDestroyView until the next onCreateView, which is why
     * posted runnables check mSwipeLayout first.
     */
    private SwipeLayout mSwipeLayout;
    private TextView mFolderTextView;
    private View mFolderContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMailManager = MailManager.getInstance(requireContext());
        // The main screen shows the default account. Its current folder is kept when MailManager
        // already holds that account (e.g. a switch to the outbox before the main screen reopens).
        mMailAccount = mMailManager.getAccount(AccountManager.getInstance(requireContext()).getDefaultAccount());
        // The two accounts are compared by reference. In the else branch mMailFolder stays null,
        // so the first refresh goes through switchToInbox.
        if (mMailAccount == mMailManager.getCurrentAccount()) {
            mMailFolder = mMailManager.getCurrentFolder();
        } else {
            mMailManager.setCurrentAccount(mMailAccount);
        }
        // The listener is registered in onCreate rather than with the view, so switches while the
        // view is gone still update the account and folder.
        mMailManager.addMailListener(this);
        // After recreation the child manager restores the tagged FolderListFragment, so adding one
        // only when none is found avoids a duplicate.
        if (getChildFragmentManager().findFragmentByTag(TAG_FOLDER_LIST) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.mail_list_folder_container, new FolderListFragment(), TAG_FOLDER_LIST).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mail_list, container, false);
        mSwipeLayout = view.findViewById(R.id.mail_list_swipe_layout);
        mSwipeLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.mail_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
        mFolderContainer = view.findViewById(R.id.mail_list_folder_container);
        mFolderTextView = view.findViewById(R.id.tv_mail_list_folder);
        // The name is known here only if the folder was set earlier; otherwise onSwitch fills it
        // in.
        if (mMailFolder != null) {
            mFolderTextView.setText(mMailFolder.getName());
        }
        mFolderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the folder list on each tap; onSwitch hides it again.
                mFolderContainer.setVisibility(mFolderContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner shows until a showMails call with done set to true stops it.
        mSwipeLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        mSwipeLayout = null;
        mFolderTextView = null;
        mFolderContainer = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mMailManager.removeMailListener(this);
        // Drops pending posts so none of them runs after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Without a folder yet, the inbox is switched to (which loads it); otherwise the folder's mails
     * are loaded again.
     */
    @Override
    public void onRefresh() {
        if (mMailFolder == null) {
            switchToInbox();
        } else {
            loadMails(mMailFolder);
        }
    }

    private void switchToInbox() {
        // The result is tied to the account that was asked about, even if mMailAccount changes
        // before the callback.
        final MailAccount mailAccount = mMailAccount;
        mMailManager.loadFolders(mailAccount, false, new MailUpdateCallback<List<MailFolder>>() {
            @Override
            public void onUpdate(int time) {
            }

            @Override
            public void onRefresh(List<MailFolder> folders) {
            }

            @Override
            public void onSuccess(List<MailFolder> folders) {
                MailFolder inbox = null;
                // Takes the first folder of type INBOX. If the list has none, MailManager's
                // default inbox is used instead.
                for (MailFolder folder : folders) {
                    if (folder.getType() == MailFolder.Type.INBOX) {
                        inbox = folder;
                        break;
                    }
                }
                if (inbox == null) {
                    inbox = mMailManager.getDefaultFolder(mailAccount, MailFolder.Type.INBOX);
                }
                // MailManager passes the switch to its listeners, including this fragment's
                // onSwitch, which sets mMailFolder and loads the mails.
                mMailManager.onSwitch(mailAccount, inbox, false);
            }

            @Override
            public void onFailure(String error, String message) {
                Log.e(TAG, "loadFolders failed [%s %s]", error, message);
                // mMailFolder is still null here, so the null folder passes the check in
                // showMails: the list stays as it is and only the spinner stops.
                showMails(null, null, true);
            }
        });
    }

    /**
     * Local mails come first (onRefresh); a failure keeps what is shown.
     */
    private void loadMails(final MailFolder mailFolder) {
        // Asks for as many mails as the account's refresh window.
        mMailManager.loadMails(mMailAccount, mailFolder, mMailAccount.getRefreshWindowSize(), new MailUpdateCallback<List<Mail>>() {
            @Override
            public void onUpdate(int time) {
            }

            @Override
            public void onRefresh(List<Mail> mails) {
                // done is false, so the spinner keeps turning until onSuccess or onFailure.
                showMails(mailFolder, mails, false);
            }

            @Override
            public void onSuccess(List<Mail> mails) {
                showMails(mailFolder, mails, true);
            }

            @Override
            public void onFailure(String error, String message) {
                Log.e(TAG, "loadMails failed [%s %s]", error, message);
                // A null list keeps the mails already shown; only the spinner stops.
                showMails(mailFolder, null, true);
            }
        });
    }

    /**
     * On the main thread, for the folder still shown. The list is copied here, as loadMails goes
     * on changing it on its own thread.
     */
    private void showMails(final MailFolder mailFolder, List<Mail> mails, final boolean done) {
        final List<Mail> copy = mails != null ? new ArrayList<>(mails) : null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Compared by reference. For example, an inbox load that finishes after a switch
                // to the outbox is ignored here.
                if (mailFolder != mMailFolder) {
                    return;
                }
                if (copy != null) {
                    mMails.clear();
                    mMails.addAll(copy);
                    mAdapter.notifyDataSetChanged();
                }
                // When the view is gone, only the list is updated.
                if (done && mSwipeLayout != null) {
                    mSwipeLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * A change to the shown folder's mails: they are read again from the database.
     */
    private void reloadLocalMails(final MailFolder mailFolder) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Matched by id, unlike showMails. The reload calls MailManager's three-argument
                // loadMails, which returns the list directly on the main thread.
                if (mMailFolder != null && mailFolder.getId() == mMailFolder.getId()) {
                    mMails.clear();
                    mMails.addAll(mMailManager.loadMails(mMailAccount, mMailFolder, mMailAccount.getRefreshWindowSize()));
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onSwitch(final MailAccount account, final MailFolder folder, boolean isOuterChange) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The old folder's mails are cleared at once, so they are never shown under the
                // new folder's name.
                mMailAccount = account;
                mMailFolder = folder;
                mMails.clear();
                mAdapter.notifyDataSetChanged();
                // Without a view, only the state changes and the load starts. onCreateView later
                // shows the folder name from mMailFolder.
                if (mSwipeLayout != null) {
                    mSwipeLayout.setRefreshing(true);
                    mFolderTextView.setText(folder.getName());
                    mFolderContainer.setVisibility(View.GONE);
                }
                // The results reach showMails tagged with this folder, so a later switch makes
                // them stale.
                loadMails(folder);
            }
        });
    }

    @Override
    public void onDelete(final MailAccount account) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference comparison; only the list is cleared, and the folder stays set.
                if (account == mMailAccount) {
                    mMails.clear();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onUpdate(MailAccount account, MailFolder folder, List<Mail> mails) {
        reloadLocalMails(folder);
    }

    @Override
    public void onMove(MailAccount account, MailFolder folder, List<Mail> mails, MailFolder targetFolder) {
        // A move changes both folders; each reload acts only if its folder is the one shown.
        reloadLocalMails(folder);
        reloadLocalMails(targetFolder);
    }

    @Override
    public void onDelete(MailAccount account, MailFolder folder, List<Mail> mails) {
        reloadLocalMails(folder);
    }

    /**
     * The detail screen gets the mail as MailManager's current mail, and the shown list for its
     * previous and next buttons.
     */
    private void openMail(Mail mail) {
        // A snapshot, so previous and next keep the order seen at the tap even if mMails changes
        // later.
        final List<Mail> mails = new ArrayList<>(mMails);
        MailDetailActivity.setMailViewIndicator(new MailDetailActivity.MailViewIndicator() {
            @Override
            public Mail getPreMail(Mail curMail) {
                // Example with three mails: at index 0 there is no previous mail, and at index 2
                // getNextMail returns null. A mail not found (-1) has neither.
                int index = indexOf(mails, curMail);
                return index > 0 ? mails.get(index - 1) : null;
            }

            @Override
            public Mail getNextMail(Mail curMail) {
                int index = indexOf(mails, curMail);
                return index >= 0 && index < mails.size() - 1 ? mails.get(index + 1) : null;
            }
        });
        mMailManager.setCurrentMail(mail);
        MailDetailActivity.actionMailDetail(getActivity(), false);
    }

    /**
     * Linear search by mail id; returns -1 when the mail is absent.
     */
    private static int indexOf(List<Mail> mails, Mail mail) {
        for (int i = 0; i < mails.size(); i++) {
            if (mails.get(i).getId() == mail.getId()) {
                return i;
            }
        }
        return -1;
    }

    private class MailListAdapter extends RecyclerView.Adapter<MailListAdapter.ViewHolder> {
        /**
         * Year-month-day with a 24-hour hour and minute, in the device's default locale and time
         * zone.
         */
        private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mail_list, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The mail is captured per bind, so a tap opens the item this holder currently shows.
            final Mail mail = mMails.get(position);
            holder.mUnreadView.setVisibility(mail.isUnread() ? View.VISIBLE : View.INVISIBLE);
            // Blank when the mail has no sender; otherwise MailManager formats the contact for
            // this account.
            holder.mSenderTextView.setText(mail.getFrom() != null ? mMailManager.getContactString(mMailAccount, mail.getFrom()) : "");
            holder.mSubjectTextView.setText(mail.getSubject());
            holder.mDateTextView.setText(mail.getDate() != null ? mDateFormat.format(mail.getDate()) : "");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMail(mail);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mMails.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final View mUnreadView;
            final TextView mSenderTextView, mSubjectTextView, mDateTextView;

            ViewHolder(View itemView) {
                super(itemView);
                mUnreadView = itemView.findViewById(R.id.mail_list_unread);
                mSenderTextView = itemView.findViewById(R.id.tv_mail_list_sender);
                mSubjectTextView = itemView.findViewById(R.id.tv_mail_list_subject);
                mDateTextView = itemView.findViewById(R.id.tv_mail_list_date);
            }
        }
    }
}
