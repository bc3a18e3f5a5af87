/*
 * Keeps contacts in a SQLite table keyed by the pair (account_email, email), so each account has
 * its own copy of an address and each pair is stored at most once. Inserts ignore duplicates, so
 * the first stored name is kept, and weight changes only through upgradeContactWeight. Reads and
 * writes synchronize on the manager. searchContact runs its query on a new background thread and
 * calls back from that thread.
 */
package net.cynefen.ares.framework.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import net.cynefen.ares.framework.MailChatApplication;

/**
 * Contacts collected from mail, kept per account in a small database of their own.
 */
public class BaseContactManager {
    private static final String DATABASE = "mail_contact.db";
    private static final String TABLE = "contact";

    private static BaseContactManager sInstance;

    private final SQLiteOpenHelper mHelper;

    public interface SearchContactCallback {
        void onResult(List<BaseContact> contacts);
    }

    public static synchronized BaseContactManager getInstance() {
        if (sInstance == null) {
            sInstance = new BaseContactManager(MailChatApplication.getInstance());
        }
        return sInstance;
    }

    private BaseContactManager(Context context) {
        // The table is created the first time the file is opened; its UNIQUE pair is what lets the
        // CONFLICT_IGNORE inserts below skip known addresses.
        mHelper = new SQLiteOpenHelper(context, DATABASE, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_email TEXT,"
                        + " email TEXT, name TEXT, weight INTEGER DEFAULT 0, UNIQUE (account_email, email))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public BaseContact buildTempContact(String email, String name) {
        return new BaseContact(email, name, 0);
    }

    public BaseContact buildTempContact(String email) {
        return new BaseContact(email, null, 0);
    }

    /**
     * Returns null when this account has no row for the address; the cursor is closed even if
     * readContact throws.
     */
    public synchronized BaseContact getContact(String email, String accountEmail) {
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, null, "account_email = ? AND email = ?",
                new String[]{accountEmail, email}, null, null, null);
        try {
            return cursor.moveToNext() ? readContact(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * One contact per address, in order; an unknown address gets a temporary contact.
     */
    public List<BaseContact> getContacts(List<String> emails, String accountEmail) {
        List<BaseContact> contacts = new ArrayList<>();
        // Runs one query per address. Example: for ["a@x", "b@y"] with only a@x stored, the result
        // is the stored a@x, then b@y with no name and weight 0.
        for (String email : emails) {
            BaseContact contact = getContact(email, accountEmail);
            contacts.add(contact != null ? contact : buildTempContact(email));
        }
        return contacts;
    }

    public synchronized void addContactIfNotExist(String email, String name, String accountEmail) {
        ContentValues values = new ContentValues();
        values.put("account_email", accountEmail);
        values.put("email", email);
        values.put("name", name);
        // An existing row keeps its name and weight; a new row starts at the column default weight
        // of 0.
        mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * emails and names are paired by index; addresses already stored are left as they are.
     */
    public synchronized void batchInsertContactIgnoreConflict(List<String> emails, List<String> names, String accountEmail) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // The whole batch runs in one transaction, so the inserts commit together or not at all.
        // The nested synchronized calls re-enter the lock this thread already holds.
        db.beginTransaction();
        try {
            for (int i = 0; i < emails.size(); i++) {
                // Missing names become null. Example: 3 emails and 1 name store the last two
                // without a name; extra names are ignored.
                addContactIfNotExist(emails.get(i), i < names.size() ? names.get(i) : null, accountEmail);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds delta to the contact's weight, storing the contact first when it is new.
     */
    public synchronized void upgradeContactWeight(String email, int delta, String accountEmail) {
        // Inserting first guarantees the UPDATE finds a row. Example: an unknown address with
        // delta 2 ends at weight 0 + 2 = 2.
        addContactIfNotExist(email, null, accountEmail);
        mHelper.getWritableDatabase().execSQL("UPDATE " + TABLE + " SET weight = weight + ? WHERE account_email = ? AND email = ?",
                new Object[]{delta, accountEmail, email});
    }

    /**
     * Contacts whose address or name contains the keyword, heaviest first, delivered off the
     * calling thread.
     */
    public void searchContact(final String keyword, final String accountEmail, final SearchContactCallback callback) {
        // Each call makes its own single-thread executor, and the callback runs on that worker
        // thread, not the caller's.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<BaseContact> contacts = new ArrayList<>();
                // Wrapping the keyword in % gives a contains match; any % or _ inside the keyword
                // also acts as a LIKE wildcard.
                String pattern = "%" + keyword + "%";
                // The lock covers only the query, so the callback runs without holding it.
                synchronized (BaseContactManager.this) {
                    Cursor cursor = mHelper.getReadableDatabase().query(TABLE, null, "account_email = ? AND (email LIKE ? OR name LIKE ?)",
                            new String[]{accountEmail, pattern, pattern}, null, null, "weight DESC");
                    try {
                        while (cursor.moveToNext()) {
                            contacts.add(readContact(cursor));
                        }
                    } finally {
                        cursor.close();
                    }
                }
                callback.onResult(contacts);
            }
        });
    }

    /**
     * Columns are looked up by name; a missing column throws.
     */
    private static BaseContact readContact(Cursor cursor) {
        return new BaseContact(cursor.getString(cursor.getColumnIndexOrThrow("email")),
                cursor.getString(cursor.getColumnIndexOrThrow("name")),
                cursor.getInt(cursor.getColumnIndexOrThrow("weight")));
    }
}
