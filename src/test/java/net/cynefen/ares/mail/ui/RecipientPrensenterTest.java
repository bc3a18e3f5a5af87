/*
 * Checks how RecipientPrensenter turns addresses into contacts for the compose screen's to, cc and
 * bcc rows. Rows is a recording fake of the view controller: it keeps one line per contact, made
 * of the row, the email, the display name and the source code. The presenter registers itself with
 * the fake in its constructor. The test expects a known address to take its name from
 * BaseContactManager, an unknown one the name it was given, a blank cc to add nothing, and a call
 * with separate name arrays to be marked as coming from contacts.
 */
package net.cynefen.ares.mail.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.contact.BaseContact;
import net.cynefen.ares.framework.contact.BaseContactManager;
import net.cynefen.ares.mail.MailTestBase;
import net.cynefen.ares.mail.ui.activity.MailComposeActivity;
import net.cynefen.ares.mail.ui.activity.compose.RecipientPrensenter;

import org.junit.Test;

public class RecipientPrensenterTest extends MailTestBase {

    /** The compose screen's recipient rows: what the presenter hands to each, and from where. */
    private static class Rows implements MailComposeActivity.MailComposeRecipientViewController {
        /**
         * Set through setRecipientPrensenter; the test checks that it is the presenter it built.
         */
        RecipientPrensenter presenter;
        final List<String> added = new ArrayList<>();

        @Override
        public void setRecipientPrensenter(RecipientPrensenter recipientPrensenter) {
            presenter = recipientPrensenter;
        }

        private void add(String row, BaseContact[] contacts, int from) {
            for (BaseContact contact : contacts) {
                // Each line reads like "to bob@... Bob Builder 3" when the source code is 3, so
                // one list equality checks row, address, name and source together.
                added.add(row + " " + contact.getEmail() + " " + contact.getDisplayName() + " " + from);
            }
        }

        @Override
        public void addToRecipient(BaseContact[] contacts, int from) {
            add("to", contacts, from);
        }

        @Override
        public void addCcRecipient(BaseContact[] contacts, int from) {
            add("cc", contacts, from);
        }

        @Override
        public void addBccRecipient(BaseContact[] contacts, int from) {
            add("bcc", contacts, from);
        }
    }

    @Test
    public void knownAddressesComeFromTheContactsAndOthersAreNamedAsGiven() {
        AccountManager.getInstance(context).setDefaultAccount(account);
        // BOB becomes a known contact named "Bob Builder", so the presenter finds that name
        // instead of using the one given.
        BaseContactManager.getInstance().addContactIfNotExist(BOB, "Bob Builder", ME);
        Rows rows = new Rows();
        RecipientPrensenter presenter = new RecipientPrensenter(rows, context);
        assertSame(presenter, rows.presenter);

        // Both addresses share the single name "Guest", but only the unknown address keeps it, and
        // both are marked as from search.
        presenter.addToRecipient(new String[]{BOB, "guest@example.com"}, "Guest");
        // A blank address adds no row, which is why no "cc" line is expected.
        presenter.addCcRecipient(" ");
        // The form with a name per address is marked ADD_USER_FROM_CONTACT.
        presenter.addBccRecipient(new String[]{"carol@example.com"}, new String[]{"Carol"});

        int search = MailComposeActivity.ADD_USER_FROM_SEARCH, contact = MailComposeActivity.ADD_USER_FROM_CONTACT;
        assertEquals(List.of("to " + BOB + " Bob Builder " + search, "to guest@example.com Guest " + search,
                "bcc carol@example.com Carol " + contact), rows.added);
    }
}
