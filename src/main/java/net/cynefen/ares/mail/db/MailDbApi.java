/*
 * Stores each mail account's folders, mails, attachments and user row in its own SQLCipher
 * SQLiteDatabase, reached through one shared MailDbApi instance. Each public method checks its
 * arguments and gets the account's LockableDatabase from getDatabase, which opens it once and
 * caches it. The method then runs its reads or writes inside a DbCallback given to execute. Static
 * helpers map cursor rows into MailFolderBean, MailBean and MailAttachmentBean objects. Other
 * static helpers write rows by trying several keys in turn and inserting only when no key matches.
 * Every public method except getFolderEmailCount is synchronized on the instance, so calls made
 * through it run one at a time.
 */
package net.cynefen.ares.mail.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.c35.mtd.pushmail.beans.C35Attachment;
import com.tencent.mars.xlog.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.cynefen.ares.framework.MailChatException;
import net.cynefen.ares.framework.db.LockableDatabase;
import net.cynefen.ares.framework.db.LockableDatabase.DbCallback;
import net.cynefen.ares.framework.db.StorageManager;
import net.cynefen.ares.framework.util.Md5Utils;
import net.cynefen.ares.framework.util.PathUtil;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAttachment;
import net.cynefen.ares.mail.model.MailAttachmentBean;
import net.cynefen.ares.mail.model.MailBean;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.model.MailFolderBean;
import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * A set of API for database operation.
 */
public class MailDbApi {
    private static final String TAG = "MailDbApi";

    /**
     * Appended to the MD5 of the email to form the database key in getDatabase, and appended to
     * the plain email to name the attachment directory in getAttachmentPath.
     */
    private static final String UUID_SUFFIX = ".email";

    /**
     * Message for every MailChatException about bad arguments or a write that touched no row. It
     * is static but set by the constructor, so it stays null until getInstance has built the first
     * instance.
     */
    private static String ERROR_ILLEGAL_PARAMETER;

    /**
     * Message thrown when a read callback yields null, for example when no row matches the
     * requested id.
     */
    private static String ERROR_EMPTY_DATA;

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static MailDbApi sInstance = null;

    /**
     * The context from the first getInstance call. It is used for string resources, for opening
     * databases and for the StorageManager, and later contexts are ignored.
     */
    private Context mContext;

    /**
     * One open LockableDatabase per account, keyed by MD5(email) + ".email". Entries are added by
     * getDatabase and never removed, so each database stays open once used.
     */
    private ConcurrentMap<String, LockableDatabase> mDatabases;

    /**
     * Singleton
     *
     * @param context
     * @return
     */
    public synchronized static MailDbApi getInstance(final Context context) {
        // Static synchronized locks on the class, so two first calls can't both construct an
        // instance. Only the first caller's context is stored.
        if (MailDbApi.sInstance == null) {
            MailDbApi.sInstance = new MailDbApi(context);
        }
        return MailDbApi.sInstance;
    }

    private MailDbApi(final Context context) {
        mContext = context;
        mDatabases = new ConcurrentHashMap<String, LockableDatabase>();
        // The messages are resolved once, in the locale active at construction, and reused for
        // every later exception.
        ERROR_ILLEGAL_PARAMETER = context.getString(R.string.mc_error_illegal_parameter);
        ERROR_EMPTY_DATA = context.getString(R.string.mc_error_empty_data);
    }

    /**
     * @param account
     * @param originalMail
     * @return
     * @throws net.cynefen.ares.framework.MailChatException
     * @throws net.cynefen.ares.framework.MailChatException
     */
    public synchronized MailFolder getFolder(final MailAccount account, final Mail originalMail) throws MailChatException {
        // A folder id of -1 marks a mail that is not yet tied to a stored folder, so there is
        // nothing to look up.
        if (account == null || originalMail == null || originalMail.getFolderId() == -1) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        final LockableDatabase db = getDatabase(account);

        final MailFolder folder = db.execute(true, new DbCallback<MailFolder>() {
            @Override
            public MailFolder doDbWork(final SQLiteDatabase sqLiteDatabase) throws MailChatException {
                MailFolder folder = null;
                Cursor cursor = null;
                try {
                    // Looks the folder up by the mail's folder_id, which is the folder row's _id.
                    cursor = sqLiteDatabase.query("folder", null, "_id = ?", new String[]{Long.toString(originalMail.getFolderId())}, null, null, null);
                    // The loop breaks after the first row, so it only maps one match. With no
                    // rows, folder stays null and becomes ERROR_EMPTY_DATA below.
                    while (cursor.moveToNext()) {
                        // Calls the cursor-based static getFolder, which replaces the stored name
                        // of special folders with a localized one.
                        folder = getFolder(cursor, mContext);
                        break;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return folder;
            }
        });
        if (folder == null) {
            throw new MailChatException(ERROR_EMPTY_DATA);
        }
        return folder;
    }

    /**
     * @param account
     * @return
     * @throws net.cynefen.ares.framework.MailChatException
     * @throws net.cynefen.ares.framework.MailChatException
     */
    public synchronized List<MailFolder> getFolders(final MailAccount account) throws MailChatException {
        if (account == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        final LockableDatabase db = getDatabase(account);
        // Builds the folder tree from the rows. Every folder is collected first, then a folder
        // with parent_id other than 0 is attached to its parent, and only folders without a
        // parent are returned.
        final List<MailFolder> folders = db.execute(true, new DbCallback<List<MailFolder>>() {
            @Override
            public List<MailFolder> doDbWork(final SQLiteDatabase sqLiteDatabase) throws MailChatException {
                // tempFolders and parentIds are filled in step, so index i in one list belongs to
                // the same row as index i in the other.
                List<MailFolder> tempFolders = new ArrayList<MailFolder>();
                List<Long> parentIds = new ArrayList<Long>();
                Cursor cursor = null;
                try {
                    cursor = sqLiteDatabase.query("folder", null, null, null, null, null, null);
                    while (cursor.moveToNext()) {
                        MailFolder folder = getFolder(cursor, mContext);
                        tempFolders.add(folder);
                        parentIds.add(cursor.getLong(cursor.getColumnIndexOrThrow("parent_id")));
                    }
                    // A parent may come after its child (a special folder takes its type's value
                    // as row id), so it is looked up among all folders read.
                    for (int i = 0; i < tempFolders.size(); i++) {
                        MailFolder folder = tempFolders.get(i);
                        long parentId = parentIds.get(i);
                        // A parent_id of 0 is what saveFolders writes for top-level folders, so
                        // those rows get no parent here.
                        if (parentId != 0) {
                            MailFolder parent = null;
                            // The scan has no break, so if two folders shared an id the last one
                            // would win. For n folders the linking costs about n squared
                            // comparisons.
                            for (MailFolder pFolder : tempFolders) {
                                if (pFolder.getId() == parentId) {
                                    parent = pFolder;
                                }
                            }
                            parent.addChild(folder);
                            folder.setParent(parent);
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // Example: rows A(_id 1, parent 0) and B(_id 2, parent 1) give one returned root,
                // A, with B as its only child.
                List<MailFolder> finalFolders = new ArrayList<MailFolder>();
                for (MailFolder folder : tempFolders) {
                    if (folder.getParent() == null) {
                        finalFolders.add(folder);
                    }
                }
                return finalFolders;
            }

        });
        if (folders == null) {
            throw new MailChatException(ERROR_EMPTY_DATA);
        }
        return folders;
    }

    /**
     * @param account
     * @param folders
     * @param isPurge
     * @return
     * @throws net.cynefen.ares.framework.MailChatException
     * @throws net.cynefen.ares.framework.MailChatException
     */
    public synchronized List<MailFolder> setFolders(final MailAccount account, final List<MailFolder> folders, final boolean isPurge) throws MailChatException {
        // An empty list is rejected, so a purge can never wipe every folder through this method.
        if (account == null || folders == null || folders.size() == 0) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        // Compares the stored root folders with the top-level entries of folders by path only. A
        // stored root missing from that list is deleted together with its mails and subfolders.
        if (isPurge) {
            List<MailFolder> originalFolders = getFolders(account);
            for (MailFolder originalFolder : originalFolders) {
                boolean found = false;
                for (MailFolder targetFolder : folders) {
                    if (StringUtils.equals(originalFolder.getPath(), targetFolder.getPath())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    deleteFolder(account, originalFolder);
                }
            }
        }
        final LockableDatabase db = getDatabase(account);
        db.execute(true, new LockableDatabase.DbCallback<Void>() {
            @Override
            public Void doDbWork(final SQLiteDatabase sqLiteDatabase) throws MailChatException {
                // Saves the whole tree recursively, with parent id 0 marking the top level, in one
                // callback.
                MailDbApi.saveFolders(folders, 0L, sqLiteDatabase);
                return null;
            }
        });
        // Re-reads the store so the returned folders carry database ids, localized names and
        // parent links rather than the caller's objects.
        return getFolders(account);
    }

    /**
     * @param account
     * @param folder
     * @throws net.cynefen.ares.framework.MailChatException
     * @throws net.cynefen.ares.framework.MailChatException
     */
    public synchronized void deleteFolder(final MailAccount account, final MailFolder folder) throws MailChatException {
        if (account == null || folder == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        final LockableDatabase db = getDatabase(account);
        db.execute(true, new DbCallback<Void>() {
            @Override
            public Void doDbWork(final SQLiteDatabase sqLiteDatabase) throws MailChatException {
                Cursor cursor = null;
                try {
                    // Every mail in the folder is hard-deleted, which also removes its attachment
                    // rows. If one row can't be deleted, the exception stops the loop before the
                    // folder row is removed.
                    cursor = sqLiteDatabase.query("mail", null, "folder_id = ?", new String[]{Long.toString(folder.getId())}, null, null, null);
                    while (cursor.moveToNext()) {
                        long pmailId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                        String pmaId = cursor.getString(cursor.getColumnIndexOrThrow("ma_id"));
                        deleteMail(pmailId, pmaId, true, sqLiteDatabase);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // The folder row is removed by path, not by _id.
                sqLiteDatabase.delete("folder", "path = ?", new String[]{folder.getPath()});
                return null;
            }
        });

        // Children come from the in-memory object, not the database, so only subfolders attached
        // to this object are removed. Each one runs in its own execute call through recursion.
        List<MailFolder> children = folder.getChildren();
        if (children.size() > 0) {
            for (MailFolder child : children) {
                deleteFolder(account, child);
            }
        }
    }


    public synchronized List<Mail> getMails(final MailAccount account, final MailFolder folder, final int count) throws MailChatException {
        // count is used as the SQL LIMIT, so values below 1 are rejected before any query runs.
        if (account == null || folder == null || count < 1) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        final LockableDatabase db = getDatabase(account);
        final long folderId = folder.getId();
        final List<Mail> mails = db.execute(true, new DbCallback<List<Mail>>() {
            @Override
            public List<Mail> doDbWork(final SQLiteDatabase sqLiteDatabase) throws MailChatException {
                List<Mail> mails = new ArrayList<Mail>();
                Cursor cursor = null;
                try {
                    // Newest first by sent_date, capped at count rows.
                    cursor = sqLiteDatabase.query("mail", null, "folder_id = ?", new String[]{Long.toString(folderId)}, null, null, "sent_date DESC", Integer.toString(count));
                    while (cursor.moveToNext()) {
                        // Each row becomes a new MailBean. getMail also runs one attachment query
                        // per row.
                        MailBean Mail = new MailBean();
                        getMail(cursor, sqLiteDatabase, Mail);
                        mails.add(Mail);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return mails;
            }
        });
        if (mails == null) {
            throw new MailChatException(ERROR_EMPTY_DATA);
        }
        return mails;
    }

    public synchronized List<Mail> getMailsExcludeLocal(final MailAccount account, final MailFolder folder, final int count) throws MailChatException {
        if (account == null || folder == null || count < 1) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        final LockableDatabase db = getDatabase(account);
        final long folderId = folder.getId();
        final List<Mail> mails = db.execute(true, new DbCallback<List<Mail>>() {
            @Override
            public List<Mail> doDbWork(final SQLiteDatabase sqLiteDatabase) throws MailChatException {
                List<Mail> mails = new ArrayList<Mail>();
                Cursor cursor = null;
                try {
                    // The bitwise test skips rows whose flag has the LOCAL bit set. The bit value
                    // is put into the SQL text and only the folder id is bound.
                    cursor = sqLiteDatabase.query("mail", null, "folder_id = ? AND flag & " + Mail.Flag.LOCAL.getValue() + " = 0", new String[]{Long.toString(folderId)}, null, null, "sent_date DESC", Integer.toString(count));
                    while (cursor.moveToNext()) {
                        MailBean Mail = new MailBean();
                        getMail(cursor, sqLiteDatabase, Mail);
                        mails.add(Mail);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return mails;
            }
        });
        if (mails == null) {
            throw new MailChatException(ERROR_EMPTY_DATA);
        }

        return mails;
    }


    /**
     * Not synchronized, unlike the other public methods. Null arguments give 0 instead of an
     * exception.
     */
    public int getFolderEmailCount(final MailAccount account, final MailFolder folder) throws MailChatException {
        if (account == null || folder == null) {
            return 0;
        }

        final LockableDatabase db = getDatabase(account);
        final long folderId = folder.getId();
        Integer count = db.execute(true, new DbCallback<Integer>() {
            @Override
            public Integer doDbWork(final SQLiteDatabase sqLiteDatabase) throws MailChatException {
                // folderId is a long, so putting it into the SQL gives plain digits, e.g. "...
                // where folder_id = 5".
                String querySql = "select count(*) from mail where folder_id = " + folderId;
                int result = 0;
                Cursor cursor = null;
                try {
                    cursor = sqLiteDatabase.rawQuery(querySql, null);
                    if (cursor != null) {
                        // count(*) without GROUP BY returns exactly one row, so reading column 0
                        // after moveToFirst is enough.
                        cursor.moveToFirst();
                        result = cursor.getInt(0);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return result;
            }
        });
        return count.intValue();
    }


    /**
     * search mail with to ,from
     *
     * @param account       mail account
     * @param contactEmail contact's email to query
     * @return list of mails
     * @throws net.cynefen.ares.framework.MailChatException
     */
    public synchronized List<Mail> searchMail(final MailAccount account, final String contactEmail)
            throws MailChatException {
        // An empty contact address is rejected, because "%<>%" would match only empty bracket
        // pairs.
        if (account == null || StringUtils.isEmpty(contactEmail)) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        final LockableDatabase db = getDatabase(account);
        //邮箱地址后缀是@35.cn时替代为@china.xxxx
        if (contactEmail.endsWith("@35.cn")) {
            final String email_china = net.cynefen.ares.framework.util.StringUtils.replace35cnToChinaChannel(contactEmail);
            final List<Mail> mails = db.execute(true, new DbCallback<List<Mail>>() {
                @Override
                public List<Mail> doDbWork(final SQLiteDatabase sqLiteDatabase) throws MailChatException {
                    List<Mail> mails = new ArrayList<Mail>();
                    Cursor cursor = null;
                    try {
                        // Matches mail sent by the contact in either address form, or mail from
                        // the account owner addressed by to, cc or bcc to either form. All folders
                        // are searched, newest first. The nine arguments fill the placeholders in
                        // that order.
                        cursor = sqLiteDatabase.query("mail", null,
                                "( from_list LIKE ?  OR from_list LIKE ? ) OR ( from_list LIKE ? AND ( to_list LIKE ? OR cc_list LIKE ? OR bcc_list LIKE ? OR to_list LIKE ? OR cc_list LIKE ? OR bcc_list LIKE ? ) )"
                                , new String[]{
                                        "%<" + contactEmail + ">%",
                                        "%<" + email_china + ">%",
                                        "%<" + account.getEmail() + ">%",
                                        "%<" + contactEmail + ">%",
                                        "%<" + contactEmail + ">%",
                                        "%<" + contactEmail + ">%",
                                        "%<" + email_china + ">%",
                                        "%<" + email_china + ">%",
                                        "%<" + email_china + ">%",},
                                null, null, "sent_date DESC");
                        while (cursor.moveToNext()) {
                            MailBean Mail = new MailBean();
                            getMail(cursor, sqLiteDatabase, Mail);
                            mails.add(Mail);
                        }
                    } catch (Exception e) {
                        Log.d("xxx", e + "");
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    return mails;
                }
            });
            return mails;
        }

        final List<Mail> mails = db.execute(true, new DbCallback<List<Mail>>() {
            @Override
            public List<Mail> doDbWork(final SQLiteDatabase sqLiteDatabase) throws MailChatException {
                List<Mail> mails = new ArrayList<Mail>();
                Cursor cursor = null;
                try {
                    // Same search as above but with only the contact's own address: mail from the
                    // contact, or mail from the owner to, cc or bcc the contact.
                    cursor = sqLiteDatabase.query("mail", null, "( from_list LIKE ?  ) OR ( from_list LIKE ? AND (to_list LIKE ? OR cc_list LIKE ? OR bcc_list LIKE ? ) )"
                            , new String[]{
                                    "%<" + contactEmail + ">%",
                                    "%<" + account.getEmail() + ">%",
                                    "%<" + contactEmail + ">%",
                                    "%<" + contactEmail + ">%",
                                    "%<" + contactEmail + ">%",
                            },
                            null, null, "sent_date DESC");
                    while (cursor.moveToNext()) {
                        MailBean Mail = new MailBean();
                        getMail(cursor, sqLiteDatabase, Mail);
                        mails.add(Mail);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return mails;
            }
        });
        return mails;
    }

    /**
     * Send myself Search emails related to Myself
     *
     * @param mailAccount
     * @param contactEmail
     * @return
     * @throws net.cynefen.ares.framework.MailChatException
     */
    public synchronized List<Mail> searchMailToSelf(final MailAccount mailAccount, final String contactEmail)
            throws MailChatException {
        if (mailAccount == null || StringUtils.isEmpty(contactEmail)) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        final LockableDatabase db = getDatabase(mailAccount);
        final List<Mail> mails = db.execute(true, new DbCallback<List<Mail>>() {
            @Override
            public List<Mail> doDbWork(final SQLiteDatabase sqLiteDatabase) throws MailChatException {
                List<Mail> mails = new ArrayList<Mail>();
                Cursor cursor = null;
                try {
                    // The first group is mail from the contact addressed to the owner. The second
                    // group is mail from the owner addressed to the contact. Argument order
                    // follows the placeholders, so the first argument is the contact and the next
                    // four are the owner.
                    cursor = sqLiteDatabase.query("mail", null,
                            "( from_list LIKE ? AND (to_list LIKE ?OR cc_list LIKE ?OR bcc_list LIKE ?)  ) OR ( from_list LIKE ? AND (to_list LIKE ? OR cc_list LIKE ? OR bcc_list LIKE ? ) )"
                            , new String[]{
                                    "%<" + contactEmail + ">%",
                                    "%<" + mailAccount.getEmail() + ">%",
                                    "%<" + mailAccount.getEmail() + ">%",
                                    "%<" + mailAccount.getEmail() + ">%",
                                    "%<" + mailAccount.getEmail() + ">%",
                                    "%<" + contactEmail + ">%",
                                    "%<" + contactEmail + ">%",
                                    "%<" + contactEmail + ">%",

                            },
                            null, null, "sent_date DESC");
                    while (cursor.moveToNext()) {
                        MailBean Mail = new MailBean();
                        getMail(cursor, sqLiteDatabase, Mail);
                        mails.add(Mail);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return mails;
            }
        });
        return mails;
    }

    /**
     * @param account        Key
     * @param folder
     * @param keyword
     * @param searchCategory
     * @return
     * @throws net.cynefen.ares.framework.MailChatException
     */
    public synchronized List<Mail> searchMails(final MailAccount account, final MailFolder folder, final Mail.SearchRange searchCategory, final String keyword)
            throws MailChatException {
        if (account == null || folder == null || keyword == null || keyword.length() == 0) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        final LockableDatabase db = getDatabase(account);
        final long folderId = folder.getId();
        final StringBuffer clause = new StringBuffer();
        // Escape quotes so the keyword stays inside the SQL string literal
        final String escapedKeyword = keyword.replace("'", "''");

        // SUBJECT, SENDER and RECIPIENT each search one column. Any other range searches body,
        // subject, sender and recipients together.
        switch (searchCategory) {
            case SUBJECT:
                // The keyword goes straight into the SQL text as a literal rather than a bound
                // argument, so only the quote escaping above keeps it a literal.
                clause.append("subject LIKE '%" + escapedKeyword + "%'");
                break;
            case SENDER:
                clause.append("from_list LIKE '%" + escapedKeyword + "%'");
                break;
            case RECIPIENT:
                clause.append("to_list LIKE '%" + escapedKeyword + "%'");
                break;
            default:
                // The surrounding parentheses keep the ORs together, so "folder_id = ? AND"
                // applies to all five tests. For keyword x the clause reads "( html_text LIKE
                // '%x%' OR ... OR to_list LIKE '%x%' )".
                clause.append("( html_text LIKE '%" + escapedKeyword + "%'")
                        .append(" OR plain_text LIKE '%" + escapedKeyword + "%'")
                        .append(" OR subject LIKE '%" + escapedKeyword + "%'")
                        .append(" OR from_list LIKE '%" + escapedKeyword + "%'")
                        .append(" OR to_list LIKE '%" + escapedKeyword + "%' )");
                break;
        }
        final List<Mail> mails = db.execute(true, new DbCallback<List<Mail>>() {
            @Override
            public List<Mail> doDbWork(final SQLiteDatabase sqLiteDatabase) throws MailChatException {
                List<Mail> mails = new ArrayList<Mail>();
                Cursor cursor = null;
                try {
                    // Only the folder id is bound. The built clause is appended to the selection
                    // as text.
                    cursor = sqLiteDatabase.query("mail", null, "folder_id = ? AND " + clause.toString()
                            , new String[]{Long.toString(folderId)}, null, null, "sent_date DESC");

                    while (cursor.moveToNext()) {
                        MailBean Mail = new MailBean();
                        getMail(cursor, sqLiteDatabase, Mail);
                        mails.add(Mail);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return mails;
            }
        });
        if (mails == null) {
            throw new MailChatException(ERROR_EMPTY_DATA);
        }
        return mails;
    }

    /**
     * @param account
     * @param folder
     * @param mails
     * @throws net.cynefen.ares.framework.MailChatException
     */
    public synchronized void getMails(final MailAccount account, final MailFolder folder, final List<Mail> mails) throws MailChatException {
        // Fills the given mail objects in place instead of returning new ones.
        if (account == null || folder == null || mails == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        final LockableDatabase db = getDatabase(account);
        final long folderId = folder.getId();
        db.execute(true, new DbCallback<Void>() {
            @Override
            public Void doDbWork(final SQLiteDatabase sqLiteDatabase) throws MailChatException {
                for (Mail mail : mails) {
                    Cursor cursor = null;
                    Long uid = mail.getUid();
                    String maId = mail.getMaId();
                    try {
                        // uid inside the folder is preferred, and ma_id is the fallback. A mail
                        // with neither key aborts the whole loop, and mails earlier in the list
                        // stay already filled.
                        if (uid != -1) {
                            cursor = sqLiteDatabase.query("mail", null, "folder_id = ? AND uid = ?", new String[]{Long.toString(folderId), Long.toString(uid)}, null, null, null);
                        } else {
                            if (maId != null && maId.length() > 0) {
                                cursor = sqLiteDatabase.query("mail", null, "folder_id = ? AND ma_id = ?", new String[]{Long.toString(folderId), maId}, null, null, null);
                            } else {
                                throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
                            }
                        }
                        // Without a matching row, the mail object is left as it was and no error
                        // is raised.
                        while (cursor.moveToNext()) {
                            getMail(cursor, sqLiteDatabase, mail);
                            break;
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                return null;
            }
        });
    }

    /**
     * Get mail in local
     *
     * @param account
     * @param folder
     * @param originalMail
     * @return
     * @throws net.cynefen.ares.framework.MailChatException
     */
    public synchronized Mail getLocalMail(final MailAccount account, final MailFolder folder, final Mail originalMail) throws MailChatException {
        if (account == null || folder == null || originalMail == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        final LockableDatabase db = getDatabase(account);
        // Only the uid within the folder is used here. A mail without one (-1) is rejected inside
        // the callback.
        final long uid = originalMail.getUid();
        final Mail mail = db.execute(true, new DbCallback<Mail>() {
            @Override
            public Mail doDbWork(final SQLiteDatabase sqLiteDatabase) throws MailChatException {
                Cursor cursor = null;
                try {
                    if (uid != -1) {
                        cursor = sqLiteDatabase.query("mail", null, "folder_id = ? AND uid = ?", new String[]{Long.toString(folder.getId()), Long.toString(uid)}, null, null, null);
                    } else {
                        throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
                    }
                    while (cursor.moveToNext()) {
                        getMail(cursor, sqLiteDatabase, originalMail);
                        // Returns the caller's own object after copying the row into it, not a new
                        // bean.
                        return originalMail;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return null;
            }
        });
        if (mail == null) {
            throw new MailChatException(ERROR_EMPTY_DATA);
        }
        return mail;
    }


    /**
     * @param account
     * @param folder
     * @param originalMail
     * @return
     * @throws net.cynefen.ares.framework.MailChatException
     */
    public synchronized Mail getMail(final MailAccount account, final MailFolder folder, final Mail originalMail) throws MailChatException {
        if (account == null || folder == null || originalMail == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        final LockableDatabase db = getDatabase(account);
        final long id = originalMail.getId();
        final String maId = originalMail.getMaId();
        final Mail mail = db.execute(true, new DbCallback<Mail>() {
            @Override
            public Mail doDbWork(final SQLiteDatabase sqLiteDatabase) throws MailChatException {
                Cursor cursor = null;
                try {
                    // Looks up by the global row _id first, then by ma_id in any folder. The
                    // folder argument is only checked for null.
                    if (id != -1) {
                        cursor = sqLiteDatabase.query("mail", null, "_id = ?", new String[]{Long.toString(id)}, null, null, null);
                    } else if (maId != null && maId.length() > 0) {
                        cursor = sqLiteDatabase.query("mail", null, "ma_id = ?", new String[]{maId}, null, null, null);
                    } else {
                        throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
                    }
                    while (cursor.moveToNext()) {
                        getMail(cursor, sqLiteDatabase, originalMail);
                        return originalMail;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return null;
            }
        });
        if (mail == null) {
            throw new MailChatException(ERROR_EMPTY_DATA);
        }
        return mail;
    }


    /**
     * @param account
     * @param folder
     * @param mails
     * @throws net.cynefen.ares.framework.MailChatException
     * @throws net.cynefen.ares.framework.MailChatException
     */
    public synchronized void setMails(final MailAccount account, final MailFolder folder, final List<Mail> mails) throws MailChatException {
        if (account == null || folder == null || mails == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        final LockableDatabase db = getDatabase(account);
        // All mails are written in one callback. The first setMail that throws stops the remaining
        // ones.
        db.execute(true, new DbCallback<Void>() {
            @Override
            public Void doDbWork(final SQLiteDatabase sqLiteDatabase) throws MailChatException {
                for (Mail mail : mails) {
                    MailDbApi.setMail(folder, mail, sqLiteDatabase);
                }
                return null;
            }
        });
    }

    /**
     * @param account
     * @param folder
     * @param mail
     * @param attachment
     * @throws net.cynefen.ares.framework.MailChatException
     * @throws net.cynefen.ares.framework.MailChatException
     */
    public synchronized void setAttachment(final MailAccount account, final MailFolder folder, final Mail mail, final MailAttachment attachment) throws MailChatException {
        if (account == null || folder == null || mail == null || attachment == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        final LockableDatabase db = getDatabase(account);
        db.execute(true, new DbCallback<Void>() {
            @Override
            public Void doDbWork(final SQLiteDatabase sqLiteDatabase) throws MailChatException {
                // The id returned by setMailAttachment is dropped here. An insert still writes it
                // into the attachment object.
                MailDbApi.setMailAttachment(mail, attachment, sqLiteDatabase);
                return null;
            }
        });
    }

    /**
     * Reports true as soon as the mail is found by _id, then by uid in the given folder, then by ma_id.
     * Each cursor is closed before the next lookup, and the finally block closes the one held on
     * an early return.
     */
    public synchronized boolean isMailExist(final MailAccount account, final MailFolder folder, final Mail mail) throws MailChatException {
        if (account == null || folder == null || mail == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        final LockableDatabase db = getDatabase(account);
        boolean isExist = db.execute(true, new DbCallback<Boolean>() {
            @Override
            public Boolean doDbWork(final SQLiteDatabase sqLiteDatabase) throws MailChatException {
                long id = mail.getId();
                long uid = mail.getUid();
                String maId = mail.getMaId();
                Cursor cursor = null;
                try {
                    if (id != -1) {
                        cursor = sqLiteDatabase.query("mail", null, "_id = ?", new String[]{Long.toString(id)}, null, null, null);
                        if (cursor.moveToNext()) {
                            return true;
                        }
                        cursor.close();
                        cursor = null;
                    }

                    if (uid != -1) {
                        cursor = sqLiteDatabase.query("mail", null, "folder_id = ? AND uid = ?", new String[]{Long.toString(folder.getId()), Long.toString(uid)}, null, null, null);
                        if (cursor.moveToNext()) {
                            return true;
                        }
                        cursor.close();
                        cursor = null;
                    }

                    if (maId != Mail.DEFAULT_MA_ID) {
                        cursor = sqLiteDatabase.query("mail", null, "ma_id = ?", new String[]{maId}, null, null, null);
                        if (cursor.moveToNext()) {
                            return true;
                        }
                    }
                    return false;
                } finally {
                    if (cursor != null) cursor.close();
                }
            }
        });
        return isExist;
    }

    /**
     * @param account
     * @param folder
     * @param mail
     * @return
     * @throws net.cynefen.ares.framework.MailChatException
     * @throws net.cynefen.ares.framework.MailChatException
     */
    public synchronized long setMail(final MailAccount account, final MailFolder folder, final Mail mail) throws MailChatException {
        if (account == null || folder == null || mail == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        final LockableDatabase db = getDatabase(account);
        // The row id found or created by the static setMail. It has also been written into mail by
        // the time this returns.
        final long id = db.execute(true, new DbCallback<Long>() {
            @Override
            public Long doDbWork(final SQLiteDatabase sqLiteDatabase) throws MailChatException {
                return MailDbApi.setMail(folder, mail, sqLiteDatabase);
            }
        });
        return id;
    }

    /**
     * @param account
     * @param folder
     * @param mail
     * @param targetFolder
     * @throws net.cynefen.ares.framework.MailChatException
     * @throws net.cynefen.ares.framework.MailChatException
     */
    public synchronized void moveMail(final MailAccount account, final MailFolder folder, final Mail mail, final MailFolder targetFolder) throws MailChatException {
        if (account == null || folder == null || mail == null || targetFolder == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        final LockableDatabase db = getDatabase(account);
        db.execute(true, new DbCallback<Void>() {
            @Override
            public Void doDbWork(final SQLiteDatabase sqLiteDatabase) throws MailChatException {
                // The static moveMail also resets the in-memory uid to -1, because a uid only
                // means something inside its original folder.
                MailDbApi.moveMail(mail, targetFolder, sqLiteDatabase);
                return null;
            }
        });
    }

    /**
     * @param account
     * @param folder
     * @param mails
     * @param targetFolder
     * @throws net.cynefen.ares.framework.MailChatException
     * @throws net.cynefen.ares.framework.MailChatException
     */
    public synchronized void moveMails(final MailAccount account, final MailFolder folder, final List<Mail> mails, final MailFolder targetFolder) throws MailChatException {
        if (account == null || folder == null || mails == null || targetFolder == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        final LockableDatabase db = getDatabase(account);
        db.execute(true, new DbCallback<Void>() {
            @Override
            public Void doDbWork(final SQLiteDatabase sqLiteDatabase) throws MailChatException {
                // An empty list causes no database change. Each mail is moved by its _id or ma_id,
                // and the source folder argument is only checked for null.
                if (mails.size() > 0) {
                    for (Mail mail : mails) {
                        MailDbApi.moveMail(mail, targetFolder, sqLiteDatabase);
                    }
                }
                return null;
            }
        });
    }

    /**
     * @param account
     * @param mail
     * @param hardDelete
     * @throws net.cynefen.ares.framework.MailChatException
     * @throws net.cynefen.ares.framework.MailChatException
     */
    public synchronized void deleteMail(final MailAccount account, final Mail mail, final boolean hardDelete) throws MailChatException {
        if (account == null || mail == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        final LockableDatabase db = getDatabase(account);
        db.execute(true, new DbCallback<Void>() {
            @Override
            public Void doDbWork(final SQLiteDatabase sqLiteDatabase) throws MailChatException {
                // hardDelete true removes the row and its attachment rows. false only moves the
                // row to the Trash folder id.
                MailDbApi.deleteMail(mail, hardDelete, sqLiteDatabase);
                return null;
            }
        });
    }

    /**
     * @param account
     * @param folder
     * @param mails
     * @param hardDelete
     * @throws net.cynefen.ares.framework.MailChatException
     * @throws net.cynefen.ares.framework.MailChatException
     */
    public synchronized void deleteMails(final MailAccount account, final MailFolder folder, final List<Mail> mails, final boolean hardDelete) throws MailChatException {
        if (account == null || folder == null || mails == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        final LockableDatabase db = getDatabase(account);
        db.execute(true, new DbCallback<Void>() {
            @Override
            public Void doDbWork(final SQLiteDatabase sqLiteDatabase) throws MailChatException {
                // Stops at the first mail that matches no row, because deleteMail throws. The
                // folder argument only guards against null.
                if (mails.size() > 0) {
                    for (Mail mail : mails) {
                        MailDbApi.deleteMail(mail, hardDelete, sqLiteDatabase);
                    }
                }

                return null;
            }
        });
    }

    /**
     * 删除所有标题或内容全部为空的邮件
     *
     * @param account
     */
    public synchronized void deleteMailWithNoTitleAndContent(final MailAccount account) {
        // Failures are logged and swallowed, so callers never see an exception from this method.
        try {
            final LockableDatabase db = getDatabase(account);
            db.execute(true, new DbCallback<Void>() {
                @Override
                public Void doDbWork(final SQLiteDatabase sqLiteDatabase) throws MailChatException {
                    // Only rows where both subject and from_list are NULL are removed. Empty
                    // strings are not NULL and stay.
                    sqLiteDatabase.execSQL("DELETE FROM mail WHERE subject IS NULL AND from_list IS NULL");
                    return null;
                }
            });
        } catch (MailChatException e) {
            Log.e("deleteMailWithNoTitleAndContent", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * This method instructs the database to create a new MailAttachment database entity from the supplied data. This
     * attachment will be referenced by the specified MailBean. If the attachment cannot be
     * created within reason, an exception should be thrown.
     *
     * @param account
     * @param folder
     * @param mail
     * @param temporaryFile
     * @param suggestedName
     * @param mimeType
     * @return
     * @throws net.cynefen.ares.framework.MailChatException
     */
    public synchronized long addAttachment(final MailAccount account, final MailFolder folder, final Mail mail, final File temporaryFile, final String suggestedName, final String mimeType) throws MailChatException {
        if (account == null || folder == null || mail == null || temporaryFile == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        final LockableDatabase db = getDatabase(account);
        // The mail must already have a row (id != -1), because the attachment row refers to it
        // through mail_id. The source file must exist before copying.
        if (mail.getId() == -1 || !temporaryFile.exists()) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        File storedFile = null;
        try {
            // The file is copied under a random UUID name in the account's attachment directory.
            // The temporary file itself is left where it is.
            storedFile = new File(getAttachmentPath(account), UUID.randomUUID().toString());
            FileInputStream inputStream = new FileInputStream(temporaryFile);
            FileOutputStream outputStream = new FileOutputStream(storedFile);
            try {
                IOUtils.copy(inputStream, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
                inputStream.close();
            }
        } catch (IOException e) {
            Log.e("addAttachment", e.getLocalizedMessage());
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        String fileName;
        // A null or empty suggested name falls back to the temporary file's own name.
        if (suggestedName == null || suggestedName.length() == 0) {
            fileName = temporaryFile.getName();
        } else {
            fileName = suggestedName;
        }

        // Id -1 means setMailAttachment cannot match by _id, so it updates by ma_id or inserts.
        // The size is taken from the copied file and the path points at the stored copy.
        final MailAttachment attachment = new MailAttachmentBean(
                -1L,
                mail.getId(),
                MailAttachment.DEFAULT_SECTION_ID,
                MailAttachment.DEFAULT_MA_ID,
                fileName,
                storedFile.length(),
                mimeType,
                storedFile.getPath(),
                "base64",
                0L,
                MailAttachment.DEFAULT_LOCALPATH
        );
        // The file is already on local storage, so the attachment is flagged as downloaded before
        // it is saved.
        attachment.setIsDownloaded(true);

        final long attachmentId = db.execute(true, new DbCallback<Long>() {
            @Override
            public Long doDbWork(final SQLiteDatabase sqLiteDatabase) throws MailChatException {
                return MailDbApi.setMailAttachment(mail, attachment, sqLiteDatabase);
            }
        });

        // Copies the returned id into the object so it matches the row in both the insert and the
        // update case.
        attachment.setId(attachmentId);
        List<MailAttachment> attachments = mail.getAttachments();
        // The new attachment is also added to the mail's in-memory list, which is created when
        // absent so later reads of the mail include it.
        if (attachments == null) {
            attachments = new ArrayList<MailAttachment>();
            mail.setAttachments(attachments);
        }
        attachments.add(attachment);
        return attachmentId;
    }

    /**
     * This method instructs the database to update the body of the supplied
     * mail with the data from the supplied MailBean attachment. It should
     * never create a mail, merely update the message, and the supplied mail must
     * already be referenced by the supplied MailBean.
     *
     * @param account
     * @param mail
     * @param attachment
     * @return
     * @throws net.cynefen.ares.framework.MailChatException
     */

    public synchronized long updateAttachment(final MailAccount account, final Mail mail, final MailAttachment attachment) throws MailChatException {
        if (account == null || attachment == null || mail == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        final LockableDatabase db = getDatabase(account);
        // Uses the same upsert as setAttachment (by _id, then ma_id, else insert), but returns the
        // resulting row id.
        final long attachmentId = db.execute(true, new DbCallback<Long>() {

            @Override
            public Long doDbWork(final SQLiteDatabase sqLiteDatabase) throws MailChatException {
                return MailDbApi.setMailAttachment(mail, attachment, sqLiteDatabase);
            }
        });
        return attachmentId;
    }

    /**
     * This method should purge the folder cache.
     *
     * @param account
     * @param attachmentsOnly
     */
    public synchronized void clean(final MailAccount account, final boolean attachmentsOnly) throws MailChatException {
        if (account == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        final LockableDatabase db = getDatabase(account);
        db.execute(true, new DbCallback<Void>() {
            @Override
            public Void doDbWork(final SQLiteDatabase sqLiteDatabase) throws MailChatException {
                // With attachmentsOnly, every attachment row gets the default path and loses the
                // DOWNLOADED bit through flag & ~bit, while other bits stay. Example: a flag
                // holding DOWNLOADED plus one other bit keeps only the other bit.
                if (attachmentsOnly) {
                    sqLiteDatabase.execSQL("UPDATE attachment SET path = " + MailAttachment.DEFAULT_PATH + " , flag = flag & ~" + MailAttachment.Flag.DOWNLOADED.getValue());
                } else {
                    // Clears mail, attachment and folder rows. The usermail table is left as it
                    // is.
                    sqLiteDatabase.execSQL("DELETE FROM mail");
                    sqLiteDatabase.execSQL("DELETE FROM attachment");
                    sqLiteDatabase.execSQL("DELETE FROM folder");
                }
                return null;
            }
        });

        // Files are removed in both modes. This directory comes from PathUtil and takes no
        // account, so its files go whichever account is cleaned. Only its direct entries are
        // tried, and an entry that can't be deleted now is queued with deleteOnExit.
        String filePath = PathUtil.getInstance().getAttDir();
        File path = new File(filePath);
        File[] array = path.listFiles();
        if (array != null) {
            for (File f : array) {
                if (f.exists()) {
                    if (!f.delete()) {
                        f.deleteOnExit();
                    }
                }
            }
        }
    }

    /**
     * @param account
     * @return
     * @throws net.cynefen.ares.framework.MailChatException
     */
    public synchronized File getAttachmentPath(final MailAccount account) throws MailChatException {
        if (account == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        // Opens and caches the account database if needed, so the storage provider id can be read
        // from it.
        LockableDatabase db = getDatabase(account);
        StorageManager storageManager = StorageManager.getInstance(mContext);
        if (db == null || storageManager == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        // The directory key is the plain email plus ".email", while the database key in
        // getDatabase uses the MD5 of the email.
        return storageManager.getAttachmentDirectory(account.getEmail() + UUID_SUFFIX, db.getStorageProviderId());
    }

    private synchronized LockableDatabase getDatabase(MailAccount account) throws MailChatException {
        String uuid = null;
        try {
            // Hashing the email gives each account a fixed database name whatever characters the
            // address contains.
            uuid = Md5Utils.getMd5(account.getEmail()) + UUID_SUFFIX;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the first request for an account creates and opens the database. Later calls get
        // the cached instance.
        LockableDatabase db = mDatabases.get(uuid);
        if (db == null) {
            db = new LockableDatabase(mContext, uuid, new MailDbSchema());
            // The storage provider id is set before open and read back by getAttachmentPath.
            db.setStorageProviderId("Internal Storage");
            db.open();
            mDatabases.put(uuid, db);
        }
        return db;
    }

    /**
     * Writes a folder tree recursively, matching each folder by path. parentId is 0 for the top
     * level and otherwise the parent's row _id, the rule getFolders relies on when it rebuilds the
     * tree.
     */
    private static void saveFolders(final List<MailFolder> folders, final long parentId, final SQLiteDatabase sqLiteDatabase) {
        ContentValues contentValues = new ContentValues();
        for (MailFolder folder : folders) {
            // One ContentValues is reused for every folder at this level, so clear() keeps values
            // from the previous folder out of the next write. Each recursive call has its own
            // instance.
            contentValues.clear();
            contentValues.put("parent_id", parentId);
            contentValues.put("type", folder.getType().getValue());
            contentValues.put("name", folder.getName());
            contentValues.put("ma_id", folder.getMaId());
            contentValues.put("flag", folder.getFlag());
            long id = 0;
            // Tries an update by path first. path is left out of the update values because it is
            // the match key.
            int affectedRows = sqLiteDatabase.update("folder", contentValues, "path = ?", new String[]{folder.getPath()});
            // No row has this path, so path is added and a new row is inserted. insert returns the
            // new row id.
            if (affectedRows == 0) {
                contentValues.put("path", folder.getPath());
                id = sqLiteDatabase.insert("folder", null, contentValues);
            } else {
                Cursor cursor = null;
                try {
                    // An update does not return a row id, so the row is read back by path to learn
                    // the id its children need as parent_id.
                    cursor = sqLiteDatabase.query("folder", null, "path = ?", new String[]{folder.getPath()}, null, null, null);
                    while (cursor.moveToNext()) {
                        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                        break;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            List<MailFolder> children = folder.getChildren();
            if (children != null && children.size() > 0) {
                // Children are saved with this folder's row id as their parent_id, one level
                // deeper per call.
                saveFolders(children, id, sqLiteDatabase);
            }
        }
    }

    private static MailFolder getFolder(final Cursor cursor, final Context context) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        // The stored integer is turned back into a MailFolder.Type, which the switch below uses to
        // pick localized names.
        MailFolder.Type type = MailFolder.Type.getTypeByValue(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
        String maId = cursor.getString(cursor.getColumnIndexOrThrow("ma_id"));
        long flag = cursor.getLong(cursor.getColumnIndexOrThrow("flag"));

        // Localization of folder names
        switch (type) {
            case INBOX:
                name = context.getString(R.string.mc_inbox_folder_name);
                break;
            case OUTBOX:
                name = context.getString(R.string.mc_outbox_folder_name);
                break;
            case SENT:
                name = context.getString(R.string.mc_sent_folder_name);
                break;
            case DRAFT:
                name = context.getString(R.string.mc_draft_folder_name);
                break;
            case TRASH:
                name = context.getString(R.string.mc_trash_folder_name);
                break;
            case SPAM:
                name = context.getString(R.string.mc_spam_folder_name);
                break;
            default:
                break;
        }

        // Folders whose type has no case in the switch keep the name stored in the database.
        MailFolder folder = new MailFolderBean(id, type, name, path, maId, flag);
        return folder;
    }

    private static void getMail(final Cursor cursor, final SQLiteDatabase sqLiteDatabase, final Mail mail) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        long folderId = cursor.getLong(cursor.getColumnIndexOrThrow("folder_id"));
        long uid = cursor.getLong(cursor.getColumnIndexOrThrow("uid"));
        String maId = cursor.getString(cursor.getColumnIndexOrThrow("ma_id"));
        long sent_date = cursor.getLong(cursor.getColumnIndexOrThrow("sent_date"));

        Date date = null;
        // A stored sent_date of -1 is read as the current time. If such a mail is saved again,
        // setMail stores that time in place of -1.
        if (sent_date == -1) {
            date = new Date();
        } else {
            date = new Date(sent_date);
        }

        String subject = cursor.getString(cursor.getColumnIndexOrThrow("subject"));
        String preview = cursor.getString(cursor.getColumnIndexOrThrow("preview"));
        String plainText = cursor.getString(cursor.getColumnIndexOrThrow("plain_text"));
        String htmlText = cursor.getString(cursor.getColumnIndexOrThrow("html_text"));
        String fromList = cursor.getString(cursor.getColumnIndexOrThrow("from_list"));
        String toList = cursor.getString(cursor.getColumnIndexOrThrow("to_list"));
        String ccList = cursor.getString(cursor.getColumnIndexOrThrow("cc_list"));
        String bccList = cursor.getString(cursor.getColumnIndexOrThrow("bcc_list"));
        long attCount = cursor.getLong(cursor.getColumnIndexOrThrow("att_count"));
        String extra = cursor.getString(cursor.getColumnIndexOrThrow("extra"));
        String exception = cursor.getString(cursor.getColumnIndexOrThrow("exception"));
        String messageId = cursor.getString(cursor.getColumnIndexOrThrow("message_id"));
        String reference = cursor.getString(cursor.getColumnIndexOrThrow("reference"));
        String mailchatId = cursor.getString(cursor.getColumnIndexOrThrow("mailchat_id"));
        long flag = cursor.getLong(cursor.getColumnIndexOrThrow("flag"));
        // ismailencrypt is written as 1 or 0 by setMail and read back as text, so only "1" means
        // encrypted.
        String isMailEncrypt = cursor.getString(cursor.getColumnIndexOrThrow("ismailencrypt"));
        String decryptContent = cursor.getString(cursor.getColumnIndexOrThrow("decryptcontent"));
        String mailHeader = cursor.getString(cursor.getColumnIndexOrThrow("mailheader"));
        String isNotShowInfo = cursor.getString(cursor.getColumnIndexOrThrow("is_notshowinfo"));
        String userId = cursor.getString(cursor.getColumnIndexOrThrow("userid"));
        long is_lanmail = cursor.getLong(cursor.getColumnIndexOrThrow("is_lanmail"));
        long receiptmail = cursor.getLong(cursor.getColumnIndexOrThrow("receiptmail"));
        long receiptedmailinfo = cursor.getLong(cursor.getColumnIndexOrThrow("receiptedmailinfo"));
        String mailencryptType = cursor.getString(cursor.getColumnIndexOrThrow("mailencrypttype"));
        String mailcaldavid = cursor.getString(cursor.getColumnIndexOrThrow("mailcaldavid"));
        String mailtype = cursor.getString(cursor.getColumnIndexOrThrow("mailtype"));


        mail.setId(id);
        mail.setFolderId(folderId);
        mail.setUid(uid);
        mail.setMaId(maId);
        mail.setDate(date);
        mail.setSubject(subject);
        mail.setPreview(preview);
        mail.setPlain(plainText);
        mail.setHtml(htmlText);
        mail.setFrom(MailBean.parseAddressString(fromList));
        mail.setTo(MailBean.parseAddressString(toList));
        mail.setCc(MailBean.parseAddressString(ccList));
        mail.setBcc(MailBean.parseAddressString(bccList));
        mail.setAttachmentCount(attCount);
        mail.setExtra(extra);
        mail.setException(exception);
        mail.setMessageId(messageId);
        mail.setReferences(reference);
        mail.setMailchatId(mailchatId);
        mail.setFlag(flag);
        mail.setIsEncrypt(isMailEncrypt.equals("1") ? true : false);
        mail.setDecryptContent(decryptContent);
        // Runs one more query per mail to load its attachment rows by the mail's _id.
        mail.setAttachments(getMailAttachments(mail, sqLiteDatabase));
        // Every mail rebuilt from a row is marked partial.
        mail.setPartial(true);
        mail.setMailHeader(mailHeader);
        mail.setNotShowInfo(isNotShowInfo);
        // The userid column is stored into the mail's uuid field, the reverse of setMail writing
        // getUuid() into userid.
        mail.setUuid(userId);
        // These integer columns hold 1 for true. Any other value, including 0, reads as false.
        mail.setLanMail(is_lanmail == 1 ? true : false);
        mail.setReceiptmail(receiptmail == 1 ? true : false);
        mail.setReceiptedmailinfo(receiptedmailinfo == 1 ? true : false);
        mail.setMailencryptType(mailencryptType);
        mail.setMailCalenderidString(mailcaldavid);
        mail.setMailType(mailtype);
    }

    private static List<MailAttachment> getMailAttachments(final Mail mail, final SQLiteDatabase sqLiteDatabase) {
        List<MailAttachment> mailAttachments = new ArrayList<MailAttachment>();
        Cursor cursor = null;
        try {
            // Attachments are found by mail_id, the mail's row _id. A mail with id -1 gets an
            // empty list.
            cursor = sqLiteDatabase.query("attachment", null, "mail_id = ?", new String[]{Long.toString(mail.getId())}, null, null, null);
            while (cursor.moveToNext()) {
                mailAttachments.add(getMailAttachment(mail, cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mailAttachments;
    }

    private static MailAttachment getMailAttachment(final Mail mail, final Cursor cursor) {

        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        long mailId = cursor.getLong(cursor.getColumnIndexOrThrow("mail_id"));
        String sectionId = cursor.getString(cursor.getColumnIndexOrThrow("section_id"));
        String maId = cursor.getString(cursor.getColumnIndexOrThrow("ma_id"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        long size = cursor.getLong(cursor.getColumnIndexOrThrow("size"));
        String cid = cursor.getString(cursor.getColumnIndexOrThrow("cid"));
        String path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
        String encoding = cursor.getString(cursor.getColumnIndexOrThrow("encoding"));
        long flag = cursor.getLong(cursor.getColumnIndexOrThrow("flag"));
        String localPath = cursor.getString(cursor.getColumnIndexOrThrow("localpath"));

        // The argument order here must match the MailAttachmentBean constructor and the columns
        // written by setMailAttachment.
        MailAttachment attachment = new MailAttachmentBean(id, mailId, sectionId, maId, name, size, cid, path, encoding, flag, localPath);

        /*MailChat , Important area: note the setting of mail id*/
        C35Attachment maAttachment = new C35Attachment();
        maAttachment.setMailId(mail.getMaId());
        maAttachment.setId(attachment.getMaId());
        maAttachment.setFileName(attachment.getName());
        maAttachment.setFileSize(attachment.getSize());
        maAttachment.setCid(attachment.getCid());

        attachment.setMaAttachment(maAttachment);

        return attachment;
    }

    /**
     * Saves a mail row and its attachments, updating an existing row when one matches and
     * inserting otherwise. Matches are tried in this order: the row _id, then mailchat_id and then
     * uid within the target folder, then ma_id in any folder. The first step that changes at least
     * one row wins, and the id of that row is written back into the mail. Returns the stored row id
     * and throws when the insert fails.
     */
    private static long setMail(final MailFolder folder, final Mail mail, final SQLiteDatabase sqLiteDatabase) throws MailChatException {
        ContentValues contentValues = new ContentValues();
        contentValues.put("folder_id", folder.getId());
        // uid, ma_id, preview, plain_text and html_text are only written when they differ from
        // their defaults. An update therefore keeps the stored values of those columns when the
        // mail still has defaults.
        if (mail.getUid() != -1) {
            contentValues.put("uid", mail.getUid());
        }
        if (mail.getMaId() != Mail.DEFAULT_MA_ID) {
            contentValues.put("ma_id", mail.getMaId());
        }
        // The mail must carry a date, since getTime() is called without a null check.
        contentValues.put("sent_date", mail.getDate().getTime());
        contentValues.put("subject", mail.getSubject());
        if (mail.getPreview() != Mail.DEFAULT_PREVIEW) {
            contentValues.put("preview", mail.getPreview());
        }
        if (mail.getPlain() != Mail.DEFAULT_PLAIN) {
            contentValues.put("plain_text", mail.getPlain());
        }
        if (mail.getHtml() != Mail.DEFAULT_HTML) {
            contentValues.put("html_text", mail.getHtml());
        }
        contentValues.put("from_list", MailBean.generateAddressString(mail.getFrom()));
        contentValues.put("to_list", MailBean.generateAddressString(mail.getTo()));
        contentValues.put("cc_list", MailBean.generateAddressString(mail.getCc()));
        contentValues.put("bcc_list", MailBean.generateAddressString(mail.getBcc()));
        contentValues.put("att_count", mail.getAttachmentCount());
        contentValues.put("extra", mail.getExtra());
        contentValues.put("exception", mail.getException());
        contentValues.put("message_id", mail.getMessageId());
        contentValues.put("reference", mail.getReferences());
        contentValues.put("mailchat_id", mail.getMailchatId());
        contentValues.put("flag", mail.getFlag());
        // Booleans are stored as 1 or 0, which getMail converts back to true or false.
        contentValues.put("ismailencrypt", mail.isEncrypt() ? 1 : 0);
        contentValues.put("decryptcontent", mail.getDecryptContent());
        contentValues.put("mailheader", mail.getMailHeader());
        contentValues.put("is_notshowinfo", mail.isNotShowInfo());
        contentValues.put("userid", mail.getUuid());
        contentValues.put("is_lanmail", mail.isLanMail() ? 1 : 0);
        contentValues.put("receiptmail", mail.isReceiptmail() ? 1 : 0);
        contentValues.put("receiptedmailinfo", mail.isReceiptedmailinfo() ? 1 : 0);
        contentValues.put("mailencrypttype", mail.getMailencryptType());
        contentValues.put("mailcaldavid", mail.getMailCalenderidString());
        contentValues.put("mailtype", mail.getMailType());

        long folderId = folder.getId();
        long id = mail.getId();
        String mailchatId = mail.getMailchatId();
        long uid = mail.getUid();
        String maId = mail.getMaId();
        int affectedRows = 0;

        // Each update below also writes folder_id, so a mail matched by _id or ma_id is moved into
        // the given folder as it is updated.
        if (id != -1) {
            affectedRows = sqLiteDatabase.update("mail", contentValues, "_id = ?", new String[]{Long.toString(id)});
        }

        // mailchat_id and uid only match within the target folder. ma_id, the last key, matches
        // across all folders.
        if (affectedRows < 1 && mailchatId != Mail.DEFAULT_MAILCHAT_ID && mailchatId.length() > 0) {
            affectedRows = sqLiteDatabase.update("mail", contentValues, "mailchat_id = ? AND folder_id = ?", new String[]{mailchatId, Long.toString(folderId)});
            if (affectedRows > 0) {
                Cursor c = null;
                try {
                    // update returns a count, not an id, so the row is queried again and the first
                    // match's _id is taken.
                    c = sqLiteDatabase.query("mail", null, "mailchat_id = ? AND folder_id = ?", new String[]{mailchatId, Long.toString(folderId)}, null, null, null);
                    while (c.moveToNext()) {
                        id = c.getLong(c.getColumnIndexOrThrow("_id"));
                        break;
                    }
                } finally {
                    if (c != null) c.close();
                }
            }
        }

        if (affectedRows < 1 && uid != -1) {
            affectedRows = sqLiteDatabase.update("mail", contentValues, "uid = ? AND folder_id = ?", new String[]{Long.toString(uid), Long.toString(folderId)});
            if (affectedRows > 0) {
                Cursor c = null;
                try {
                    c = sqLiteDatabase.query("mail", null, "uid = ? AND folder_id = ?", new String[]{Long.toString(uid), Long.toString(folderId)}, null, null, null);
                    while (c.moveToNext()) {
                        id = c.getLong(c.getColumnIndexOrThrow("_id"));
                        break;
                    }
                } finally {
                    if (c != null) c.close();
                }
            }
        }

        // Example: a mail with id -1, no mailchat id and uid -1 but a known ma_id updates the row
        // with that ma_id in any folder and takes its _id.
        if (affectedRows < 1 && (maId != Mail.DEFAULT_MA_ID && maId.length() > 0)) {
            affectedRows = sqLiteDatabase.update("mail", contentValues, "ma_id = ?", new String[]{maId});
            if (affectedRows > 0) {
                Cursor c = null;
                try {
                    c = sqLiteDatabase.query("mail", null, "ma_id = ?", new String[]{maId}, null, null, null);
                    while (c.moveToNext()) {
                        id = c.getLong(c.getColumnIndexOrThrow("_id"));
                        break;
                    }
                } finally {
                    if (c != null) c.close();
                }
            }
        }

        if (affectedRows < 1) {
            // Reached when no key matched any row. insert returns the new row id, or -1 on
            // failure.
            id = sqLiteDatabase.insert("mail", null, contentValues);
        }
        if (id == -1) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        // Checks the id the mail came in with, before setId below. Its old attachment rows are
        // removed so the list can be rewritten. A newly inserted mail has none to remove.
        if (mail.getId() != -1) {
            deleteMailAttachments(mail, sqLiteDatabase);
        }
        mail.setId(id);
        List<MailAttachment> attachments = mail.getAttachments();
        if (attachments != null && attachments.size() > 0) {
            for (MailAttachment attachment : attachments) {
                // Attachments tied to another mail are skipped. Those with mail id -1 or this
                // mail's id are saved. Example: the mail is stored as 12, so an attachment with
                // mail id 5 is skipped and one with -1 is saved under 12.
                if (attachment.getMailId() != -1 && attachment.getMailId() != mail.getId()) {
                    continue;
                }
                MailDbApi.setMailAttachment(mail, attachment, sqLiteDatabase);
            }
        }
        return mail.getId();
    }

    private static long setMailAttachment(final Mail mail, final MailAttachment attachment, final SQLiteDatabase sqLiteDatabase) throws MailChatException {
        ContentValues contentValues = new ContentValues();
        // mail_id always comes from the given mail's current id, not from the attachment's own
        // mail id.
        contentValues.put("mail_id", mail.getId());
        contentValues.put("section_id", attachment.getSectionId());
        contentValues.put("ma_id", attachment.getMaId());
        contentValues.put("name", attachment.getName());
        contentValues.put("size", attachment.getSize());
        contentValues.put("cid", attachment.getCid());
        contentValues.put("path", attachment.getPath());
        contentValues.put("encoding", attachment.getEncoding());
        contentValues.put("flag", attachment.getFlag());
        contentValues.put("localpath", attachment.getLocalPath());

        long id = attachment.getId();
        String maId = attachment.getMaId();
        int affectedRows = 0;

        // Tries an update by _id first, then by ma_id across the whole attachment table, and
        // inserts only if neither changed a row.
        if (id != -1) {
            affectedRows = sqLiteDatabase.update("attachment", contentValues, "_id = ?", new String[]{Long.toString(id)});
        }
        if (affectedRows < 1 && maId != null && maId.length() > 0) {
            affectedRows = sqLiteDatabase.update("attachment", contentValues, "ma_id = ?", new String[]{maId});
        }
        if (affectedRows < 1) {
            id = sqLiteDatabase.insert("attachment", null, contentValues);
            if (id != -1) {
                // The attachment object gets a new id only on insert. After an update by ma_id,
                // the returned id stays whatever the attachment held before.
                attachment.setId(id);
            }
        }
        if (id == -1) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        return id;
    }

    private static void moveMail(final Mail mail, final MailFolder folder, final SQLiteDatabase sqLiteDatabase) throws MailChatException {
        ContentValues contentValues = new ContentValues();
        // Only folder_id changes. All other columns of the row stay the same.
        contentValues.put("folder_id", folder.getId());
        long id = mail.getId();
        String maId = mail.getMaId();
        int affectedRows = 0;
        if (id != -1) {
            affectedRows = sqLiteDatabase.update("mail", contentValues, "_id = ?", new String[]{Long.toString(id)});
        }
        if (affectedRows < 1 && maId != null && maId.length() > 0) {
            affectedRows = sqLiteDatabase.update("mail", contentValues, "ma_id = ?", new String[]{maId});
        }
        // Throws when neither the _id nor the ma_id matched a row.
        if (affectedRows < 1) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        mail.setFolderId(folder.getId());
        // Resets the uid only in memory. The stored uid column keeps its old value.
        mail.setUid(-1);
    }

    private static void deleteMail(final Mail mail, final boolean hardDelete, final SQLiteDatabase sqLiteDatabase) throws MailChatException {
        // Unpacks the mail so deleteFolder can delete straight from cursor values without building
        // Mail objects.
        deleteMail(mail.getId(), mail.getMaId(), hardDelete, sqLiteDatabase);
    }

    private static void deleteMail(final long id, final String maId, final boolean hardDelete, final SQLiteDatabase sqLiteDatabase) throws MailChatException {
        int affectedRows = 0;
        // Hard delete removes the mail row (by _id, then ma_id) and then its attachment rows by
        // the same _id.
        if (hardDelete) {
            if (id != -1) {
                affectedRows = sqLiteDatabase.delete("mail", "_id = ?", new String[]{Long.toString(id)});
            }
            if (affectedRows < 1 && maId != null && maId.length() > 0) {
                affectedRows = sqLiteDatabase.delete("mail", "ma_id = ?", new String[]{maId});
            }
            if (affectedRows < 1) {
                throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
            }
            deleteMailAttachments(id, sqLiteDatabase);
        } else {
            ContentValues contentValues = new ContentValues();
            // Soft delete stores the Trash type value as folder_id. That points at the Trash
            // folder because special folders use their type value as row id, as the comment in
            // getFolders notes.
            contentValues.put("folder_id", MailFolder.Type.TRASH.getValue());
            if (id != -1) {
                affectedRows = sqLiteDatabase.update("mail", contentValues, "_id = ?", new String[]{Long.toString(id)});
            }
            if (affectedRows < 1 && maId != null && maId.length() > 0) {
                affectedRows = sqLiteDatabase.update("mail", contentValues, "ma_id = ?", new String[]{maId});
            }
            // Throws when the mail matched no row by either key, in both the hard and the soft
            // path.
            if (affectedRows < 1) {
                throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
            }
        }
    }

    private static void deleteMailAttachments(final Mail mail, final SQLiteDatabase sqLiteDatabase) throws MailChatException {
        // Uses the mail's current id. setMail calls this before assigning the new id.
        deleteMailAttachments(mail.getId(), sqLiteDatabase);
    }

    private static void deleteMailAttachments(final long id, final SQLiteDatabase sqLiteDatabase) throws MailChatException {
        // Id -1 is rejected, because no stored attachment row can belong to a mail without a row.
        if (id == -1) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.query("attachment", null, "mail_id = ?", new String[]{Long.toString(id)}, null, null, null);
            while (cursor.moveToNext()) {
                cursor.getString(cursor.getColumnIndexOrThrow("path"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Delete records
        sqLiteDatabase.delete("attachment", "mail_id = ?", new String[]{Long.toString(id)});
    }

    /**
     * Set mail users
     *
     * @param account
     * @throws net.cynefen.ares.framework.MailChatException
     * @throws net.cynefen.ares.framework.MailChatException
     */
    public synchronized void setMailUsers(final MailAccount account) throws MailChatException {

        if (account == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        final LockableDatabase db = getDatabase(account);
        db.execute(true, new DbCallback<Void>() {
            @Override
            public Void doDbWork(final SQLiteDatabase sqLiteDatabase) throws MailChatException {
                // The insert runs inside the account's own database, so each account database
                // holds its own usermail rows.
                MailDbApi.setMailUser(account, sqLiteDatabase);
                return null;
            }
        });
    }

    /**
     * @param account
     * @return
     * @throws net.cynefen.ares.framework.MailChatException
     */
    private static long setMailUser(final MailAccount account, final SQLiteDatabase sqLiteDatabase) throws MailChatException {
        ContentValues contentValues = new ContentValues();
        contentValues.put("email", account.getEmail());
        contentValues.put("userid", account.getUuid());

        long id = account.getId();
        // Each call inserts a new usermail row with the email and uuid. The id already held by the
        // account is not used as a key.
        id = sqLiteDatabase.insert("usermail", null, contentValues);
        // On success, the new row id is written back into the account. A failed insert (-1) is
        // raised as ERROR_ILLEGAL_PARAMETER just below.
        if (id != -1) {
            account.setId(id);
        }
        if (id == -1) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        return id;
    }
}
