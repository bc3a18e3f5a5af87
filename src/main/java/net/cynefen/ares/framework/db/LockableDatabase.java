package net.cynefen.ares.framework.db;

import android.content.Context;

import java.io.File;

import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.framework.MailChatException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * One encrypted database file of an account, opened on demand and used one callback at a time.
 * The schema creates or upgrades the tables when the stored version differs.
 */
public class LockableDatabase {

    /**
     * Work done on the open database; execute runs it under the lock.
     */
    public interface DbCallback<T> {
        T doDbWork(SQLiteDatabase db) throws MailChatException;
    }

    /**
     * Creates or upgrades the tables of a database to getVersion().
     */
    public interface SchemaDefinition {
        int getVersion();

        void doDbUpgrade(SQLiteDatabase db);
    }

    private final Context mContext;
    private final String mUuid;
    private final SchemaDefinition mSchemaDefinition;
    private String mStorageProviderId;
    private SQLiteDatabase mDb;

    public LockableDatabase(Context context, String uuid, SchemaDefinition schemaDefinition) {
        mContext = context;
        mUuid = uuid;
        mSchemaDefinition = schemaDefinition;
    }

    public void setStorageProviderId(String storageProviderId) {
        mStorageProviderId = storageProviderId;
    }

    public String getStorageProviderId() {
        return mStorageProviderId;
    }

    public synchronized void open() throws MailChatException {
        if (mDb != null && mDb.isOpen()) {
            return;
        }
        try {
            File file = StorageManager.getInstance(mContext).getDatabase(mUuid, mStorageProviderId);
            mDb = SQLiteDatabase.openOrCreateDatabase(file.getPath(), MailChatApplication.NEWMMKVCRYPTKEY, null);
            if (mDb.getVersion() != mSchemaDefinition.getVersion()) {
                mSchemaDefinition.doDbUpgrade(mDb);
            }
        } catch (RuntimeException e) {
            throw new MailChatException("open database failed", e);
        }
    }

    /**
     * Runs the callback on the open database, inside a transaction when asked. Database errors
     * come back as MailChatException.
     */
    public synchronized <T> T execute(boolean transactional, DbCallback<T> callback) throws MailChatException {
        open();
        if (transactional) {
            mDb.beginTransaction();
        }
        try {
            T result = callback.doDbWork(mDb);
            if (transactional) {
                mDb.setTransactionSuccessful();
            }
            return result;
        } catch (RuntimeException e) {
            throw new MailChatException(e.getMessage(), e);
        } finally {
            if (transactional) {
                mDb.endTransaction();
            }
        }
    }
}
