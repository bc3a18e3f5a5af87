/*
 * onCreateView binds the views and wires the buttons, and onViewCreated shows MailManager's
 * current mail through loadNewMail. loadNewMail shows what is known of the mail at once, then has
 * MailManager load it; if that mail is still on screen when the load succeeds, the loaded copy is
 * shown and marked read. Delete and move close the activity through closeWhenDone once they
 * succeed, and a move goes out to the folder picker through the activity, which hands the answer
 * to handleSelectFolderResult. Callbacks may come on any thread, so screen changes go through
 * runOnUiThread, which skips them once the fragment is detached.
 */
package net.cynefen.ares.mail.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tencent.mars.xlog.Log;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.core.MailActionCallback;
import net.cynefen.ares.mail.core.MailProgressCallback;
import net.cynefen.ares.mail.core.MailUpdateCallback;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAddress;
import net.cynefen.ares.mail.model.MailAttachment;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.activity.MailDetailActivity;
import net.cynefen.ares.mail.ui.activity.UserInfoActivity;

/**
 * The body of MailDetailActivity: shows MailManager's current mail (subject, sender, date, text,
 * attachments), loading what is not downloaded yet, and marks it read. It stars, deletes and moves
 * the mail, downloads and opens an attachment on a tap and opens the sender's contact info.
 * Arguments "isjoin" and "vmailId" come from the activity.
 */
public class MailDetailFragment extends Fragment {
    private static final String TAG = "MailDetailFragment";

    private MailManager mMailManager;
    private MailAccount mMailAccount;
    /**
     * The folder of mMail, or the inbox when that cannot be found; star, delete, move and
     * attachment calls all act in it.
     */
    private MailFolder mMailFolder;
    /**
     * The mail on screen; loadNewMail replaces it, and a late load result is compared with it to
     * drop stale data.
     */
    private Mail mMail;
    private TextView mSubjectTextView, mFromTextView, mDateTextView, mBodyTextView;
    private Button mStarButton;
    private LinearLayout mAttachmentsLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mail_detail, container, false);
        mSubjectTextView = view.findViewById(R.id.tv_mail_subject);
        mFromTextView = view.findViewById(R.id.tv_mail_from);
        mDateTextView = view.findViewById(R.id.tv_mail_date);
        mBodyTextView = view.findViewById(R.id.tv_mail_body);
        mStarButton = view.findViewById(R.id.btn_mail_star);
        mAttachmentsLayout = view.findViewById(R.id.ll_mail_attachments);
        mMailManager = MailManager.getInstance(getActivity());
        // Read once per view, so a later change of current account does not reach this screen.
        mMailAccount = mMailManager.getCurrentAccount();
        mFromTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the contact screen for the first sender only; a mail without a sender does
                // nothing.
                if (mMail.getFrom() != null && !mMail.getFrom().isEmpty()) {
                    startActivity(new Intent(getActivity(), UserInfoActivity.class).putExtra("email", mMail.getFrom().get(0).getAddress()));
                }
            }
        });
        mStarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the opposite of the current star state, with no callback.
                mMailManager.setMailsFlag(mMailAccount, mMailFolder, Collections.singletonList(mMail), Mail.Flag.FLAGGED, !mMail.isFlagged(), null);
                mStarButton.setText(mMail.isFlagged() ? R.string.mc_mail_unstar : R.string.mc_mail_star);
            }
        });
        view.findViewById(R.id.btn_mail_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The false flag goes to deleteMails unchanged; the screen closes only when the
                // delete succeeds.
                mMailManager.deleteMails(mMailAccount, mMailFolder, Collections.singletonList(mMail), false, closeWhenDone("deleteMails"));
            }
        });
        // The activity opens the picker with the mail's folder left out, and its answer comes back
        // through handleSelectFolderResult.
        view.findViewById(R.id.btn_mail_move).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MailDetailActivity) getActivity()).actionSelectFolder(mMailFolder.getId());
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the views exist when showMail fills them.
        loadNewMail(mMailManager.getCurrentMail());
    }

    /**
     * Shows this mail in place of the one on screen (the previous and next buttons).
     */
    public void loadNewMail(Mail mail) {
        mMail = mail;
        // Kept in MailManager too, so a recreated view shows this mail again from onViewCreated.
        mMailManager.setCurrentMail(mail);
        // A failing folder lookup is treated like a missing one and falls back to the account's
        // inbox.
        try {
            mMailFolder = mMailManager.getFolder(mMailAccount, mail);
        } catch (Exception e) {
            mMailFolder = null;
        }
        if (mMailFolder == null) {
            mMailFolder = mMailManager.getDefaultFolder(mMailAccount, MailFolder.Type.INBOX);
        }
        // Shows the fields already present before loading, so the screen is not blank while
        // loadMail runs.
        showMail(mail);
        if (getActivity() instanceof MailDetailActivity) {
            ((MailDetailActivity) getActivity()).updateMailViewIndicator(mail);
        }
        mMailManager.loadMail(mMailAccount, mMailFolder, mail, false, new MailUpdateCallback<Mail>() {
            @Override
            public void onUpdate(int time) {
            }

            @Override
            public void onRefresh(Mail result) {
            }

            @Override
            public void onSuccess(final Mail result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Identity check against the mail on screen: open A, press next to B
                        // before A has loaded, and A's result arrives with mMail being B, so it is
                        // ignored.
                        if (mMail == mail) {
                            mMail = result;
                            mMailManager.setCurrentMail(result);
                            showMail(result);
                            // Marked read only after a successful load, and only if it is still
                            // unread.
                            markRead(result);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String code, String message) {
                Log.e(TAG, "loadMail failed [%s %s]", code, message);
            }
        });
    }

    /**
     * The mail goes to the folder picked in SelectFolderActivity, and the screen closes.
     */
    public void handleSelectFolderResult(int resultCode, final long folderId) {
        // Nothing happens on cancel, without a mail, or when the chosen folder is the mail's own.
        if (resultCode != Activity.RESULT_OK || mMail == null || folderId == mMailFolder.getId()) {
            return;
        }
        // The result carries only an id, so the folders are loaded again to get the target
        // MailFolder.
        mMailManager.loadFolders(mMailAccount, false, new MailUpdateCallback<List<MailFolder>>() {
            @Override
            public void onUpdate(int time) {
            }

            @Override
            public void onRefresh(List<MailFolder> result) {
            }

            @Override
            public void onSuccess(List<MailFolder> folders) {
                MailFolder target = findFolder(folders, folderId);
                // An id that is not in the tree ends the move without a message.
                if (target == null) {
                    return;
                }
                // mMail and mMailFolder are read when the load succeeds, not when the folder was
                // picked.
                mMailManager.moveMails(mMailAccount, mMailFolder, Collections.singletonList(mMail), target, closeWhenDone("moveMails"));
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
    }

    /**
     * Closes the screen once the action on the mail is done.
     */
    private MailActionCallback<Void> closeWhenDone(final String action) {
        // The action name is used only in the failure log; on failure the screen stays open.
        return new MailActionCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Closes the whole detail activity, not just this fragment.
                        getActivity().finish();
                    }
                });
            }

            @Override
            public void onFailure(String code, String message) {
                Log.e(TAG, "%s failed [%s %s]", action, code, message);
            }
        };
    }

    /**
     * The same depth-first search as FolderListFragment's, but by id, and it tolerates null lists.
     */
    private static MailFolder findFolder(List<MailFolder> folders, long folderId) {
        if (folders == null) {
            return null;
        }
        for (MailFolder folder : folders) {
            if (folder.getId() == folderId) {
                return folder;
            }
            MailFolder child = findFolder(folder.getChildren(), folderId);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private void markRead(Mail mail) {
        if (mail.isUnread()) {
            mMailManager.setMailsFlag(mMailAccount, mMailFolder, Collections.singletonList(mail), Mail.Flag.UNREAD, false, null);
        }
    }

    private void showMail(Mail mail) {
        // Nothing is shown for a null mail, or before onCreateView has bound the views.
        if (mail == null || mSubjectTextView == null) {
            return;
        }
        String subject = mail.getSubject() != null ? mail.getSubject() : "";
        // Minute precision on a 24-hour clock, in the device's default locale and time zone.
        String date = mail.getDate() != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(mail.getDate()) : "";
        mSubjectTextView.setText(subject);
        mFromTextView.setText(sender(mail.getFrom()));
        mDateTextView.setText(date);
        // Non-empty HTML is preferred and rendered as styled text; otherwise the plain body is
        // shown, and a null plain body shows as empty.
        if (mail.getHtml() != null && !mail.getHtml().isEmpty()) {
            mBodyTextView.setText(Html.fromHtml(mail.getHtml()));
        } else {
            mBodyTextView.setText(mail.getPlain());
        }
        mStarButton.setText(mail.isFlagged() ? R.string.mc_mail_unstar : R.string.mc_mail_star);
        showAttachments(mail);
        if (getActivity() instanceof MailDetailActivity) {
            ((MailDetailActivity) getActivity()).updateToolbar(subject, date);
        }
    }

    /**
     * One row per attachment; a tap downloads it (progress in the row) and opens it.
     */
    private void showAttachments(final Mail mail) {
        // Rows are rebuilt on each showMail, so the call after the load replaces the first set.
        mAttachmentsLayout.removeAllViews();
        if (mail.getAttachments() == null) {
            return;
        }
        for (final MailAttachment attachment : mail.getAttachments()) {
            // The root of simple_list_item_1 is a TextView, which is what lets the cast hold.
            final TextView row = (TextView) LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_1, mAttachmentsLayout, false);
            row.setText(attachment.getName());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAndOpenAttachment(mail, attachment, row);
                }
            });
            mAttachmentsLayout.addView(row);
        }
    }

    private void loadAndOpenAttachment(final Mail mail, final MailAttachment attachment, final TextView row) {
        // Captured now, so the open uses the same folder as the download even if mMailFolder
        // changes in between.
        final MailFolder folder = mMailFolder;
        mMailManager.loadAttachment(mMailAccount, folder, mail, attachment, new MailProgressCallback<MailAttachment>() {
            // State behind isCanceled and setCanceled; it starts false.
            private boolean mCanceled;

            @Override
            public void onProgress(final int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The row shows the attachment name with the progress value from
                        // loadAttachment.
                        row.setText(getString(R.string.mc_mail_attachment_progress, attachment.getName(), progress));
                    }
                });
            }

            @Override
            public boolean isCanceled() {
                return mCanceled;
            }

            @Override
            public void setCanceled(boolean canceled) {
                mCanceled = canceled;
            }

            @Override
            public void onSuccess(MailAttachment result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Restores the plain name once the download is done.
                        row.setText(attachment.getName());
                    }
                });
                // Opened only after the download succeeded; a successful open needs no screen
                // change.
                mMailManager.openAttachment(mMailAccount, folder, mail, attachment, new MailActionCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        showAttachmentFailure(code, message);
                    }
                });
            }

            @Override
            public void onFailure(String code, String message) {
                showAttachmentFailure(code, message);
            }
        });
    }

    /**
     * Download and open failures both end here: logged, then a toast if the fragment is still
     * attached.
     */
    private void showAttachmentFailure(String code, String message) {
        Log.e(TAG, "attachment failed [%s %s]", code, message);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(getActivity(), getString(R.string.mc_mail_attachment_fail));
            }
        });
    }

    private static String sender(List<MailAddress> from) {
        if (from == null || from.isEmpty()) {
            return "";
        }
        MailAddress address = from.get(0);
        // A name N with address A gives "N <A>"; a null or empty name gives just A.
        return address.getName() != null && !address.getName().isEmpty()
                ? address.getName() + " <" + address.getAddress() + ">" : address.getAddress();
    }

    /**
     * Unlike Activity.runOnUiThread, this skips the work when the fragment has no activity, for
     * example after the user has left the screen.
     */
    private void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }
}
