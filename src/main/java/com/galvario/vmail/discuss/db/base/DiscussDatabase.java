/*
 * Declares the Room database: three entities at schema version 1, with no exported schema file,
 * exposing one DAO per entity. The concrete subclass supplies the DAO accessors and the open
 * helper.
 */
package com.galvario.vmail.discuss.db.base;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.galvario.vmail.discuss.db.dao.DialogDao;
import com.galvario.vmail.discuss.db.dao.MessagesDao;
import com.galvario.vmail.discuss.db.dao.UserDao;
import com.galvario.vmail.discuss.model.Dialog;
import com.galvario.vmail.discuss.model.Messages;
import com.galvario.vmail.discuss.model.User;

import javax.validation.constraints.NotNull;

/**
 * Changing any entity's columns or indices without raising version makes Room's identity-hash
 * check fail on open. With DbManager's destructive fallback, raising it without a migration drops
 * all stored data.
 */
@Database(entities = {User.class, Dialog.class, Messages.class}, version = 1, exportSchema = false)
public abstract class DiscussDatabase extends RoomDatabase {

    abstract public UserDao userDao();
    abstract public DialogDao dialogDao();
    abstract public MessagesDao messagesDao();

    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NotNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE student ADD COLUMN sex INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE student ADD COLUMN sex INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE student ADD COLUMN sex INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE student ADD COLUMN sex INTEGER NOT NULL DEFAULT 1");
        }
    };

}
