/*
 * Turns email addresses into BaseContact objects and hands them to the compose screen's recipient
 * controller for the To, Cc or Bcc field. The constructor registers itself with that controller,
 * so the two hold references to each other. Every array overload except addToRecipient(String[],
 * String[]) first looks the address up with BaseContactManager, scoped to the default account's
 * email, and builds a temporary contact when none is found. Single-address overloads drop blank
 * input and delegate to the array form. Batches from the overloads taking a names array are tagged
 * ADD_USER_FROM_CONTACT; all others are tagged ADD_USER_FROM_SEARCH.
 */
package net.cynefen.ares.mail.ui.activity.compose;

import android.content.Context;

import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.contact.BaseContact;
import net.cynefen.ares.framework.contact.BaseContactManager;
import net.cynefen.ares.mail.ui.activity.MailComposeActivity;

import org.apache.commons.lang3.StringUtils;

public class RecipientPrensenter {

    private MailComposeActivity.MailComposeRecipientViewController mailComposeRecipientViewController;
    private BaseContactManager baseContactManager;
    private Context mContext;
    /**
     * Calling setRecipientPrensenter here links the controller back to this presenter, so
     * constructing one is enough to wire both sides.
     */
    public RecipientPrensenter(MailComposeActivity.MailComposeRecipientViewController mailComposeRecipientViewController, Context context) {
        this.mailComposeRecipientViewController = mailComposeRecipientViewController;
        mailComposeRecipientViewController.setRecipientPrensenter(this);
        this.baseContactManager = BaseContactManager.getInstance();
        this.mContext=context;
    }

    /*
     * 添加收件人
     * @param email
     * @param name
     * */
    public void addToRecipient(String email,String name){
        // Blank addresses, including null, are dropped without reaching the controller.
        if (StringUtils.isBlank(email)){
            return;
        }
        String[] email_=new String[1];
        email_[0]=email;
        this.addToRecipient(email_, name);
    }

    /*
     * 添加收件人列表
     * */
    public void addToRecipient(String[] emails,String name){
        // Contacts keep the order of emails; the single name is given to every temporary contact
        // built, while contacts found by getContact are used as returned.
        BaseContact[] baseContacts = new BaseContact[emails.length];
        for(int i = 0; i < emails.length; ++i) {
            // The lookup is scoped to the default account's email, which is fetched again for each
            // address.
            BaseContact baseContact = this.baseContactManager.getContact(emails[i], AccountManager.getInstance(mContext).getDefaultAccount().getEmail());
            if (baseContact == null) {
                baseContact = this.baseContactManager.buildTempContact(emails[i], name);
            }

            baseContacts[i] = baseContact;
        }

        this.mailComposeRecipientViewController.addToRecipient(baseContacts, MailComposeActivity.ADD_USER_FROM_SEARCH);
    }
    /*
    * 添加收件人列表
    * */
    public void addToRecipient(String[] emails,String[] names){
        // No lookup happens here, so each address becomes a temporary contact. names pairs with
        // emails by index; when names is null or shorter, the text before the first '@' is used,
        // so with two addresses and one name the second gets its local part.
        BaseContact[] baseContacts = new BaseContact[emails.length];
        for(int i = 0; i < emails.length; ++i) {

            if (names!=null && i<names.length){
                baseContacts[i]=this.baseContactManager.buildTempContact(emails[i],names[i]);
            }else {
                baseContacts[i]=this.baseContactManager.buildTempContact(emails[i],emails[i].split("@")[0]);
            }

        }

        this.mailComposeRecipientViewController.addToRecipient(baseContacts, MailComposeActivity.ADD_USER_FROM_CONTACT);
    }

    /*
    * 添加抄送人
    * @param email
    * */
    public void addCcRecipient(String email){
        // Same blank check as the single-address addToRecipient: null or whitespace-only input
        // adds nothing.
        if (StringUtils.isBlank(email)){
            return;
        }
        String[] email_=new String[1];
        email_[0]=email;
        this.addCcRecipient(email_);
    }
    /*
    * 添加抄送人
    * */
    public void addCcRecipient(String[] emails){
        BaseContact[] baseContacts = new BaseContact[emails.length];
        for(int i = 0; i < emails.length; ++i) {
            BaseContact baseContact = this.baseContactManager.getContact(emails[i], AccountManager.getInstance(mContext).getDefaultAccount().getEmail());
            if (baseContact == null) {
                // Temporary Cc contacts built here get the address alone, with no separate name.
                baseContact = this.baseContactManager.buildTempContact(emails[i]);
            }
            baseContacts[i] = baseContact;
        }
        this.mailComposeRecipientViewController.addCcRecipient(baseContacts, MailComposeActivity.ADD_USER_FROM_SEARCH);
    }

   /*
    * 添加抄送人列表
    * @param emails
    * @param names
    * */
    public void addCcRecipient(String[] emails,String[] names){
        BaseContact[] baseContacts = new BaseContact[emails.length];
        for(int i = 0; i < emails.length; ++i) {
            BaseContact baseContact = this.baseContactManager.getContact(emails[i], AccountManager.getInstance(mContext).getDefaultAccount().getEmail());
            if (baseContact == null) {
                // names is read at the same index as emails whenever a contact is not found, so it
                // must be at least as long as emails.
                baseContact = this.baseContactManager.buildTempContact(emails[i], names[i]);
            }
            baseContacts[i] = baseContact;
        }
        this.mailComposeRecipientViewController.addCcRecipient(baseContacts, MailComposeActivity.ADD_USER_FROM_CONTACT);
    }

    /*
     * 添加保密人
     * @param email
     * */
    public void addBccRecipient(String email){
        if (StringUtils.isBlank(email)){
            return;
        }
        String[] email_=new String[1];
        email_[0]=email;
        this.addBccRecipient(email_);
    }
    /*
     * 添加保密人
     * */
    public void addBccRecipient(String[] emails){
        BaseContact[] baseContacts = new BaseContact[emails.length];
        for(int i = 0; i < emails.length; ++i) {
            BaseContact baseContact = this.baseContactManager.getContact(emails[i], AccountManager.getInstance(mContext).getDefaultAccount().getEmail());
            if (baseContact == null) {
                // As with Cc, an unknown address becomes a nameless temporary contact.
                baseContact = this.baseContactManager.buildTempContact(emails[i]);
            }
            baseContacts[i] = baseContact;
        }
        this.mailComposeRecipientViewController.addBccRecipient(baseContacts, MailComposeActivity.ADD_USER_FROM_SEARCH);
    }

    /*
     * 添加保密人列表
     * @param emails
     * @param names
     * */
    public void addBccRecipient(String[] emails,String[] names){
        BaseContact[] baseContacts = new BaseContact[emails.length];
        for(int i = 0; i < emails.length; ++i) {
            BaseContact baseContact = this.baseContactManager.getContact(emails[i], AccountManager.getInstance(mContext).getDefaultAccount().getEmail());
            if (baseContact == null) {
                // Same lookup-then-fallback as addCcRecipient(String[], String[]), but the batch
                // goes to the Bcc field.
                baseContact = this.baseContactManager.buildTempContact(emails[i], names[i]);
            }
            baseContacts[i] = baseContact;
        }
        this.mailComposeRecipientViewController.addBccRecipient(baseContacts, MailComposeActivity.ADD_USER_FROM_CONTACT);
    }
}
