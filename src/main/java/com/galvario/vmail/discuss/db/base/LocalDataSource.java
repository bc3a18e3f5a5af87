/*
 * Lazily created singleton that looks up each DAO from DbManager's current database on every call.
 * After a prefix switch rebuilds that database, later calls return DAOs of the new one.
 */
package com.galvario.vmail.discuss.db.base;

import com.galvario.vmail.discuss.db.dao.DialogDao;
import com.galvario.vmail.discuss.db.dao.MessagesDao;
import com.galvario.vmail.discuss.db.dao.UserDao;

public class LocalDataSource implements ILocalDataSource {

    private static LocalDataSource instance;
    private static final Object sLock = new Object();

    public static LocalDataSource getInstance() {
        synchronized (sLock) {
            if (instance == null) {
                instance = new LocalDataSource();
            }
            return instance;
        }
    }

    private LocalDataSource() {
    }

    @Override
    public DialogDao dialogDao() {
        // The first call here triggers database creation. DbManager.Initialize must have run
        // before it, or building the database fails on the missing context.
        return DbManager.getInstance().getRoomDB().dialogDao();
    }

    @Override
    public MessagesDao messagesDao() {
        return DbManager.getInstance().getRoomDB().messagesDao();
    }

    @Override
    public UserDao userDao() {
        return DbManager.getInstance().getRoomDB().userDao();
    }

}
