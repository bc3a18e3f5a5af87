/*
 * Concrete Room database behind DiscussDatabase for the user, dialog and message tables.
 * createOpenHelper wires a RoomOpenHelper delegate that creates the version 1 schema on a new
 * file, drops it on destructive migration and, on open, compares each table on disk with the
 * expected TableInfo before Room will use it. The invalidation tracker watches the same three
 * tables so observers hear about writes. Each DAO accessor builds its DAO once on first use and
 * caches it in a volatile field. clearAllTables empties all three tables in one transaction, then
 * checkpoints and vacuums the file.
 */
package com.galvario.vmail.discuss.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.galvario.vmail.discuss.dao.DialogDao;
import com.galvario.vmail.discuss.dao.DialogDao_Impl;
import com.galvario.vmail.discuss.dao.MessagesDao;
import com.galvario.vmail.discuss.dao.MessagesDao_Impl;
import com.galvario.vmail.discuss.dao.UserDao;
import com.galvario.vmail.discuss.dao.UserDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DiscussDatabase_Impl extends DiscussDatabase {
  // Null until the first userDao() call. volatile lets the unlocked read in the accessor see a
  // fully built DAO published by another thread.
  private volatile UserDao _userDao;

  private volatile DialogDao _dialogDao;

  private volatile MessagesDao _messagesDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 here must equal the @Database version. The identity hash passed after the delegate
    // is the value written into room_master_table below. Room compares the stored hash on open to
    // detect a schema that no longer matches the entities.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // email is the primary key and also carries a unique index, so a second row with the same
        // email is rejected under the default conflict strategy.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tab_vim_user` (`email` TEXT NOT NULL, `nickname` TEXT, `portrait` TEXT, PRIMARY KEY(`email`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_tab_vim_user_email` ON `tab_vim_user` (`email`)");
        // `from` is back-quoted because FROM is an SQL keyword. unread, total and modify are NOT
        // NULL, so inserts must supply them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tab_vim_dialog` (`vid` TEXT NOT NULL, `messageId` TEXT, `emailId` TEXT, `subject` TEXT, `preview` TEXT, `nickName` TEXT, `from` TEXT, `unread` INTEGER NOT NULL, `total` INTEGER NOT NULL, `modify` INTEGER NOT NULL, PRIMARY KEY(`vid`))");
        // Because vid alone is already the primary key, each vid appears at most once regardless
        // of messageId.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_tab_vim_dialog_vid_messageId` ON `tab_vim_dialog` (`vid`, `messageId`)");
        // type falls back to 'text' when an insert omits it. date and storagetime are NOT NULL
        // integers, with dates stored as epoch milliseconds via the converter.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tab_vim_message` (`uniqueid` TEXT NOT NULL, `vm_id` INTEGER, `vid` TEXT, `from` TEXT, `date` INTEGER NOT NULL, `message` TEXT, `type` TEXT DEFAULT 'text', `attachment_url` TEXT, `next_vm_id` TEXT, `msgid` TEXT, `storagetime` INTEGER NOT NULL, PRIMARY KEY(`uniqueid`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_tab_vim_message_uniqueid` ON `tab_vim_message` (`uniqueid`)");
        // Room's bookkeeping table: a single row with id 42 holds the schema identity hash. INSERT
        // OR REPLACE overwrites it rather than adding a second row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b43e6f3f043ab9d2789821bfa6655ceb')");
      }

      // Runs when Room falls back to destructive migration, as DbManager's builder allows, so all
      // user, dialog and message rows are lost. room_master_table is not dropped. createAllTables
      // then rewrites its hash row with INSERT OR REPLACE.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `tab_vim_user`");
        _db.execSQL("DROP TABLE IF EXISTS `tab_vim_dialog`");
        _db.execSQL("DROP TABLE IF EXISTS `tab_vim_message`");
        // mCallbacks holds callbacks registered on the builder. It may be null when none were
        // added, hence the check before each loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Called only when the database file is first created, after createAllTables, so callbacks
      // can seed data into existing tables.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the tracker is initialised, because the tracker installs
        // its triggers on this open database. Callbacks run last, so they see a fully ready
        // database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS content-sync triggers before a migration runs. None of the three
        // tables here is an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Validates each table in turn and returns at the first mismatch. Room then refuses to open
      // the database and reports the Expected/Found text.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column arguments are name, type affinity, notNull, primary-key position and default
        // value. For example, email is TEXT, not null and position 1, meaning the first
        // primary-key column; 0 means the column is not part of the key.
        final HashMap<String, TableInfo.Column> _columnsTabVimUser = new HashMap<String, TableInfo.Column>(3);
        _columnsTabVimUser.put("email", new TableInfo.Column("email", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabVimUser.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabVimUser.put("portrait", new TableInfo.Column("portrait", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTabVimUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTabVimUser = new HashSet<TableInfo.Index>(1);
        // Index name, uniqueness, column list and ASC order must all match the CREATE INDEX
        // statement above, or validation fails.
        _indicesTabVimUser.add(new TableInfo.Index("index_tab_vim_user_email", true, Arrays.asList("email"), Arrays.asList("ASC")));
        final TableInfo _infoTabVimUser = new TableInfo("tab_vim_user", _columnsTabVimUser, _foreignKeysTabVimUser, _indicesTabVimUser);
        final TableInfo _existingTabVimUser = TableInfo.read(_db, "tab_vim_user");
        // TableInfo.equals compares columns, foreign keys and indices. A column added to the table
        // by hand without changing this description also makes the check fail.
        if (!_infoTabVimUser.equals(_existingTabVimUser)) {
          return new RoomOpenHelper.ValidationResult(false, "tab_vim_user(com.galvario.vmail.discuss.model.User).\n"
                  + " Expected:\n" + _infoTabVimUser + "\n"
                  + " Found:\n" + _existingTabVimUser);
        }
        final HashMap<String, TableInfo.Column> _columnsTabVimDialog = new HashMap<String, TableInfo.Column>(10);
        _columnsTabVimDialog.put("vid", new TableInfo.Column("vid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabVimDialog.put("messageId", new TableInfo.Column("messageId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabVimDialog.put("emailId", new TableInfo.Column("emailId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabVimDialog.put("subject", new TableInfo.Column("subject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabVimDialog.put("preview", new TableInfo.Column("preview", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabVimDialog.put("nickName", new TableInfo.Column("nickName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabVimDialog.put("from", new TableInfo.Column("from", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabVimDialog.put("unread", new TableInfo.Column("unread", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabVimDialog.put("total", new TableInfo.Column("total", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabVimDialog.put("modify", new TableInfo.Column("modify", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTabVimDialog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTabVimDialog = new HashSet<TableInfo.Index>(1);
        // The order of vid then messageId matters: the same index declared as (messageId, vid)
        // would not compare equal.
        _indicesTabVimDialog.add(new TableInfo.Index("index_tab_vim_dialog_vid_messageId", true, Arrays.asList("vid","messageId"), Arrays.asList("ASC","ASC")));
        final TableInfo _infoTabVimDialog = new TableInfo("tab_vim_dialog", _columnsTabVimDialog, _foreignKeysTabVimDialog, _indicesTabVimDialog);
        final TableInfo _existingTabVimDialog = TableInfo.read(_db, "tab_vim_dialog");
        if (!_infoTabVimDialog.equals(_existingTabVimDialog)) {
          return new RoomOpenHelper.ValidationResult(false, "tab_vim_dialog(com.galvario.vmail.discuss.model.Dialog).\n"
                  + " Expected:\n" + _infoTabVimDialog + "\n"
                  + " Found:\n" + _existingTabVimDialog);
        }
        final HashMap<String, TableInfo.Column> _columnsTabVimMessage = new HashMap<String, TableInfo.Column>(11);
        _columnsTabVimMessage.put("uniqueid", new TableInfo.Column("uniqueid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabVimMessage.put("vm_id", new TableInfo.Column("vm_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabVimMessage.put("vid", new TableInfo.Column("vid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabVimMessage.put("from", new TableInfo.Column("from", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabVimMessage.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabVimMessage.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default is compared as SQLite reports it, including the quotes, so it must be
        // "'text'" to match DEFAULT 'text' in the DDL.
        _columnsTabVimMessage.put("type", new TableInfo.Column("type", "TEXT", false, 0, "'text'", TableInfo.CREATED_FROM_ENTITY));
        _columnsTabVimMessage.put("attachment_url", new TableInfo.Column("attachment_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabVimMessage.put("next_vm_id", new TableInfo.Column("next_vm_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabVimMessage.put("msgid", new TableInfo.Column("msgid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabVimMessage.put("storagetime", new TableInfo.Column("storagetime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTabVimMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTabVimMessage = new HashSet<TableInfo.Index>(1);
        _indicesTabVimMessage.add(new TableInfo.Index("index_tab_vim_message_uniqueid", true, Arrays.asList("uniqueid"), Arrays.asList("ASC")));
        final TableInfo _infoTabVimMessage = new TableInfo("tab_vim_message", _columnsTabVimMessage, _foreignKeysTabVimMessage, _indicesTabVimMessage);
        final TableInfo _existingTabVimMessage = TableInfo.read(_db, "tab_vim_message");
        if (!_infoTabVimMessage.equals(_existingTabVimMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "tab_vim_message(com.galvario.vmail.discuss.model.Messages).\n"
                  + " Expected:\n" + _infoTabVimMessage + "\n"
                  + " Found:\n" + _existingTabVimMessage);
        }
        // Reached only when all three tables matched their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b43e6f3f043ab9d2789821bfa6655ceb", "baac0e10d633f5d0e719b36786ec9245");
    // The file name comes from the builder; for this database DbManager passes prefix +
    // ".discuss". A null name would give an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory is whatever the builder configured. DbManager sets none, so Room's default
    // framework SQLite factory opens the file.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because this schema has no FTS shadow tables and no views. Only the
    // three named tables are observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tab_vim_user","tab_vim_dialog","tab_vim_message");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction, so either every table is emptied or, on failure,
      // none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tab_vim_user`");
      _db.execSQL("DELETE FROM `tab_vim_dialog`");
      _db.execSQL("DELETE FROM `tab_vim_message`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, even after a failed delete. A FULL checkpoint copies WAL pages into the
      // main file before VACUUM. The returned cursor is closed straight away.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If clearAllTables was called from within an outer
      // transaction, that transaction is still open here and the vacuum is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation needs. Room checks this
    // against the converters registered on the builder and fails when one is missing.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DialogDao.class, DialogDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MessagesDao.class, MessagesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty because the schema declares no auto-migrations. getAutoMigrations likewise returns an
    // empty list.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  // Double-checked creation: the fast path returns the cached DAO without locking. Otherwise the
  // lock on this database instance serialises creation.
  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        // The second null check stops two threads that both missed the fast path from building two
        // DAOs.
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  // Same lazy, locked single-instance creation as userDao(), using _dialogDao.
  @Override
  public DialogDao dialogDao() {
    if (_dialogDao != null) {
      return _dialogDao;
    } else {
      synchronized(this) {
        if(_dialogDao == null) {
          _dialogDao = new DialogDao_Impl(this);
        }
        return _dialogDao;
      }
    }
  }

  // Same lazy, locked single-instance creation as userDao(), using _messagesDao.
  @Override
  public MessagesDao messagesDao() {
    if (_messagesDao != null) {
      return _messagesDao;
    } else {
      synchronized(this) {
        if(_messagesDao == null) {
          _messagesDao = new MessagesDao_Impl(this);
        }
        return _messagesDao;
      }
    }
  }
}
