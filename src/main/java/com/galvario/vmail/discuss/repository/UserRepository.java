/*
 * Exposes only a private accessor for the user DAO taken from the inherited local data source.
 */
package com.galvario.vmail.discuss.repository;

import com.galvario.vmail.discuss.dao.UserDao;

public class UserRepository extends BaseRepository{

    //数据源
    private UserDao Dao() {
        return localDataSource.userDao();
    }
}
