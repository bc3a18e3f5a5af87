package net.cynefen.ares.mail.db;

import net.cynefen.ares.framework.db.LockableDatabase;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Tables of an account's mail database: folder, mail, attachment and usermail, with the columns
 * MailDbApi reads and writes.
 */
public class MailDbSchema implements LockableDatabase.SchemaDefinition {
    private static final int DB_VERSION = 1;

    @Override
    public int getVersion() {
        return DB_VERSION;
    }

    @Override
    public void doDbUpgrade(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS folder");
        db.execSQL("CREATE TABLE folder (_id INTEGER PRIMARY KEY AUTOINCREMENT, parent_id INTEGER DEFAULT 0,"
                + " type INTEGER DEFAULT 0, name TEXT, path TEXT UNIQUE, ma_id TEXT, flag INTEGER DEFAULT 0)");
        // A special folder's id is its type's value, the folder id the mail code gives it (MailManager's
        // default folders, the move to trash); the other folders are numbered after those. A child saved
        // under a special folder takes the parent's new id.
        db.execSQL("INSERT INTO sqlite_sequence (name, seq) VALUES ('folder', 6)");
        db.execSQL("CREATE TRIGGER folder_type_id AFTER INSERT ON folder WHEN NEW.type > 0"
                + " BEGIN UPDATE folder SET _id = NEW.type WHERE path = NEW.path; END");
        db.execSQL("CREATE TRIGGER folder_parent_id AFTER INSERT ON folder WHEN NEW.parent_id > 6"
                + " AND NOT EXISTS (SELECT 1 FROM folder WHERE _id = NEW.parent_id) BEGIN UPDATE folder SET parent_id ="
                + " (SELECT _id FROM folder WHERE type > 0 AND path != NEW.path AND substr(NEW.path, 1, length(path)) = path"
                + " ORDER BY length(path) DESC LIMIT 1) WHERE path = NEW.path; END");
        db.execSQL("DROP TABLE IF EXISTS mail");
        db.execSQL("CREATE TABLE mail (_id INTEGER PRIMARY KEY AUTOINCREMENT, folder_id INTEGER, uid INTEGER DEFAULT -1,"
                + " ma_id TEXT, sent_date INTEGER DEFAULT -1, subject TEXT, preview TEXT, plain_text TEXT, html_text TEXT,"
                + " from_list TEXT, to_list TEXT, cc_list TEXT, bcc_list TEXT, att_count INTEGER DEFAULT 0, extra TEXT,"
                + " exception TEXT, message_id TEXT, reference TEXT, mailchat_id TEXT, flag INTEGER DEFAULT 0,"
                + " ismailencrypt INTEGER DEFAULT 0, decryptcontent TEXT, mailheader TEXT, is_notshowinfo TEXT, userid TEXT,"
                + " is_lanmail INTEGER DEFAULT 0, receiptmail INTEGER DEFAULT 0, receiptedmailinfo INTEGER DEFAULT 0,"
                + " mailencrypttype TEXT, mailcaldavid TEXT, mailtype TEXT)");
        db.execSQL("CREATE INDEX mail_folder_date ON mail (folder_id, sent_date)");
        db.execSQL("DROP TABLE IF EXISTS attachment");
        db.execSQL("CREATE TABLE attachment (_id INTEGER PRIMARY KEY AUTOINCREMENT, mail_id INTEGER, section_id TEXT,"
                + " ma_id TEXT, name TEXT, size INTEGER DEFAULT 0, cid TEXT, path TEXT, encoding TEXT, flag INTEGER DEFAULT 0,"
                + " localpath TEXT)");
        db.execSQL("DROP TABLE IF EXISTS usermail");
        db.execSQL("CREATE TABLE usermail (_id INTEGER PRIMARY KEY AUTOINCREMENT, email TEXT, userid TEXT)");
        db.setVersion(DB_VERSION);
    }
}
