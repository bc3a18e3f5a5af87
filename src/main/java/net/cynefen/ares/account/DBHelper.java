/*
 * Opens the account database through ORMLite on a SQLCipher SQLiteDatabase, uses getPassword as
 * the key and shares one instance across the process. Callers register entity classes with
 * setTableClass before first use. onCreate creates a table for each registered class, while
 * onUpgrade adds the LocalContact table and the accountinfo columns step by step up to VERSION.
 * getdao caches DAOs by class simple name, and reset reopens the singleton under a different file
 * name.
 */
package net.cynefen.ares.account;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cynefen.ares.account.contact.LocalContact;
import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.framework.util.Md5Utils;
import net.sqlcipher.database.SQLiteDatabase;

public class DBHelper extends OrmLiteSqliteOpenHelper {

    private static final int VERSION = 6;
    /**
     * The file name is the MD5 of a fixed word plus .db. It is static and reset reassigns it, so a
     * new name applies to the next instance constructed.
     */
    private static String DATABASE = Md5Utils.getMd5("account") + ".db";

    private static DBHelper instance;
    private HashMap<String, Dao> daoMaps = new HashMap();
    Context context;
    private List<Class> tableClass = new ArrayList<>();

    public DBHelper(Context context) {
        super(context, DATABASE, null, VERSION);
        this.context = context;
    }

    /**
     * The whole check runs under the class lock, so only one instance is created; the first
     * caller's Context is the one kept.
     */
    public static DBHelper getInstance(Context context) {
        synchronized (DBHelper.class) {
            if (instance == null) {
                synchronized (DBHelper.class) {
                    if (instance == null) {
                        instance = new DBHelper(context);
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Clears this object's DAO cache and table list, then builds a new instance under dbName. The
     * new instance starts with no registered tables, so setTableClass must be called again before
     * it first opens, or onCreate has nothing to create.
     */
    public void reset(Context context, String dbName) {
        DATABASE = dbName;
        if (instance != null) {
            instance.close();
            instance = null;
            daoMaps.clear();
            tableClass.clear();
        }
        getInstance(context);
    }

    /**
     * Appends without removing duplicates; a repeated class only causes another create-if-missing
     * call.
     */
    public void setTableClass(List cls){
        tableClass.addAll(cls);
    }

    /**
     * Cached by simple class name; on a miss the DAO is fetched from ORMLite and stored.
     */
    public synchronized Dao getdao(Class cl) throws SQLException {
        String key = cl.getSimpleName();
        if (daoMaps.containsKey(key)) {
            return daoMaps.get(key);
        } else {
            Dao dao = super.getDao(cl);
            daoMaps.put(key, dao);
            return dao;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // A SQLException on one class ends the loop, so the classes after it are not created.
            for (Class cls : tableClass) {
                TableUtils.createTableIfNotExists(connectionSource, cls);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.i("DBHelper", "DBHelper>>> [odv=" + oldVersion + "| ndv=" + newVersion + "]");
        // The steps add up: each block runs for every older version. For example, upgrading from 2
        // adds mainAccountEmail, Node_Id, Node_Host and sid. A failed statement skips only the
        // rest of its own block; later blocks still run.
        if (oldVersion < 2) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, LocalContact.class);
                getdao(Account.class).executeRawNoArgs("ALTER TABLE accountinfo ADD COLUMN mailSize  TEXT");
                getdao(Account.class).executeRawNoArgs("ALTER TABLE accountinfo ADD COLUMN useMailSize  TEXT");
                getdao(Account.class).executeRawNoArgs("ALTER TABLE accountinfo ADD COLUMN groups  TEXT");
                getdao(Account.class).executeRawNoArgs("ALTER TABLE accountinfo ADD COLUMN attachSize  TEXT");
                getdao(Account.class).executeRawNoArgs("ALTER TABLE accountinfo ADD COLUMN rcptSize  TEXT");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 3) {
            try {
                getdao(Account.class).executeRawNoArgs("ALTER TABLE accountinfo ADD COLUMN mainAccountEmail  TEXT");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 4) {
            try {
                getdao(Account.class).executeRawNoArgs("ALTER TABLE accountinfo ADD COLUMN Node_Id  TEXT");
                getdao(Account.class).executeRawNoArgs("ALTER TABLE accountinfo ADD COLUMN Node_Host  TEXT");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // There is no step for version 5, so databases at version 4 or 5 gain only the sid column
        // here.
        if (oldVersion < 6){
            try {
                getdao(Account.class).executeRawNoArgs("ALTER TABLE accountinfo ADD COLUMN sid  TEXT");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected String getPassword() {
        // SQLCipher uses this value as the database key, so changing it makes an existing file
        // unreadable.
        return MailChatApplication.NEWMMKVCRYPTKEY;
    }

}
