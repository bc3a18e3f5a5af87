package com.galvario.vmail.discuss.db;

import com.galvario.vmail.discuss.dao.DialogDao;
import com.galvario.vmail.discuss.dao.MessagesDao;
import com.galvario.vmail.discuss.dao.UserDao;

/**
 * Lets callers get DAOs without touching DbManager or the Room database.
 */
public interface ILocalDataSource {

    UserDao userDao();

    DialogDao dialogDao();

    MessagesDao messagesDao();

}
