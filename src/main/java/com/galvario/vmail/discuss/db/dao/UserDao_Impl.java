/*
 * Implements the abstract user DAO against the tab_vim_user table through a RoomDatabase. Writes
 * go through three statement adapters built once in the constructor: insert-or-replace, delete by
 * email and update by email. Each write method wraps its adapter call in a transaction that
 * commits only if the call returns normally. Read methods run a query built by the caller, walk
 * the cursor and turn rows into User objects through one shared converter, closing the cursor on
 * every path. Each overriding method first asserts that no suspending transaction is active.
 */
package com.galvario.vmail.discuss.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galvario.vmail.discuss.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class UserDao_Impl extends UserDao {
  /**
   * Database used both for transactions and for the cursor queries in the read methods.
   */
  private final RoomDatabase __db;

  /**
   * Insert that replaces any row with the same key; shared by the save and insert overloads.
   */
  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  /**
   * Deletes by email only, so two User objects with the same email remove the same row.
   */
  private final EntityDeletionOrUpdateAdapter<User> __deletionAdapterOfUser;

  /**
   * Rewrites all three columns of the row whose email matches the object's email.
   */
  private final EntityDeletionOrUpdateAdapter<User> __updateAdapterOfUser;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // Columns bind in the order email, nickname, portrait, matching the three placeholders.
        return "INSERT OR REPLACE INTO `tab_vim_user` (`email`,`nickname`,`portrait`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // Null fields bind as SQL NULL, so a User with no nickname still inserts.
        if (value.getEmail() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEmail());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNickname());
        }
        if (value.getPortrait() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPortrait());
        }
      }
    };
    this.__deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `tab_vim_user` WHERE `email` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        if (value.getEmail() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEmail());
        }
      }
    };
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement, and the enclosing update
        // method's transaction then ends without success.
        return "UPDATE OR ABORT `tab_vim_user` SET `email` = ?,`nickname` = ?,`portrait` = ? WHERE `email` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        if (value.getEmail() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEmail());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNickname());
        }
        if (value.getPortrait() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPortrait());
        }
        // The email binds a second time for the WHERE clause, so the object's email must already
        // match a stored row for anything to change.
        if (value.getEmail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEmail());
        }
      }
    };
  }

  /**
   * Returns the new row id; if the insert throws, setTransactionSuccessful is skipped and
   * endTransaction rolls the write back.
   */
  @Override
  public long save(final User obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfUser.insertAndReturnId(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All objects insert in one transaction, so a failure on any of them leaves none written; ids
   * come back in argument order.
   */
  @Override
  public long[] save(final User... objs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long[] _result = __insertionAdapterOfUser.insertAndReturnIdsArray(objs);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same behaviour as save(User); both use the insertion adapter.
   */
  @Override
  public long insert(final User entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfUser.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * List form of the batch insert, with one transaction for the whole list.
   */
  @Override
  public long[] insert(final List<User> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long[] _result = __insertionAdapterOfUser.insertAndReturnIdsArray(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows removed, 0 when no stored row has this email.
   */
  @Override
  public int delete(final User entity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfUser.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sums the removed rows across the list inside one transaction.
   */
  @Override
  public int delete(final List<User> entities) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfUser.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows changed, 0 when the email is not stored.
   */
  @Override
  public int update(final User entity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfUser.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All updates share one transaction, so one failing row undoes the rest.
   */
  @Override
  public int update(final List<User> entities) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfUser.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the query it is given and returns the first column of the first row as an int, or 0 when
   * the result is empty; it opens no transaction.
   */
  @Override
  protected int deleteAll(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Reads its result the same way as deleteAll: first column of the first row, else 0.
   */
  @Override
  protected int deleteByParams(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Converts only the first row and ignores the rest; an empty result returns null.
   */
  @Override
  protected User find(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final User _entity;
      if(_cursor.moveToFirst()) {
        _entity = __entityCursorConverter_comAkxcVmailDiscussModelUser(_cursor);
      } else {
        _entity = null;
      }
      return _entity;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Sizes the list to the cursor's row count, then converts every row in cursor order.
   */
  @Override
  protected List<User> findAll(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<User> _result = new ArrayList<User>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final User _instance;
        _instance = __entityCursorConverter_comAkxcVmailDiscussModelUser(_cursor);
        _result.add(_instance);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Same row-by-row conversion as findAll; any limit comes from the caller's query.
   */
  @Override
  protected List<User> queryByLimit(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<User> _result = new ArrayList<User>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final User _instance;
        _instance = __entityCursorConverter_comAkxcVmailDiscussModelUser(_cursor);
        _result.add(_instance);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Same conversion again; the ordering comes only from the caller's query.
   */
  @Override
  protected List<User> queryByOrder(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<User> _result = new ArrayList<User>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final User _instance;
        _instance = __entityCursorConverter_comAkxcVmailDiscussModelUser(_cursor);
        _result.add(_instance);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Reports that the User mapping needs no type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Builds a User from the cursor's current row and looks up each column by name, so the caller's
   * query may select any subset of columns in any order.
   */
  private User __entityCursorConverter_comAkxcVmailDiscussModelUser(Cursor cursor) {
    final int _cursorIndexOfEmail = cursor.getColumnIndex("email");
    final int _cursorIndexOfNickname = cursor.getColumnIndex("nickname");
    final int _cursorIndexOfPortrait = cursor.getColumnIndex("portrait");
    final User _entity = new User();
    // A missing column gives index -1 and leaves that setter uncalled instead of failing; for
    // example, SELECT email yields users with only the email set.
    if (_cursorIndexOfEmail != -1) {
      final String _tmpEmail;
      if (cursor.isNull(_cursorIndexOfEmail)) {
        _tmpEmail = null;
      } else {
        _tmpEmail = cursor.getString(_cursorIndexOfEmail);
      }
      _entity.setEmail(_tmpEmail);
    }
    if (_cursorIndexOfNickname != -1) {
      final String _tmpNickname;
      if (cursor.isNull(_cursorIndexOfNickname)) {
        _tmpNickname = null;
      } else {
        _tmpNickname = cursor.getString(_cursorIndexOfNickname);
      }
      _entity.setNickname(_tmpNickname);
    }
    if (_cursorIndexOfPortrait != -1) {
      final String _tmpPortrait;
      if (cursor.isNull(_cursorIndexOfPortrait)) {
        _tmpPortrait = null;
      } else {
        _tmpPortrait = cursor.getString(_cursorIndexOfPortrait);
      }
      _entity.setPortrait(_tmpPortrait);
    }
    return _entity;
  }
}
