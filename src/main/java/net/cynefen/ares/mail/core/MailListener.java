package net.cynefen.ares.mail.core;

import java.util.List;

import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailFolder;

/**
 * Changes broadcast by MailManager to the mail screens.
 */
public interface MailListener {
    void onSwitch(MailAccount account, MailFolder folder, boolean isOuterChange);

    void onDelete(MailAccount account);

    void onUpdate(MailAccount account, MailFolder folder, List<Mail> mails);

    void onMove(MailAccount account, MailFolder folder, List<Mail> mails, MailFolder targetFolder);

    void onDelete(MailAccount account, MailFolder folder, List<Mail> mails);
}
