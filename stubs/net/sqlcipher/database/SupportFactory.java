/*
 * Stand-in for net.sqlcipher.database.SupportFactory (SQLCipher's Room/SupportSQLite factory).
 * The served SQLCipher's native library can't load on a JVM, so this factory hands the work to
 * androidx's framework SQLite factory (Android's own SQLite).
 * NO ENCRYPTION: the passphrase is accepted and ignored.
 */
package net.sqlcipher.database;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

public class SupportFactory implements SupportSQLiteOpenHelper.Factory {

    public SupportFactory(byte[] passphrase) {
    }

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        return new FrameworkSQLiteOpenHelperFactory().create(configuration);
    }
}
