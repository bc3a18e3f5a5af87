/*
 * onCreateView inflates the list and starts loadMails, which searches the current account for the
 * contact's email and, on success, replaces the list on the UI thread. mMails and the adapter are
 * kept in the same order, so a tapped position picks the mail. That mail becomes MailManager's
 * current mail before MailDetailActivity opens, and MailDetailFragment shows the current mail from
 * there.
 */
package net.cynefen.ares.mail.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.core.MailActionCallback;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.ui.activity.MailDetailActivity;
import net.cynefen.ares.mail.ui.activity.UserInfoActivity;

/**
 * The mails exchanged with one contact (argument UserInfoActivity.CONTACT_EMAIL), by subject; a
 * tap opens the mail. Reached by path ARouterUtil.MAIL_CONTACTMAIL (ARouter$$Group$$mail).
 */
public class ContactMailFragment extends Fragment {
    /**
     * Parallel to the adapter rows: entry i is the mail whose subject is row i.
     */
    private final List<Mail> mMails = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_mail, container, false);
        ListView listView = view.findViewById(R.id.lv_contact_mails);
        mAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, item, position, id) -> {
            MailManager.getInstance(getActivity()).setCurrentMail(mMails.get(position));
            MailDetailActivity.actionMailDetail(getActivity(), false);
        });
        loadMails();
        return view;
    }

    private void loadMails() {
        MailManager mailManager = MailManager.getInstance(getActivity());
        MailAccount mailAccount = mailManager.getCurrentAccount();
        // Without arguments or without the email key nothing is searched and the list stays empty;
        // the same holds when no account is current.
        String email = getArguments() != null ? getArguments().getString(UserInfoActivity.CONTACT_EMAIL) : null;
        if (mailAccount == null || email == null) {
            return;
        }
        // The contact's email is the search term for searchMails in the current account.
        mailManager.searchMails(mailAccount, email, new MailActionCallback<List<Mail>>() {
            @Override
            public void onSuccess(final List<Mail> mails) {
                // The fragment may have been detached by the time results arrive; they are then
                // dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(() -> {
                    mMails.clear();
                    mAdapter.clear();
                    // A null result empties the list instead of failing.
                    if (mails != null) {
                        mMails.addAll(mails);
                        for (Mail mail : mails) {
                            mAdapter.add(mail.getSubject());
                        }
                    }
                });
            }

            // Failures are ignored, so the list keeps what it showed.
            @Override
            public void onFailure(String code, String message) {
            }
        });
    }
}
