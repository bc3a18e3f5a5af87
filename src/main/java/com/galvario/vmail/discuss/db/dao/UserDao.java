/*
 * Declares a Room DAO for User that adds nothing beyond what BaseDao provides.
 */
package com.galvario.vmail.discuss.db.dao;

import androidx.room.Dao;

import com.galvario.vmail.discuss.db.base.BaseDao;
import com.galvario.vmail.discuss.model.User;

@Dao
public abstract class UserDao extends BaseDao<User> {
}
