/*
 * Runs the mail module's server operations with Jakarta Mail. Each public method connects an IMAP
 * Store or SMTP Transport built from the account's settings by getSession, does its work, and
 * closes the connection in finally, so no connection outlives a call. Folder-level calls go
 * through withFolder, which opens the folder in the requested mode and runs a FolderWork on it.
 * Server messages are matched to Mail objects by UID and copied over by readFlags, readMessage and
 * collectParts. Outgoing mails are rebuilt as MIME by buildMessage. Failures pass through convert,
 * so callers see only the K-9 MessagingException types.
 */
package net.cynefen.ares.mail.api;

import android.content.Context;

import com.fsck.k9.mail.AuthenticationFailedException;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.ProgressCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import jakarta.activation.DataHandler;
import jakarta.activation.FileDataSource;
import jakarta.mail.Address;
import jakarta.mail.FetchProfile;
import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.Transport;
import jakarta.mail.UIDFolder;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;
import jakarta.mail.search.BodyTerm;
import jakarta.mail.search.FromStringTerm;
import jakarta.mail.search.OrTerm;
import jakarta.mail.search.RecipientStringTerm;
import jakarta.mail.search.SearchTerm;
import jakarta.mail.search.SubjectTerm;

import org.eclipse.angus.mail.imap.AppendUID;
import org.eclipse.angus.mail.imap.IMAPFolder;

import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.core.MailProgressCallback;
import net.cynefen.ares.mail.core.MailUpdateCallback;
import net.cynefen.ares.mail.db.MailTempDir;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAddress;
import net.cynefen.ares.mail.model.MailAddressBean;
import net.cynefen.ares.mail.model.MailAttachment;
import net.cynefen.ares.mail.model.MailAttachmentBean;
import net.cynefen.ares.mail.model.MailBean;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.model.MailFolderBean;
import net.cynefen.ares.mail.model.MailType;

/**
 * The IMAP and SMTP work of the mail module, done with Jakarta Mail against the account's
 * servers. Every call opens what it needs and closes it again; failures come back as the K-9
 * MessagingException (AuthenticationFailedException when the server refuses the login).
 */
public class K9Api {
    /**
     * Milliseconds applied to both the connect and read timeouts of all four protocols.
     */
    private static final int TIMEOUT = 30000;
    /**
     * Chunk size of attachment downloads, and so the step between progress updates.
     */
    private static final int BUFFER_SIZE = 8192;

    private static K9Api sInstance;

    private final Context mContext;

    /**
     * One shared instance per process; the first caller's context is the one kept, and getEml
     * later uses it for the temp folder.
     */
    public static synchronized K9Api getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new K9Api(context);
        }
        return sInstance;
    }

    private K9Api(Context context) {
        mContext = context;
    }

    /**
     * Work done on one open server folder.
     */
    private interface FolderWork<T> {
        /**
         * Runs with the folder already open; withFolder closes the folder and store afterwards and
         * converts anything thrown.
         */
        T run(Folder folder) throws Exception;
    }

    /**
     * Succeeds only if both the IMAP login and the SMTP login succeed; the first failure is thrown
     * after conversion.
     */
    public void validateAccount(MailAccount account, boolean isServerCheck) throws MessagingException {
        try {
            connectStore(account).close();
            Transport transport = connectTransport(account);
            transport.close();
        } catch (Exception e) {
            throw convert(e);
        }
    }

    public boolean creatFolder(MailAccount account, String name) throws MessagingException {
        Store store = connectStore(account);
        try {
            Folder folder = store.getFolder(name);
            // A folder that already exists gives false and is left as it is.
            return !folder.exists() && folder.create(Folder.HOLDS_MESSAGES);
        } catch (Exception e) {
            throw convert(e);
        } finally {
            close(store);
        }
    }

    public boolean delectFolder(MailAccount account, String name) throws MessagingException {
        Store store = connectStore(account);
        try {
            Folder folder = store.getFolder(name);
            // delete(true) removes the folder together with its subfolders and mails; a missing
            // folder gives false.
            return folder.exists() && folder.delete(true);
        } catch (Exception e) {
            throw convert(e);
        } finally {
            close(store);
        }
    }

    public boolean renameFolder(MailAccount account, String name, String newName) throws MessagingException {
        Store store = connectStore(account);
        try {
            Folder folder = store.getFolder(name);
            // The target is looked up from the store's root, so newName must be a full path.
            return folder.exists() && folder.renameTo(store.getFolder(newName));
        } catch (Exception e) {
            throw convert(e);
        } finally {
            close(store);
        }
    }

    /**
     * The server's folder tree, with the special folders typed as MailManager.getDefaultFolders
     * resolves them, plus the local outbox.
     */
    public List<MailFolder> getFolders(MailAccount account) throws MessagingException {
        Store store = connectStore(account);
        try {
            List<com.fsck.k9.mail.Folder> k9Folders = new ArrayList<>();
            // getDefaultFolders picks special folders from the full recursive listing ("*"). The
            // tree itself is then built from the top level ("%") downward.
            for (Folder folder : store.getDefaultFolder().list("*")) {
                k9Folders.add(new com.fsck.k9.mail.Folder(folder));
            }
            List<MailFolder> defaultFolders = MailManager.getDefaultFolders(mContext, account, k9Folders);
            List<MailFolder> folders = buildFolders(store.getDefaultFolder().list("%"), defaultFolders);
            // The outbox exists only locally, so it is appended after the server tree.
            for (MailFolder folder : defaultFolders) {
                if (folder.getType() == MailFolder.Type.OUTBOX) {
                    folders.add(folder);
                }
            }
            return folders;
        } catch (Exception e) {
            throw convert(e);
        } finally {
            close(store);
        }
    }

    /**
     * Recurses into every folder that can hold subfolders; ids are 0 because these folders are not
     * stored yet.
     */
    private List<MailFolder> buildFolders(Folder[] serverFolders, List<MailFolder> defaultFolders) throws jakarta.mail.MessagingException {
        List<MailFolder> folders = new ArrayList<>();
        for (Folder serverFolder : serverFolders) {
            MailFolder.Type type = MailFolder.Type.NORMAL;
            for (MailFolder defaultFolder : defaultFolders) {
                // A server folder takes the type of the default folder with the same full name; if
                // several match, the last one wins.
                if (serverFolder.getFullName().equals(defaultFolder.getPath())) {
                    type = defaultFolder.getType();
                }
            }
            MailFolder folder = new MailFolderBean(0L, type, serverFolder.getName(), serverFolder.getFullName(), MailFolder.DEFAULT_MA_ID, 0L);
            if ((serverFolder.getType() & Folder.HOLDS_FOLDERS) != 0) {
                for (MailFolder child : buildFolders(serverFolder.list("%"), defaultFolders)) {
                    child.setParent(folder);
                    folder.addChild(child);
                }
            }
            folders.add(folder);
        }
        return folders;
    }

    /**
     * Uids and flags of the newest number mails, newest first.
     */
    public List<Mail> getMailsId(MailAccount account, MailFolder folder, int number) throws MessagingException {
        return getAllMailsId(account, folder, 0, number);
    }

    /**
     * Uids and flags of number mails after skipping the newest skip ones, newest first.
     */
    public List<Mail> getAllMailsId(MailAccount account, MailFolder folder, final int skip, final int number) throws MessagingException {
        return withFolder(account, folder, Folder.READ_ONLY, new FolderWork<List<Mail>>() {
            @Override
            public List<Mail> run(Folder serverFolder) throws Exception {
                List<Mail> mails = new ArrayList<>();
                // Message numbers run from oldest to newest, so the window ends skip below the
                // count. With 120 mails, skip 20 and number 50, end is 100 and start is 51. With
                // only 10 mails, start is clamped to 1. Once skip reaches the count, end drops
                // below 1 and the list is empty.
                int end = serverFolder.getMessageCount() - skip;
                int start = Math.max(1, end - number + 1);
                if (end < 1) {
                    return mails;
                }
                Message[] messages = serverFolder.getMessages(start, end);
                // UIDs and flags are fetched for the whole range in one batch rather than per
                // message.
                FetchProfile profile = new FetchProfile();
                profile.add(UIDFolder.FetchProfileItem.UID);
                profile.add(FetchProfile.Item.FLAGS);
                serverFolder.fetch(messages, profile);
                // Walked backwards so that the highest-numbered message comes first.
                for (int i = messages.length - 1; i >= 0; i--) {
                    Mail mail = new MailBean();
                    mail.setUid(((UIDFolder) serverFolder).getUID(messages[i]));
                    mail.setFolderId(folder.getId());
                    readFlags(messages[i], mail);
                    mails.add(mail);
                }
                return mails;
            }
        });
    }

    /**
     * Fills the given mails (found by uid) with headers, flags, preview and attachment list, then
     * reports them through onRefresh.
     */
    public void getMails(MailAccount account, MailFolder folder, final List<Mail> mails, MailUpdateCallback<List<Mail>> callback) throws MessagingException {
        withFolder(account, folder, Folder.READ_ONLY, new FolderWork<Void>() {
            @Override
            public Void run(Folder serverFolder) throws Exception {
                // Mails whose UID is no longer on the server are skipped and left unchanged.
                for (Mail mail : mails) {
                    Message message = ((UIDFolder) serverFolder).getMessageByUID(mail.getUid());
                    if (message != null) {
                        readMessage(message, mail, false);
                    }
                }
                return null;
            }
        });
        // Runs after the folder and connection are already closed.
        if (callback != null) {
            callback.onRefresh(mails);
        }
    }

    /**
     * The whole mail, bodies included; it is then marked downloaded.
     */
    public Mail getMail(MailAccount account, MailFolder folder, final Mail mail) throws MessagingException {
        return withFolder(account, folder, Folder.READ_ONLY, new FolderWork<Mail>() {
            @Override
            public Mail run(Folder serverFolder) throws Exception {
                readMessage(findMessage(serverFolder, mail), mail, true);
                return mail;
            }
        });
    }

    /**
     * Reads the server flags of the mails; a mail whose flags differ is marked changed, one gone
     * from the server is marked deleted.
     */
    public void getMailsFlag(MailAccount account, MailFolder folder, final List<Mail> mails) throws MessagingException {
        withFolder(account, folder, Folder.READ_ONLY, new FolderWork<Void>() {
            @Override
            public Void run(Folder serverFolder) throws Exception {
                for (Mail mail : mails) {
                    // Comparing the flag value before and after marks only real changes. A mail
                    // found gone is marked deleted, but that counts as a change only if it alters
                    // getFlag.
                    long before = mail.getFlag();
                    Message message = ((UIDFolder) serverFolder).getMessageByUID(mail.getUid());
                    if (message == null) {
                        mail.setDeleted(true);
                    } else {
                        readFlags(message, mail);
                    }
                    if (mail.getFlag() != before) {
                        mail.setChanged(true);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Uploads local mails into the folder; each then carries its server uid and is no longer
     * local.
     */
    public void appendMails(MailAccount account, MailFolder folder, List<Mail> mails) throws MessagingException {
        for (Mail mail : mails) {
            // Mails appended to a draft folder are stored as drafts; in any other folder they are
            // stored as sent.
            appendMail(account, folder, mail, folder.getType() == MailFolder.Type.DRAFT ? MailType.DRAFT.code() : MailType.SENT.code());
        }
    }

    public void appendMail(MailAccount account, MailFolder folder, final Mail mail, final int type) throws MessagingException {
        withFolder(account, folder, Folder.READ_WRITE, new FolderWork<Void>() {
            @Override
            public Void run(Folder serverFolder) throws Exception {
                MimeMessage message = buildMessage(account, mail);
                // Appended copies are always marked seen, so they never show as unread on the
                // server.
                message.setFlag(Flags.Flag.SEEN, true);
                if (type == MailType.DRAFT.code()) {
                    message.setFlag(Flags.Flag.DRAFT, true);
                }
                // APPENDUID gives the new server UID. If the server returns none, the mail keeps
                // its old uid but is still marked not local.
                AppendUID[] uids = ((IMAPFolder) serverFolder).appendUIDMessages(new Message[]{message});
                if (uids != null && uids.length > 0 && uids[0] != null) {
                    mail.setUid(uids[0].uid);
                }
                mail.setLocal(false);
                return null;
            }
        });
    }

    /**
     * Uids of the folder's mails matching the keyword in the given range, newest first.
     */
    public List<Mail> searchMailsId(MailAccount account, MailFolder folder, final Mail.SearchRange range, final String keyword) throws MessagingException {
        return withFolder(account, folder, Folder.READ_ONLY, new FolderWork<List<Mail>>() {
            @Override
            public List<Mail> run(Folder serverFolder) throws Exception {
                SearchTerm term;
                // The default range searches subject, sender, To and body together; Cc and Bcc are
                // never searched.
                switch (range) {
                    case SUBJECT:
                        term = new SubjectTerm(keyword);
                        break;
                    case SENDER:
                        term = new FromStringTerm(keyword);
                        break;
                    case RECIPIENT:
                        term = new RecipientStringTerm(Message.RecipientType.TO, keyword);
                        break;
                    default:
                        term = new OrTerm(new SearchTerm[]{new SubjectTerm(keyword), new FromStringTerm(keyword),
                                new RecipientStringTerm(Message.RecipientType.TO, keyword), new BodyTerm(keyword)});
                        break;
                }
                Message[] messages = serverFolder.search(term);
                List<Mail> mails = new ArrayList<>();
                for (int i = messages.length - 1; i >= 0; i--) {
                    Mail mail = new MailBean();
                    mail.setUid(((UIDFolder) serverFolder).getUID(messages[i]));
                    mail.setFolderId(folder.getId());
                    readFlags(messages[i], mail);
                    mails.add(mail);
                }
                return mails;
            }
        });
    }

    public void setMailsFlag(MailAccount account, MailFolder folder, final List<Mail> mails, final Mail.Flag flag, final boolean value) throws MessagingException {
        withFolder(account, folder, Folder.READ_WRITE, new FolderWork<Void>() {
            @Override
            public Void run(Folder serverFolder) throws Exception {
                // Any non-local mail whose uid is missing on the server makes findMessage throw,
                // which fails the whole call.
                for (Message message : findMessages(serverFolder, mails)) {
                    switch (flag) {
                        // Unread has no IMAP flag of its own, so it is written as the inverse of
                        // SEEN; any other Mail.Flag value changes nothing.
                        case UNREAD:
                            message.setFlag(Flags.Flag.SEEN, !value);
                            break;
                        case FLAGGED:
                            message.setFlag(Flags.Flag.FLAGGED, value);
                            break;
                        case ANSWERED:
                            message.setFlag(Flags.Flag.ANSWERED, value);
                            break;
                        default:
                            break;
                    }
                }
                return null;
            }
        });
    }

    /**
     * Copies the mails into the target folder and removes them from this one.
     */
    public void moveMails(MailAccount account, MailFolder folder, final List<Mail> mails, final MailFolder targetFolder) throws MessagingException {
        withFolder(account, folder, Folder.READ_WRITE, new FolderWork<Void>() {
            @Override
            public Void run(Folder serverFolder) throws Exception {
                Message[] messages = findMessages(serverFolder, mails);
                // The target folder is looked up by its path on the same store.
                serverFolder.copyMessages(messages, serverFolder.getStore().getFolder(targetFolder.getPath()));
                // withFolder closes folders without expunging, so this explicit expunge is what
                // removes the originals.
                serverFolder.setFlags(messages, new Flags(Flags.Flag.DELETED), true);
                serverFolder.expunge();
                return null;
            }
        });
    }

    /**
     * Removes the mails for good when absolutely is set, when the folder is the trash or when the
     * account has no trash; else moves them to the trash.
     */
    public void deleteMails(MailAccount account, MailFolder folder, final List<Mail> mails, boolean absolutely) throws MessagingException {
        // For example, with the trash at "Trash", deleting a mail in "INBOX" moves it to "Trash".
        // Deleting from "Trash" itself, or with absolutely set, removes it for good.
        final String trash = account.getTrashFolder();
        if (!absolutely && trash != null && trash.length() > 0 && !trash.equals(folder.getPath())) {
            // moveMails uses only the path of this folder object.
            moveMails(account, folder, mails, new MailFolderBean(MailFolder.Type.TRASH.getValue(), MailFolder.Type.TRASH, trash, trash, MailFolder.DEFAULT_MA_ID, 0L));
            return;
        }
        withFolder(account, folder, Folder.READ_WRITE, new FolderWork<Void>() {
            @Override
            public Void run(Folder serverFolder) throws Exception {
                serverFolder.setFlags(findMessages(serverFolder, mails), new Flags(Flags.Flag.DELETED), true);
                serverFolder.expunge();
                return null;
            }
        });
    }

    /**
     * Saves the raw mail as "uid.eml" in the temporary folder and returns that file.
     */
    public File getEml(MailAccount account, MailFolder folder, final Mail mail) throws MessagingException {
        return withFolder(account, folder, Folder.READ_ONLY, new FolderWork<File>() {
            @Override
            public File run(Folder serverFolder) throws Exception {
                // The uid alone names the file, so exporting the same mail again reuses the same
                // name.
                File file = MailTempDir.getFileForWriting(mContext, mail.getUid() + ".eml");
                OutputStream out = new FileOutputStream(file);
                try {
                    findMessage(serverFolder, mail).writeTo(out);
                } finally {
                    out.close();
                }
                return file;
            }
        });
    }

    /**
     * Gives the mail's attachments their section ids from the server's structure.
     */
    public void getMailStructure(MailAccount account, MailFolder folder, final Mail mail) throws MessagingException {
        withFolder(account, folder, Folder.READ_ONLY, new FolderWork<Void>() {
            @Override
            public Void run(Folder serverFolder) throws Exception {
                List<MailAttachment> found = new ArrayList<>();
                // Only the attachment sections from collectParts are used; the text buffers are
                // thrown away.
                collectParts(findMessage(serverFolder, mail), "", new StringBuilder(), new StringBuilder(), found);
                List<MailAttachment> attachments = mail.getAttachments();
                for (int i = 0; attachments != null && i < attachments.size(); i++) {
                    MailAttachment attachment = attachments.get(i);
                    for (MailAttachment part : found) {
                        // Matches by name first; if several parts share a name, the last one's
                        // section is taken.
                        if (part.getName() != null && part.getName().equals(attachment.getName())) {
                            attachment.setSectionId(part.getSectionId());
                        }
                    }
                    // An attachment with no name match falls back to the part at its own index,
                    // e.g. the third attachment takes the third part found.
                    if (attachment.getSectionId() == null && i < found.size()) {
                        attachment.setSectionId(found.get(i).getSectionId());
                    }
                }
                return null;
            }
        });
    }

    /**
     * Downloads the attachment's part into directory, reporting progress and stopping when the
     * callback is cancelled. The attachment then has its path and is marked downloaded.
     */
    public MailAttachment getAttachment(MailAccount account, MailFolder folder, final Mail mail, final MailAttachment attachment, final File directory, final MailProgressCallback<MailAttachment> callback) throws MessagingException {
        return withFolder(account, folder, Folder.READ_ONLY, new FolderWork<MailAttachment>() {
            @Override
            public MailAttachment run(Folder serverFolder) throws Exception {
                Part part = findPart(findMessage(serverFolder, mail), attachment.getSectionId());
                // Only the last path element of the name is kept. The uid and section prefix keep
                // files of different mails and parts apart, e.g. 42_2_report.pdf.
                File file = new File(directory, mail.getUid() + "_" + attachment.getSectionId() + "_" + new File(attachment.getName()).getName());
                // A size of 0 or less counts as 1 to avoid dividing by zero, and progress is
                // capped at 100; for example, 4096 of 8192 bytes reports 50.
                long total = attachment.getSize() > 0 ? attachment.getSize() : 1;
                long done = 0;
                InputStream in = part.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        // Checked before each chunk is written, so a cancel stops within one
                        // buffer and the partial file is deleted.
                        if (callback != null && callback.isCanceled()) {
                            throw new MessagingException("attachment download canceled");
                        }
                        out.write(buffer, 0, read);
                        done += read;
                        if (callback != null) {
                            callback.onProgress((int) Math.min(100, done * 100 / total));
                        }
                    }
                } catch (MessagingException e) {
                    out.close();
                    file.delete();
                    throw e;
                } finally {
                    out.close();
                    in.close();
                }
                if (callback != null) {
                    callback.onProgress(100);
                }
                attachment.setPath(file.getPath());
                attachment.setIsDownloaded(true);
                return attachment;
            }
        });
    }

    /**
     * Sends the mail over SMTP (a copy to the account itself when it asks for bcc to self). The
     * callback hears the progress and can cancel before the data goes out.
     */
    public void sendMail(MailAccount account, Mail mail, int seclevel, ProgressCallback callback) throws MessagingException {
        try {
            MimeMessage message = buildMessage(account, mail);
            if (account.isBccSelf()) {
                message.addRecipient(Message.RecipientType.BCC, new InternetAddress(account.getEmail()));
            }
            // saveChanges assigns the Message-ID header, which is stored on the mail before
            // sending.
            message.saveChanges();
            mail.setMessageId(message.getMessageID());
            if (callback != null) {
                callback.onProgress(0);
            }
            Transport transport = connectTransport(account);
            try {
                // Cancel is checked only once, after connecting and before any data is sent.
                if (callback != null && callback.isCanceled()) {
                    throw new MessagingException("send canceled");
                }
                transport.sendMessage(message, message.getAllRecipients());
            } finally {
                transport.close();
            }
            if (callback != null) {
                callback.onProgress(100);
            }
        } catch (Exception e) {
            throw convert(e);
        }
    }

    /**
     * Unread counts of the folders, from the server's STATUS.
     */
    public void getFoldersUnreadCount(MailAccount account, List<MailFolder> folders) throws MessagingException {
        Store store = connectStore(account);
        try {
            for (MailFolder folder : folders) {
                // The outbox has no server folder, so its count is left alone.
                if (folder.getType() != MailFolder.Type.OUTBOX) {
                    folder.setUnreadCount(store.getFolder(folder.getPath()).getUnreadMessageCount());
                }
            }
        } catch (Exception e) {
            throw convert(e);
        } finally {
            close(store);
        }
    }

    private Session getSession(MailAccount account) {
        Properties properties = new Properties();
        for (String protocol : new String[]{"imap", "imaps", "smtp", "smtps"}) {
            properties.put("mail." + protocol + ".connectiontimeout", TIMEOUT);
            properties.put("mail." + protocol + ".timeout", TIMEOUT);
            properties.put("mail." + protocol + ".ssl.trust", "*");
        }
        // STARTTLS is both enabled and required only for STARTTLS_REQUIRED; for every other
        // setting it is off.
        properties.put("mail.imap.starttls.required", account.getImapSecurity() == MailAccount.Security.STARTTLS_REQUIRED);
        properties.put("mail.smtp.starttls.required", account.getSmtpSecurity() == MailAccount.Security.STARTTLS_REQUIRED);
        properties.put("mail.imap.starttls.enable", account.getImapSecurity() == MailAccount.Security.STARTTLS_REQUIRED);
        properties.put("mail.smtp.starttls.enable", account.getSmtpSecurity() == MailAccount.Security.STARTTLS_REQUIRED);
        properties.put("mail.smtp.auth", true);
        properties.put("mail.smtps.auth", true);
        // reading a mail's content leaves it unread on the server, which marks it read when the mail is opened
        properties.put("mail.imap.peek", true);
        properties.put("mail.imaps.peek", true);
        return Session.getInstance(properties);
    }

    private Store connectStore(MailAccount account) throws MessagingException {
        try {
            // SSL_TLS_REQUIRED connects over implicit TLS ("imaps"). Every other setting uses
            // "imap", with STARTTLS decided in getSession.
            Store store = getSession(account).getStore(account.getImapSecurity() == MailAccount.Security.SSL_TLS_REQUIRED ? "imaps" : "imap");
            store.connect(account.getImapServer(), account.getImapPort(), account.getImapUser(), account.getPassword());
            return store;
        } catch (Exception e) {
            throw convert(e);
        }
    }

    private Transport connectTransport(MailAccount account) throws Exception {
        // Same protocol choice as connectStore, applied to SMTP; exceptions are left raw for the
        // caller to convert.
        Transport transport = getSession(account).getTransport(account.getSmtpSecurity() == MailAccount.Security.SSL_TLS_REQUIRED ? "smtps" : "smtp");
        transport.connect(account.getSmtpServer(), account.getSmtpPort(), account.getSmtpUser(), account.getPassword());
        return transport;
    }

    /**
     * The order is store, then folder, then work. The folder is closed without expunging before
     * the store closes, and any failure is converted once.
     */
    private <T> T withFolder(MailAccount account, MailFolder folder, int mode, FolderWork<T> work) throws MessagingException {
        Store store = connectStore(account);
        try {
            Folder serverFolder = store.getFolder(folder.getPath());
            serverFolder.open(mode);
            try {
                return work.run(serverFolder);
            } finally {
                if (serverFolder.isOpen()) {
                    serverFolder.close(false);
                }
            }
        } catch (Exception e) {
            throw convert(e);
        } finally {
            close(store);
        }
    }

    private static void close(Store store) {
        try {
            store.close();
        } catch (Exception e) {
            // closing a broken connection has nothing left to do
        }
    }

    /**
     * Server refusals of the login become AuthenticationFailedException with the server's text;
     * other failures keep their cause so the root message reaches the login tip.
     */
    private static MessagingException convert(Exception e) {
        // K-9 exceptions pass through unchanged, so ones thrown inside a FolderWork, such as from
        // findMessage, are not wrapped twice.
        if (e instanceof MessagingException) {
            return (MessagingException) e;
        }
        if (e instanceof jakarta.mail.AuthenticationFailedException) {
            return new AuthenticationFailedException(e.getMessage());
        }
        return new MessagingException(e.getMessage(), e);
    }

    private static Message findMessage(Folder serverFolder, Mail mail) throws Exception {
        Message message = ((UIDFolder) serverFolder).getMessageByUID(mail.getUid());
        if (message == null) {
            throw new MessagingException("no mail with uid " + mail.getUid(), true);
        }
        return message;
    }

    private static Message[] findMessages(Folder serverFolder, List<Mail> mails) throws Exception {
        List<Message> messages = new ArrayList<>();
        for (Mail mail : mails) {
            // Local mails and those with uid -1 have no server copy, so they are skipped rather
            // than looked up.
            if (!mail.isLocal() && mail.getUid() != -1) {
                messages.add(findMessage(serverFolder, mail));
            }
        }
        return messages.toArray(new Message[0]);
    }

    private static void readFlags(Message message, Mail mail) throws jakarta.mail.MessagingException {
        Flags flags = message.getFlags();
        mail.setUnread(!flags.contains(Flags.Flag.SEEN));
        mail.setFlagged(flags.contains(Flags.Flag.FLAGGED));
        mail.setAnswered(flags.contains(Flags.Flag.ANSWERED));
        mail.setDeleted(flags.contains(Flags.Flag.DELETED));
    }

    /**
     * Headers, flags, preview and attachment list; with full also the plain and html bodies, and
     * the mail counts as downloaded.
     */
    private static void readMessage(Message message, Mail mail, boolean full) throws Exception {
        MimeMessage mime = (MimeMessage) message;
        mail.setSubject(mime.getSubject());
        // Falls back from the sent date to the received date, then to now.
        Date date = mime.getSentDate() != null ? mime.getSentDate() : mime.getReceivedDate();
        mail.setDate(date != null ? date : new Date());
        mail.setFrom(toAddresses(mime.getFrom()));
        mail.setTo(toAddresses(mime.getRecipients(Message.RecipientType.TO)));
        mail.setCc(toAddresses(mime.getRecipients(Message.RecipientType.CC)));
        mail.setBcc(toAddresses(mime.getRecipients(Message.RecipientType.BCC)));
        mail.setMessageId(mime.getMessageID());
        // Several References headers are joined with a space; the result is null when there are
        // none.
        mail.setReferences(mime.getHeader("References", " "));
        readFlags(message, mail);

        StringBuilder plain = new StringBuilder();
        StringBuilder html = new StringBuilder();
        List<MailAttachment> attachments = new ArrayList<>();
        // One walk fills both text buffers and the attachment list.
        collectParts(message, "", plain, html, attachments);
        mail.setPreview(MailBean.parsePreview(html.toString(), plain.toString(), null));
        // Inline parts with a content id are left out of the attachment count.
        int count = 0;
        for (MailAttachment attachment : attachments) {
            if (!attachment.isInline()) {
                count++;
            }
        }
        mail.setAttachmentCount(count);
        // Attachments already on the mail are kept, so their local paths and ids survive a
        // refresh.
        if (mail.getAttachments() == null || mail.getAttachments().isEmpty()) {
            mail.setAttachments(attachments);
        }
        if (full) {
            mail.setPlain(plain.toString());
            mail.setHtml(html.toString());
            mail.setDownloaded(true);
        } else {
            // A header-only read marks the mail partial; only a full read marks it downloaded.
            mail.setPartial(true);
        }
    }

    /**
     * Walks the MIME tree; section ids are the IMAP part numbers ("1", "2.1", ...).
     */
    private static void collectParts(Part part, String section, StringBuilder plain, StringBuilder html, List<MailAttachment> attachments) throws Exception {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                // Children are numbered from 1 and appended to the parent's section. For a mixed
                // message holding an alternative with plain and html plus a PDF, the parts get
                // 1.1, 1.2 and 2.
                String child = section.length() == 0 ? String.valueOf(i + 1) : section + "." + (i + 1);
                collectParts(multipart.getBodyPart(i), child, plain, html, attachments);
            }
            return;
        }
        // A message that is not multipart has the single section "1".
        String sectionId = section.length() == 0 ? "1" : section;
        String fileName = part.getFileName();
        String disposition = part.getDisposition();
        if (fileName == null && !Part.ATTACHMENT.equalsIgnoreCase(disposition)) {
            // Only the first plain body and the first html body with no file name and no
            // attachment disposition become the mail's text; later ones fall through.
            if (part.isMimeType("text/plain") && plain.length() == 0) {
                plain.append(String.valueOf(part.getContent()));
                return;
            }
            if (part.isMimeType("text/html") && html.length() == 0) {
                html.append(String.valueOf(part.getContent()));
                return;
            }
        }
        // An unnamed part with no disposition that was not taken as text, such as a second
        // text/plain, is dropped.
        if (fileName == null && !Part.ATTACHMENT.equalsIgnoreCase(disposition) && !Part.INLINE.equalsIgnoreCase(disposition)) {
            return;
        }
        String cid = part instanceof MimeBodyPart ? ((MimeBodyPart) part).getContentID() : null;
        if (cid != null) {
            // Angle brackets around the Content-ID are stripped here; buildMessage adds them back.
            cid = cid.replaceAll("^<|>$", "");
        }
        // A part counts as inline only when its disposition is inline and it also has a content
        // id.
        long flag = Part.INLINE.equalsIgnoreCase(disposition) && cid != null ? MailAttachment.Flag.INLINE.getValue() : 0L;
        String name = fileName != null ? MimeUtility.decodeText(fileName) : "attachment_" + sectionId;
        String encoding = part instanceof MimeBodyPart ? ((MimeBodyPart) part).getEncoding() : null;
        // A base64 part's size on the server is a third larger than the file.
        long size = Math.max(part.getSize(), 0);
        // For example, 4000 bytes on the server gives 3000.
        if ("base64".equalsIgnoreCase(encoding)) {
            size = size * 3 / 4;
        }
        attachments.add(new MailAttachmentBean(-1L, -1L, sectionId, MailAttachment.DEFAULT_MA_ID, name,
                size, cid, MailAttachment.DEFAULT_LOCALPATH, encoding, flag, MailAttachment.DEFAULT_LOCALPATH));
    }

    private static Part findPart(Part part, String sectionId) throws Exception {
        if (sectionId == null) {
            throw new MessagingException("attachment has no section id", true);
        }
        // A single-part message is its own attachment part, whatever the section says.
        if (!part.isMimeType("multipart/*")) {
            return part;
        }
        // "2.1" takes the root's second body part, then the first part inside it, because section
        // indices are 1-based.
        for (String index : sectionId.split("\\.")) {
            part = ((Multipart) part.getContent()).getBodyPart(Integer.parseInt(index) - 1);
        }
        return part;
    }

    private static List<MailAddress> toAddresses(Address[] addresses) {
        List<MailAddress> list = new ArrayList<>();
        if (addresses != null) {
            for (Address address : addresses) {
                // Address types other than InternetAddress are skipped, and a null array gives an
                // empty list.
                if (address instanceof InternetAddress) {
                    InternetAddress internetAddress = (InternetAddress) address;
                    list.add(new MailAddressBean(internetAddress.getPersonal(), internetAddress.getAddress()));
                }
            }
        }
        return list;
    }

    private static InternetAddress[] toInternetAddresses(List<MailAddress> addresses) throws IOException {
        List<InternetAddress> list = new ArrayList<>();
        if (addresses != null) {
            for (MailAddress address : addresses) {
                list.add(new InternetAddress(address.getAddress(), address.getName(), "UTF-8"));
            }
        }
        return list.toArray(new InternetAddress[0]);
    }

    /**
     * The MIME message of a mail: its addresses, subject, plain and html bodies and the files of
     * its attachments.
     */
    private MimeMessage buildMessage(MailAccount account, Mail mail) throws Exception {
        MimeMessage message = new MimeMessage(getSession(account));
        InternetAddress[] from = toInternetAddresses(mail.getFrom());
        // The account's own address and name are used when the mail has no sender.
        message.addFrom(from.length > 0 ? from : new InternetAddress[]{new InternetAddress(account.getEmail(), account.getName(), "UTF-8")});
        message.setRecipients(Message.RecipientType.TO, toInternetAddresses(mail.getTo()));
        message.setRecipients(Message.RecipientType.CC, toInternetAddresses(mail.getCc()));
        message.setRecipients(Message.RecipientType.BCC, toInternetAddresses(mail.getBcc()));
        message.setSubject(mail.getSubject(), "UTF-8");
        message.setSentDate(mail.getDate() != null ? mail.getDate() : new Date());
        if (mail.getReferences() != null && mail.getReferences().length() > 0) {
            message.setHeader("References", mail.getReferences());
        }

        // The plain part is always present, even when empty; html is added as its alternative only
        // when non-empty.
        MimeMultipart body = new MimeMultipart("alternative");
        MimeBodyPart plainPart = new MimeBodyPart();
        plainPart.setText(mail.getPlain() != null ? mail.getPlain() : "", "UTF-8");
        body.addBodyPart(plainPart);
        if (mail.getHtml() != null && mail.getHtml().length() > 0) {
            MimeBodyPart htmlPart = new MimeBodyPart();
            htmlPart.setText(mail.getHtml(), "UTF-8", "html");
            body.addBodyPart(htmlPart);
        }

        List<MailAttachment> attachments = mail.getAttachments() != null ? mail.getAttachments() : Collections.<MailAttachment>emptyList();
        if (attachments.isEmpty()) {
            message.setContent(body);
            return message;
        }
        // With attachments, the alternative part becomes the first part of a mixed multipart,
        // followed by one part per file.
        MimeMultipart mixed = new MimeMultipart("mixed");
        MimeBodyPart bodyPart = new MimeBodyPart();
        bodyPart.setContent(body);
        mixed.addBodyPart(bodyPart);
        for (MailAttachment attachment : attachments) {
            MimeBodyPart part = new MimeBodyPart();
            // Every attachment needs a local path; the file is read when the message is written
            // out.
            part.setDataHandler(new DataHandler(new FileDataSource(new File(attachment.getPath()))));
            part.setFileName(MimeUtility.encodeText(attachment.getName(), "UTF-8", null));
            // Inline parts keep their content id in angle brackets so the html can refer to them.
            if (attachment.getCid() != null && attachment.isInline()) {
                part.setContentID("<" + attachment.getCid() + ">");
                part.setDisposition(Part.INLINE);
            } else {
                part.setDisposition(Part.ATTACHMENT);
            }
            mixed.addBodyPart(part);
        }
        message.setContent(mixed);
        return message;
    }
}
