/*
 * Placeholder for the mail module's compose screen (net.cynefen.ares.mail.ui.activity.MailComposeActivity),
 * which is not in this tree: only the members its callers use (UserInfoActivity opens it for a
 * contact, RecipientPrensenter feeds its recipient rows). actionStart opens it with the given
 * recipients as extras; the screen itself shows a placeholder.
 */
package net.cynefen.ares.mail.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import net.cynefen.ares.framework.contact.BaseContact;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.ui.activity.compose.RecipientPrensenter;

public class MailComposeActivity extends AppCompatActivity {
    /** Where added recipients come from: a search, or the contacts. */
    public static final int ADD_USER_FROM_SEARCH = 1;
    public static final int ADD_USER_FROM_CONTACT = 2;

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
     * The compose screen's recipient rows, as the presenter feeds them.
     */
    public interface MailComposeRecipientViewController {
        void setRecipientPrensenter(RecipientPrensenter recipientPrensenter);

        void addToRecipient(BaseContact[] contacts, int from);

        void addCcRecipient(BaseContact[] contacts, int from);

        void addBccRecipient(BaseContact[] contacts, int from);
    }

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView placeholder = new TextView(this);
        placeholder.setText("compose");
        setContentView(placeholder);
    }
}
