/*
 * Holds one process-wide Room database, built lazily from a file name of prefix + ".discuss".
 * Initialize must run first, because it supplies the context used to build the database. Calling
 * it again with a different non-blank prefix rebuilds the database at once. getRoomDB returns the
 * cached instance, creating it on first use.
 */
package com.galvario.vmail.discuss.db.base;

import android.content.Context;

import androidx.room.Room;

import net.sqlcipher.database.SupportFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * Wraps Room and provides a singleton for the database.
 * Regular databases can be switched.
 */

public class DbManager {

    private static DbManager instance;
    private static final Object sLock = new Object();

    private String DEFAULT_DB_PREFIX = "vmail";
    private final String DATABASE_NAME = ".discuss";
    private String CUSTOM_DB_PREFIX;

    private DiscussDatabase roomDB;
    private Context mContext;

    private DbManager() {
    }

    public static DbManager getInstance() {
        synchronized (sLock) {
            if (instance == null) {
                instance = new DbManager();
            }
            return instance;
        }
    }

    /**
     * Example: Initialize(ctx, "a") then Initialize(ctx, "b") rebuilds the database to
     * "b.discuss". If the first call only sets a prefix, or either prefix is blank, nothing is
     * rebuilt, so a database already built under "vmail" stays until a later switch.
     */
    public void Initialize(Context context, String db_prefix) {
        mContext = context;

        // non default (regular) database has been initialized
        // but client wants to switch to another database
        // so we renew it
        if (StringUtils.isNotBlank(CUSTOM_DB_PREFIX)
                && StringUtils.isNotBlank(db_prefix)
                && !CUSTOM_DB_PREFIX.equals(db_prefix)) {
                    this.CUSTOM_DB_PREFIX = db_prefix;
                    createOrRenewRoomDB();
        }

        this.CUSTOM_DB_PREFIX = db_prefix;
    }

    public synchronized DiscussDatabase getRoomDB() {

        if (roomDB != null) {
            return roomDB;
        }

        // create room
        createOrRenewRoomDB();

        return roomDB;
    }

    private void createOrRenewRoomDB() {

        // A null or blank custom prefix falls back to "vmail", giving "vmail.discuss".
        String db_prefix = StringUtils.isNotBlank(CUSTOM_DB_PREFIX)
                ? CUSTOM_DB_PREFIX
                : DEFAULT_DB_PREFIX;

        // Uses the application context so the database does not hold an Activity. With destructive
        // fallback, a version change with no migration drops and recreates the tables, losing
        // their data.
        roomDB = Room.databaseBuilder(mContext.getApplicationContext(),
                    DiscussDatabase.class,
                    (db_prefix + DATABASE_NAME))
                        .fallbackToDestructiveMigration()
                        .build();
    }

    private final String passphrase = "<db-passphrase>";
    private final long autoCloseTimeout = 30;

    private SupportFactory safeFactory() {
        byte[] pwd = passphrase.getBytes();
        SupportFactory factory = new SupportFactory(pwd);
        return factory;
    }
}
