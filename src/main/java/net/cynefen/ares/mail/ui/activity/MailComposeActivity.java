/*
 * Runs the compose screen. onCreate reads the intent extras, builds the three RecipientRow
 * objects, creates the presenter, pre-fills subject and body, and loads the quoted mail when an id
 * is given. Rows change through the controller callbacks, through the cloud address book result in
 * onActivityResult, and through taps on entries. send commits any typed addresses, requires at
 * least one non-empty row, builds and saves the mail, and hands it to sendMail with a callback
 * that keeps working after the activity has finished.
 */
package net.cynefen.ares.mail.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.net.eyou.contactdata.cloudcontact.ui.CloudContactActivity;
import com.net.eyou.contactdata.cloudcontact.ui.CloudContactFragment;
import com.tencent.mars.xlog.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.MailChatException;
import net.cynefen.ares.framework.contact.BaseContact;
import net.cynefen.ares.framework.mail.event.MailSendResult;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.core.MailProgressCallback;
import net.cynefen.ares.mail.core.MailUpdateCallback;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAddress;
import net.cynefen.ares.mail.model.MailAddressBean;
import net.cynefen.ares.mail.model.MailBean;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.activity.compose.RecipientPrensenter;

import org.greenrobot.eventbus.EventBus;

/**
 * 写邮件: the to / cc / bcc rows (filled through RecipientPrensenter: typed, or picked in the cloud
 * address book), subject and body; a reply or forward shows the quoted mail under the body. Send
 * files the mail in the outbox and hands it to MailManager.sendMail; the progress goes to the main
 * screen's bar and a failure is posted as MailSendResult.
 */
public class MailComposeActivity extends AppCompatActivity {
    /**
     * Tag passed to every Log.e call in this class.
     */
    private static final String TAG = "MailComposeActivity";

    /** Where added recipients come from: a search, or the contacts. */
    public static final int ADD_USER_FROM_SEARCH = 1;
    /**
     * RecipientRow.add tells the two sources apart: a search only adds, while a contact pick also
     * removes the row's contacts that were not ticked.
     */
    public static final int ADD_USER_FROM_CONTACT = 2;

    /**
     * Intent keys written by actionStart and read back in onCreate.
     */
    public static final String EXTRA_MAIL_ID = "mail_id";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_TO_EMAILS = "to_emails";
    public static final String EXTRA_TO_NAMES = "to_names";
    public static final String EXTRA_CC_EMAILS = "cc_emails";
    public static final String EXTRA_CC_NAMES = "cc_names";
    public static final String EXTRA_BCC_EMAILS = "bcc_emails";
    public static final String EXTRA_BCC_NAMES = "bcc_names";
    public static final String EXTRA_SUBJECT = "subject";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_QUOTED_MAIL_ID = "quoted_mail_id";
    public static final String EXTRA_ATTACHMENTS = "attachments";

    /**
     * One request code per row; onActivityResult uses it to send the picked contacts to the
     * matching row.
     */
    private static final int REQUEST_CODE_TO = 1;
    private static final int REQUEST_CODE_CC = 2;
    private static final int REQUEST_CODE_BCC = 3;

    /**
     * The compose screen's recipient rows, as the presenter feeds them.
     */
    public interface MailComposeRecipientViewController {
        /**
         * Called with the presenter so the activity can keep it; this is the only place
         * mRecipientPrensenter is assigned.
         */
        void setRecipientPrensenter(RecipientPrensenter recipientPrensenter);

        void addToRecipient(BaseContact[] contacts, int from);

        void addCcRecipient(BaseContact[] contacts, int from);

        void addBccRecipient(BaseContact[] contacts, int from);
    }

    /**
     * onCreate treats -1 for quotedMailId as no quoted mail, and a missing type as a new mail.
     * Mail.Type travels as a Serializable extra.
     */
    public static void actionStart(Context context, long mailId, Mail.Type type, String[] toEmails, String[] toNames,
                                   String[] ccEmails, String[] ccNames, String[] bccEmails, String[] bccNames,
                                   String subject, String content, long quotedMailId, ArrayList<String> attachments) {
        Intent intent = new Intent(context, MailComposeActivity.class);
        intent.putExtra(EXTRA_MAIL_ID, mailId);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_TO_EMAILS, toEmails);
        intent.putExtra(EXTRA_TO_NAMES, toNames);
        intent.putExtra(EXTRA_CC_EMAILS, ccEmails);
        intent.putExtra(EXTRA_CC_NAMES, ccNames);
        intent.putExtra(EXTRA_BCC_EMAILS, bccEmails);
        intent.putExtra(EXTRA_BCC_NAMES, bccNames);
        intent.putExtra(EXTRA_SUBJECT, subject);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_QUOTED_MAIL_ID, quotedMailId);
        intent.putExtra(EXTRA_ATTACHMENTS, attachments);
        context.startActivity(intent);
    }

    private MailManager mMailManager;
    private MailAccount mMailAccount;
    private RecipientPrensenter mRecipientPrensenter;
    /**
     * Each row binds its own list view, input and add button, so to, cc and bcc keep separate
     * contact lists.
     */
    private RecipientRow mToRow, mCcRow, mBccRow;
    private EditText mSubjectEditText, mBodyEditText;
    private TextView mQuoteTextView;
    /**
     * mMailId is passed to createMail as is. mQuotedMailId is -1 when nothing is quoted.
     */
    private long mMailId, mQuotedMailId;
    private Mail.Type mType;
    /**
     * Null until loadQuotedMail's onSuccess runs on the UI thread. A send before that gets no
     * forward attachments and passes null as the quoted mail.
     */
    private Mail mQuotedMail;
    /**
     * Local file paths from the intent; null when none were given, which send handles.
     */
    private ArrayList<String> mAttachments;

    /**
     * The rows are built before the presenter is created, because the controller callbacks write
     * into mToRow, mCcRow and mBccRow and would fail on unset rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_compose);
        mMailManager = MailManager.getInstance(this);
        // Always the default account's mail account; the intent carries no account.
        mMailAccount = mMailManager.getAccount(AccountManager.getInstance(this).getDefaultAccount());

        mToRow = new RecipientRow(R.id.compose_to_list, R.id.compose_to_input, R.id.compose_to_add, REQUEST_CODE_TO);
        mCcRow = new RecipientRow(R.id.compose_cc_list, R.id.compose_cc_input, R.id.compose_cc_add, REQUEST_CODE_CC);
        mBccRow = new RecipientRow(R.id.compose_bcc_list, R.id.compose_bcc_input, R.id.compose_bcc_add, REQUEST_CODE_BCC);
        mSubjectEditText = findViewById(R.id.compose_subject);
        mBodyEditText = findViewById(R.id.compose_body);
        mQuoteTextView = findViewById(R.id.compose_quote);
        findViewById(R.id.compose_back).setOnClickListener(v -> finish());
        findViewById(R.id.compose_send).setOnClickListener(v -> send());

        // Opened by actionStart, or by the route "/mail/compose" with a cloud contact's address and
        // name (no type: a new mail).
        Intent intent = getIntent();
        // -1 when the extra is absent, as when the screen is opened by the route.
        mMailId = intent.getLongExtra(EXTRA_MAIL_ID, -1L);
        // A missing type falls back to NORMAL, so the route opens a plain new mail.
        mType = intent.getSerializableExtra(EXTRA_TYPE) != null ? (Mail.Type) intent.getSerializableExtra(EXTRA_TYPE) : Mail.Type.NORMAL;
        mQuotedMailId = intent.getLongExtra(EXTRA_QUOTED_MAIL_ID, -1L);
        mAttachments = intent.getStringArrayListExtra(EXTRA_ATTACHMENTS);

        // The presenter is not stored here. The calls below use mRecipientPrensenter, which this
        // class assigns only in the controller's setRecipientPrensenter.
        new RecipientPrensenter(mRecipientViewController, this);
        String[] toEmails = intent.getStringArrayExtra(EXTRA_TO_EMAILS);
        // Each row is filled only when its email array is present; the matching names array may be
        // null.
        if (toEmails != null) {
            mRecipientPrensenter.addToRecipient(toEmails, intent.getStringArrayExtra(EXTRA_TO_NAMES));
        }
        String[] ccEmails = intent.getStringArrayExtra(EXTRA_CC_EMAILS);
        if (ccEmails != null) {
            mRecipientPrensenter.addCcRecipient(ccEmails, intent.getStringArrayExtra(EXTRA_CC_NAMES));
        }
        String[] bccEmails = intent.getStringArrayExtra(EXTRA_BCC_EMAILS);
        if (bccEmails != null) {
            mRecipientPrensenter.addBccRecipient(bccEmails, intent.getStringArrayExtra(EXTRA_BCC_NAMES));
        }
        // Called without a check, so when the screen is opened by actionStart these two extras are
        // null.
        mRecipientPrensenter.addToRecipient(intent.getStringExtra(CloudContactFragment.MAIL_TO_ADDRESS),
                intent.getStringExtra(CloudContactFragment.MAIL_TO_NAME));
        mSubjectEditText.setText(intent.getStringExtra(EXTRA_SUBJECT));
        mBodyEditText.setText(intent.getStringExtra(EXTRA_CONTENT));

        // Only a real id starts the load; -1 means a new mail with no quote.
        if (mQuotedMailId != -1L) {
            loadQuotedMail();
        }
    }

    /**
     * The quoted mail from the database (the server copy when it is not there yet: from its own
     * folder when it is the mail the detail shows, else from the inbox), shown under the body.
     */
    private void loadQuotedMail() {
        // Only the id is set on the bean handed to loadMail.
        Mail quoted = new MailBean();
        quoted.setId(mQuotedMailId);
        // Starts with the inbox. It switches to the current mail's own folder only when that mail
        // is the quoted one. If getFolder fails, the inbox stays.
        MailFolder folder = mMailManager.getDefaultFolder(mMailAccount, MailFolder.Type.INBOX);
        Mail current = mMailManager.getCurrentMail();
        if (current != null && current.getId() == mQuotedMailId) {
            try {
                folder = mMailManager.getFolder(mMailAccount, current);
            } catch (MailChatException e) {
                Log.e(TAG, "getFolder failed [error:%s]", e);
            }
        }
        // onUpdate and onRefresh are ignored; only the final result or failure matters here.
        mMailManager.loadMail(mMailAccount, folder, quoted, false, new MailUpdateCallback<Mail>() {
            @Override
            public void onUpdate(int time) {
            }

            @Override
            public void onRefresh(Mail result) {
            }

            @Override
            public void onSuccess(final Mail result) {
                // Views may only be changed on the UI thread. Setting mQuotedMail there also
                // orders it with send, which runs from a click on that thread.
                runOnUiThread(() -> {
                    mQuotedMail = result;
                    // Only the first sender is quoted; an empty from list leaves the sender blank.
                    MailAddress from = result.getFrom().isEmpty() ? null : result.getFrom().get(0);
                    // Name "Ann" with address a@b gives "Ann <a@b>"; a null name gives "<a@b>".
                    String sender = from == null ? "" : (from.getName() == null ? "" : from.getName() + " ") + "<" + from.getAddress() + ">";
                    // Year-month-day with 24-hour time; a null date leaves the date blank.
                    String date = result.getDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(result.getDate());
                    // Sender, date, subject and plain body fill the four placeholders of the quote
                    // text; a null plain body is shown as empty.
                    mQuoteTextView.setText(getString(R.string.mc_compose_quote, sender, date, result.getSubject(),
                            result.getPlain() == null ? "" : result.getPlain()));
                });
            }

            @Override
            public void onFailure(String error, String message) {
                // On failure the quote stays empty and mQuotedMail stays null.
                Log.e(TAG, "loadMail failed [%s %s]", error, message);
            }
        });
    }

    private void send() {
        // An address still in a row's input joins that row.
        mRecipientPrensenter.addToRecipient(mToRow.takeInput(), null);
        mRecipientPrensenter.addCcRecipient(mCcRow.takeInput());
        mRecipientPrensenter.addBccRecipient(mBccRow.takeInput());
        // Checked after the inputs are committed. If all three rows are empty, nothing is created
        // or saved.
        if (mToRow.contacts.isEmpty() && mCcRow.contacts.isEmpty() && mBccRow.contacts.isEmpty()) {
            ToastUtil.showToast(this, R.string.mc_compose_no_recipient);
            return;
        }

        // Paths are wrapped as File objects without any check here that the files exist.
        List<File> files = new ArrayList<>();
        if (mAttachments != null) {
            for (String path : mAttachments) {
                files.add(new File(path));
            }
        }
        // Final so the anonymous callback can read its id.
        final Mail mail;
        try {
            // A forward carries the quoted mail's attachments; sendMail fetches those not yet
            // downloaded.
            mail = mMailManager.createMail(mMailId, mMailAccount, mToRow.addresses(), mCcRow.addresses(), mBccRow.addresses(),
                    mSubjectEditText.getText().toString(), mBodyEditText.getText().toString() + mQuoteTextView.getText().toString(),
                    null, files, mType == Mail.Type.FORWARD && mQuotedMail != null ? mQuotedMail.getAttachments() : null, null);
            // Saved to the outbox before sendMail is called.
            mMailManager.saveMail(mMailAccount, mMailManager.getDefaultFolder(mMailAccount, MailFolder.Type.OUTBOX), mail);
        } catch (MailChatException e) {
            // Either createMail or saveMail can land here; the screen stays open with its content
            // and nothing is sent.
            Log.e(TAG, "createMail failed [error:%s]", e);
            ToastUtil.showToast(this, R.string.mc_error_illegal_parameter);
            return;
        }

        // Copies the id at send time for the callback's failure event; it is -1 for a new mail.
        final long quotedMailId = mQuotedMailId;
        mMailManager.sendMail(mType, mMailAccount, mail, mQuotedMail, 0, new MailProgressCallback<Void>() {
            // False until setCanceled is called; nothing in this class calls it.
            private boolean mCanceled;

            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onFailure(String error, String message) {
                Log.e(TAG, "sendMail failed [%s %s]", error, message);
                // The mail stays in the outbox; the bar stops for it.
                mMailManager.setSendMailProgress(mail.getId(), 100);
                // Posted with the quoted mail's id, which is -1 when the mail quoted nothing.
                EventBus.getDefault().post(new MailSendResult(quotedMailId, MailSendResult.Result.Fail));
            }

            @Override
            public void onProgress(int progress) {
                // Each step is forwarded as is; this callback does not scale or filter it.
                mMailManager.setSendMailProgress(mail.getId(), progress);
            }

            @Override
            public boolean isCanceled() {
                return mCanceled;
            }

            @Override
            public void setCanceled(boolean canceled) {
                mCanceled = canceled;
            }
        });
        // The activity closes right after handing off. The callback touches no views, only
        // mMailManager, the mail and EventBus, so it can keep reporting after the activity has
        // finished.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or one with no data leaves the rows unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // The contacts ticked in the cloud address book, with the row's addresses it was opened with.
        String[] emails = data.getStringArrayListExtra("select_mails").toArray(new String[0]);
        String[] names = data.getStringArrayListExtra("select_names").toArray(new String[0]);
        // An unknown request code adds nothing.
        if (requestCode == REQUEST_CODE_TO) {
            mRecipientPrensenter.addToRecipient(emails, names);
        } else if (requestCode == REQUEST_CODE_CC) {
            mRecipientPrensenter.addCcRecipient(emails, names);
        } else if (requestCode == REQUEST_CODE_BCC) {
            mRecipientPrensenter.addBccRecipient(emails, names);
        }
    }

    /**
     * The rows the presenter fills (a class can't implement its own nested interface).
     */
    private final MailComposeRecipientViewController mRecipientViewController = new MailComposeRecipientViewController() {
        @Override
        public void setRecipientPrensenter(RecipientPrensenter recipientPrensenter) {
            mRecipientPrensenter = recipientPrensenter;
        }

        @Override
        public void addToRecipient(BaseContact[] contacts, int from) {
            mToRow.add(contacts, from);
        }

        @Override
        public void addCcRecipient(BaseContact[] contacts, int from) {
            mCcRow.add(contacts, from);
        }

        @Override
        public void addBccRecipient(BaseContact[] contacts, int from) {
            mBccRow.add(contacts, from);
        }
    };

    /**
     * One recipient row: its contacts (a tap removes one), the input for an address and the button
     * that picks contacts in the cloud address book.
     */
    private class RecipientRow {
        /**
         * Read directly by send to check for an empty row; changed by add and by taps on entries.
         */
        final List<BaseContact> contacts = new ArrayList<>();
        private final LinearLayout mList;
        private final EditText mInput;

        RecipientRow(int listId, int inputId, int addId, final int requestCode) {
            mList = findViewById(listId);
            mInput = findViewById(inputId);
            // Opens the address book in select mode with the row's current emails preselected; the
            // result returns through onActivityResult under this row's request code.
            findViewById(addId).setOnClickListener(v -> {
                ArrayList<String> mails = new ArrayList<>();
                for (BaseContact contact : contacts) {
                    mails.add(contact.getEmail());
                }
                Intent intent = new Intent(MailComposeActivity.this, CloudContactActivity.class);
                intent.putExtra("selectable", true);
                intent.putStringArrayListExtra("select_mails", mails);
                startActivityForResult(intent, requestCode);
            });
        }

        String takeInput() {
            // Trimmed text, or "" for an empty input; the input is cleared either way.
            String text = mInput.getText().toString().trim();
            mInput.setText("");
            return text;
        }

        /**
         * Contacts from a search join the row; after the address book (opened with the row's
         * addresses) the row holds what was ticked there. An address shows once.
         */
        void add(BaseContact[] added, int from) {
            // A fixed-size list view over the array, only read here.
            List<BaseContact> picked = Arrays.asList(added);
            if (from == ADD_USER_FROM_CONTACT) {
                // Walks backwards so removing by index does not skip the next entry. For example,
                // a row [a, b, c] with picks [b, d] loses c, then a, and then gains d, giving [b,
                // d].
                for (int i = contacts.size() - 1; i >= 0; i--) {
                    if (!has(picked, contacts.get(i).getEmail())) {
                        contacts.remove(i);
                    }
                }
            }
            for (BaseContact contact : picked) {
                // Duplicates are judged by email, ignoring case, so "A@x" and "a@x" show once.
                if (!has(contacts, contact.getEmail())) {
                    contacts.add(contact);
                }
            }
            // All entry views are rebuilt from the list on every add.
            mList.removeAllViews();
            for (final BaseContact contact : contacts) {
                TextView item = new TextView(MailComposeActivity.this);
                item.setText(contact.getDisplayName() + " <" + contact.getEmail() + ">");
                item.setPadding(0, 8, 0, 8);
                // A tap removes that contact object and its view; the other entries stay.
                item.setOnClickListener(v -> {
                    contacts.remove(contact);
                    mList.removeView(v);
                });
                mList.addView(item);
            }
        }

        private boolean has(List<BaseContact> list, String email) {
            for (BaseContact contact : list) {
                // Compares emails ignoring case.
                if (contact.getEmail().equalsIgnoreCase(email)) {
                    return true;
                }
            }
            return false;
        }

        List<MailAddress> addresses() {
            List<MailAddress> addresses = new ArrayList<>();
            for (BaseContact contact : contacts) {
                // The contact's display name becomes the address name; generateAddressString later
                // quotes it.
                addresses.add(new MailAddressBean(contact.getDisplayName(), contact.getEmail()));
            }
            return addresses;
        }
    }
}
