/*
 * Gives callers the user, dialog and message DAOs without exposing which database instance backs
 * them.
 */
package com.galvario.vmail.discuss.db.base;

import com.galvario.vmail.discuss.db.dao.DialogDao;
import com.galvario.vmail.discuss.db.dao.MessagesDao;
import com.galvario.vmail.discuss.db.dao.UserDao;

public interface ILocalDataSource {

    UserDao userDao();

    DialogDao dialogDao();

    MessagesDao messagesDao();

}
