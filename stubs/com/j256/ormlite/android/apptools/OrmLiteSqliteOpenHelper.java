/*
 * Stand-in for the SQLCipher build of ORMLite's com.j256.ormlite.android.apptools
 * .OrmLiteSqliteOpenHelper, whose onCreate/onUpgrade take net.sqlcipher's SQLiteDatabase and whose
 * subclasses give the database password through getPassword(). The served ormlite-android 6.1
 * has a class of this name for Android's own SQLite types; this one takes its place (it comes
 * first on the class path) and keeps using the served AndroidConnectionSource and
 * AndroidDatabaseConnection over Android's SQLite.
 * NO ENCRYPTION: getPassword() is not used, since the net.sqlcipher stand-in stores plain SQLite.
 */
package com.j256.ormlite.android.apptools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class OrmLiteSqliteOpenHelper extends SQLiteOpenHelper {

    protected AndroidConnectionSource connectionSource = new AndroidConnectionSource(this);

    public OrmLiteSqliteOpenHelper(Context context, String databaseName, CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }

    /**
     * The SQLCipher password of the database file.
     */
    protected abstract String getPassword();

    public abstract void onCreate(SQLiteDatabase database, ConnectionSource connectionSource);

    public abstract void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion);

    public ConnectionSource getConnectionSource() {
        return connectionSource;
    }

    /**
     * While Android opens the database, the database being opened is lent to ORMLite as its
     * connection, because asking the helper for it again then would recurse.
     */
    @Override
    public final void onCreate(android.database.sqlite.SQLiteDatabase db) {
        DatabaseConnection connection = lendConnection(db);
        try {
            onCreate(new SQLiteDatabase(db), connectionSource);
        } finally {
            returnConnection(connection);
        }
    }

    @Override
    public final void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseConnection connection = lendConnection(db);
        try {
            onUpgrade(new SQLiteDatabase(db), connectionSource, oldVersion, newVersion);
        } finally {
            returnConnection(connection);
        }
    }

    private DatabaseConnection lendConnection(android.database.sqlite.SQLiteDatabase db) {
        if (connectionSource.getSpecialConnection(null) != null) {
            return null;
        }
        DatabaseConnection connection = new AndroidDatabaseConnection(db, true);
        try {
            connectionSource.saveSpecialConnection(connection);
        } catch (SQLException e) {
            throw new IllegalStateException("Could not save special connection", e);
        }
        return connection;
    }

    private void returnConnection(DatabaseConnection connection) {
        if (connection != null) {
            connectionSource.clearSpecialConnection(connection);
        }
    }

    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        return DaoManager.createDao(getConnectionSource(), clazz);
    }

    @Override
    public void close() {
        super.close();
        connectionSource.close();
    }
}
