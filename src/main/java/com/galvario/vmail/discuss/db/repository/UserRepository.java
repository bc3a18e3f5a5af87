/*
 * Holds a private accessor for the user DAO from the shared local data source but defines no
 * public operations.
 */
package com.galvario.vmail.discuss.db.repository;

import com.galvario.vmail.discuss.db.dao.UserDao;

public class UserRepository extends BaseRepository {
    private UserDao Dao() {
        return localDataSource.userDao();
    }

}
