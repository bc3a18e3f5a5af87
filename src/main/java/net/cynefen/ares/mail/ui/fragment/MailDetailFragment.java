package net.cynefen.ares.mail.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tencent.mars.xlog.Log;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.core.MailActionCallback;
import net.cynefen.ares.mail.core.MailUpdateCallback;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAddress;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.activity.MailDetailActivity;

/**
 * The body of MailDetailActivity: shows MailManager's current mail (subject, sender, date, text),
 * loading what is not downloaded yet, and marks it read. Arguments "isjoin" and "vmailId" come
 * from the activity.
 */
public class MailDetailFragment extends Fragment {
    private static final String TAG = "MailDetailFragment";

    private MailManager mMailManager;
    private MailAccount mMailAccount;
    private MailFolder mMailFolder;
    private Mail mMail;
    private TextView mSubjectTextView, mFromTextView, mDateTextView, mBodyTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mail_detail, container, false);
        mSubjectTextView = view.findViewById(R.id.tv_mail_subject);
        mFromTextView = view.findViewById(R.id.tv_mail_from);
        mDateTextView = view.findViewById(R.id.tv_mail_date);
        mBodyTextView = view.findViewById(R.id.tv_mail_body);
        mMailManager = MailManager.getInstance(getActivity());
        mMailAccount = mMailManager.getCurrentAccount();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadNewMail(mMailManager.getCurrentMail());
    }

    /**
     * Shows this mail in place of the one on screen (the previous and next buttons).
     */
    public void loadNewMail(Mail mail) {
        mMail = mail;
        mMailManager.setCurrentMail(mail);
        try {
            mMailFolder = mMailManager.getFolder(mMailAccount, mail);
        } catch (Exception e) {
            mMailFolder = null;
        }
        if (mMailFolder == null) {
            mMailFolder = mMailManager.getDefaultFolder(mMailAccount, MailFolder.Type.INBOX);
        }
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
                        if (mMail == mail) {
                            mMail = result;
                            mMailManager.setCurrentMail(result);
                            showMail(result);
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
        if (resultCode != Activity.RESULT_OK || mMail == null || folderId == mMailFolder.getId()) {
            return;
        }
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
                if (target == null) {
                    return;
                }
                mMailManager.moveMails(mMailAccount, mMailFolder, Collections.singletonList(mMail), target, new MailActionCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getActivity().finish();
                            }
                        });
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        Log.e(TAG, "moveMails failed [%s %s]", code, message);
                    }
                });
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
    }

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
        if (mail == null || mSubjectTextView == null) {
            return;
        }
        String subject = mail.getSubject() != null ? mail.getSubject() : "";
        String date = mail.getDate() != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(mail.getDate()) : "";
        mSubjectTextView.setText(subject);
        mFromTextView.setText(sender(mail.getFrom()));
        mDateTextView.setText(date);
        if (mail.getHtml() != null && !mail.getHtml().isEmpty()) {
            mBodyTextView.setText(Html.fromHtml(mail.getHtml()));
        } else {
            mBodyTextView.setText(mail.getPlain());
        }
        if (getActivity() instanceof MailDetailActivity) {
            ((MailDetailActivity) getActivity()).updateToolbar(subject, date);
        }
    }

    private static String sender(List<MailAddress> from) {
        if (from == null || from.isEmpty()) {
            return "";
        }
        MailAddress address = from.get(0);
        return address.getName() != null && !address.getName().isEmpty()
                ? address.getName() + " <" + address.getAddress() + ">" : address.getAddress();
    }

    private void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }
}
