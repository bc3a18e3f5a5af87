/*
 * Stores and reads message rows of table tab_vim_message, mapping each Messages object to eleven
 * columns. Writes go through three statement adapters built once in the constructor: an
 * insert-or-replace, a delete keyed on uniqueid, and a full-row update keyed on uniqueid. Every
 * blocking write wraps its adapter call in its own transaction. Reads by vid come as observable
 * LiveData, a blocking list, an RxJava Maybe, and two max-vm_id lookups. The protected methods run
 * caller-built SupportSQLiteQuery objects and map rows through one lenient helper, and all of them
 * share the single RoomDatabase held in __db.
 */
package com.galvario.vmail.discuss.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.EmptyResultSetException;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galvario.vmail.discuss.model.Messages;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements the abstract methods of MessagesDao over a RoomDatabase. The only state is the
 * database and three adapters, all fixed in the constructor, so calls share nothing else between
 * them.
 */
@SuppressWarnings({"EmptyMethod", "unchecked"})
public final class MessagesDao_Impl extends MessagesDao {
    // Database that every method queries and every transaction begins on; its invalidation tracker
    // also drives getMessagesWithVID.
    private final RoomDatabase __db;

    // Insert adapter whose SQL uses INSERT OR REPLACE, so a row that clashes with an existing row
    // on a unique constraint replaces that row instead of failing.
    private final EntityInsertionAdapter<Messages> __insertionAdapterOfMessages;

    // Delete adapter that binds only uniqueid, so every other field of the passed object is
    // ignored when deleting.
    private final EntityDeletionOrUpdateAdapter<Messages> __deletionAdapterOfMessages;

    // Update adapter that rewrites all eleven columns of the row whose uniqueid matches and aborts
    // the statement on a constraint conflict.
    private final EntityDeletionOrUpdateAdapter<Messages> __updateAdapterOfMessages;

    // The three adapters are created here with the database so their statements are reused by
    // every later write instead of being rebuilt per call.
    public MessagesDao_Impl(final RoomDatabase roomDatabase) {
        this.__db = roomDatabase;

        this.__insertionAdapterOfMessages = new EntityInsertionAdapter<Messages>(roomDatabase) {
            @Override
            public void bind(final SupportSQLiteStatement supportSQLiteStatement, final Messages messages) {
                // Parameter positions follow the column list in createQuery, 1 for uniqueid
                // through 11 for storagetime. A null field is bound as SQL NULL rather than
                // skipped, so all eleven placeholders are always filled.
                if (messages.getUniqueid() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, messages.getUniqueid());
                }

                if (messages.getVm_id() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    // vm_id is a boxed integer here and is widened to long for binding; the read
                    // paths turn it back into an Integer with getInt.
                    supportSQLiteStatement.bindLong(2, messages.getVm_id());
                }

                if (messages.getVid() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, messages.getVid());
                }

                if (messages.getFrom() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, messages.getFrom());
                }

                // date has no null branch and is bound directly with bindLong; storagetime at
                // position 11 is handled the same way.
                supportSQLiteStatement.bindLong(5, messages.getDate());

                if (messages.getMessage() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, messages.getMessage());
                }

                if (messages.getType() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, messages.getType());
                }

                if (messages.getAttachment_url() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, messages.getAttachment_url());
                }

                if (messages.getNext_vm_id() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, messages.getNext_vm_id());
                }

                if (messages.getMsgid() == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, messages.getMsgid());
                }

                supportSQLiteStatement.bindLong(11, messages.getStoragetime());
            }

            public String createQuery() {
                // Column order here fixes the meaning of each bind index above. Adding or
                // reordering a column needs the same change in bind, in the update adapter and in
                // every read path.
                return "INSERT OR REPLACE INTO `tab_vim_message` (`uniqueid`,`vm_id`,`vid`,`from`,`date`,`message`,`type`,`attachment_url`,`next_vm_id`,`msgid`,`storagetime`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }
        };

        this.__deletionAdapterOfMessages = new EntityDeletionOrUpdateAdapter<Messages>(roomDatabase) {
            @Override
            public void bind(final SupportSQLiteStatement supportSQLiteStatement, final Messages messages) {
                // With a null uniqueid the WHERE clause compares with NULL, which in SQL never
                // matches, so the delete affects zero rows.
                if (messages.getUniqueid() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, messages.getUniqueid());
                }

            }

            public String createQuery() {
                return "DELETE FROM `tab_vim_message` WHERE `uniqueid` = ?";
            }
        };

        this.__updateAdapterOfMessages = new EntityDeletionOrUpdateAdapter<Messages>(roomDatabase) {
            @Override
            public void bind(final SupportSQLiteStatement supportSQLiteStatement, final Messages messages) {
                // Positions 1 to 11 fill the SET list in the same order the insert adapter uses.
                if (messages.getUniqueid() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, messages.getUniqueid());
                }

                if (messages.getVm_id() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindLong(2, messages.getVm_id());
                }

                if (messages.getVid() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, messages.getVid());
                }

                if (messages.getFrom() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, messages.getFrom());
                }

                supportSQLiteStatement.bindLong(5, messages.getDate());

                if (messages.getMessage() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, messages.getMessage());
                }

                if (messages.getType() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, messages.getType());
                }

                if (messages.getAttachment_url() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, messages.getAttachment_url());
                }

                if (messages.getNext_vm_id() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, messages.getNext_vm_id());
                }

                if (messages.getMsgid() == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, messages.getMsgid());
                }

                supportSQLiteStatement.bindLong(11, messages.getStoragetime());

                // Position 12 is the WHERE placeholder, so uniqueid is bound a second time. The
                // row is found by its current uniqueid, and the SET writes that same key back. A
                // null uniqueid matches no row and gives an update count of 0.
                if (messages.getUniqueid() == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, messages.getUniqueid());
                }

            }

            public String createQuery() {
                // OR ABORT makes a constraint conflict fail only this statement with an exception,
                // which then rolls back the surrounding transaction in update.
                return "UPDATE OR ABORT `tab_vim_message` SET `uniqueid` = ?,`vm_id` = ?,`vid` = ?,`from` = ?,`date` = ?,`message` = ?,`type` = ?,`attachment_url` = ?,`next_vm_id` = ?,`msgid` = ?,`storagetime` = ? WHERE `uniqueid` = ?";
            }
        };

    }

    // Inserts one message inside its own transaction and returns the row id SQLite reports for it.
    // Through the adapter's INSERT OR REPLACE, a clash replaces the old row instead of throwing.
    public long save(final Messages messages) {
        // Room's guard against running this blocking write inside a suspending transaction; it is
        // checked before the transaction opens.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            final long insertAndReturnId = this.__insertionAdapterOfMessages.insertAndReturnId(messages);
            // Marks the transaction for commit. If insertAndReturnId throws, this line is skipped
            // and endTransaction in finally rolls the insert back.
            this.__db.setTransactionSuccessful();
            return insertAndReturnId;
        } finally {
            this.__db.endTransaction();
        }
    }

    // Varargs form that puts all rows in one transaction, so a failure on any element rolls back
    // the whole batch. The returned array holds one row id per input in the same order; for
    // example, three messages give a three-element array.
    public long[] save(final Messages... messagesArray) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            final long[] insertAndReturnIdsArray = this.__insertionAdapterOfMessages.insertAndReturnIdsArray(messagesArray);
            this.__db.setTransactionSuccessful();
            return insertAndReturnIdsArray;
        } finally {
            this.__db.endTransaction();
        }
    }

    // Same steps as save(Messages). Both overloads go through the same insert adapter and so share
    // its replace-on-conflict behaviour.
    public long insert(final Messages messages) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            long insertAndReturnId = this.__insertionAdapterOfMessages.insertAndReturnId(messages);
            this.__db.setTransactionSuccessful();
            return insertAndReturnId;
        } finally {
            this.__db.endTransaction();
        }
    }

    // List form of the batch insert. One transaction covers the whole list, so one failing row
    // also undoes every row inserted before it.
    public long[] insert(final List<Messages> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            final long[] ids = this.__insertionAdapterOfMessages.insertAndReturnIdsArray(list);
            this.__db.setTransactionSuccessful();
            return ids;
        } finally {
            this.__db.endTransaction();
        }
    }

    // Nothing touches the database until the returned Completable is subscribed, and each
    // subscription runs the insert again in a fresh transaction on the subscriber's thread. Only
    // completion or an error is reported, not the row id.
    public Completable insertMessages(final Messages messages) {
        return Completable.fromCallable(new Callable<Void>() {

            public Void call() throws Exception {
                MessagesDao_Impl.this.__db.beginTransaction();
                try {
                    MessagesDao_Impl.this.__insertionAdapterOfMessages.insert(messages);
                    MessagesDao_Impl.this.__db.setTransactionSuccessful();
                    // Completable.fromCallable ignores the returned value, so null here simply
                    // signals completion.
                    return null;
                } finally {
                    MessagesDao_Impl.this.__db.endTransaction();
                }
            }
        });
    }

    // Returns the number of rows the DELETE removed, which is 0 when no row has this uniqueid.
    public int delete(final Messages messages) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            final int handle = this.__deletionAdapterOfMessages.handle(messages);
            this.__db.setTransactionSuccessful();
            return handle;
        } finally {
            this.__db.endTransaction();
        }
    }

    // handleMultiple runs the delete once per element and sums the counts, all inside one
    // transaction. For example, two messages of which only one is stored return 1.
    public int delete(final List<Messages> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            int handleMultiple = this.__deletionAdapterOfMessages.handleMultiple(list);
            this.__db.setTransactionSuccessful();
            return handleMultiple;
        } finally {
            this.__db.endTransaction();
        }
    }

    // Returns the number of rows changed. A result of 0 means no row had this uniqueid and is not
    // treated as an error.
    public int update(final Messages messages) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            final int handle = this.__updateAdapterOfMessages.handle(messages);
            this.__db.setTransactionSuccessful();
            return handle;
        } finally {
            this.__db.endTransaction();
        }
    }

    // Sums the per-element update counts inside one transaction. A conflict on any element aborts
    // and rolls back the updates already applied in this call.
    public int update(final List<Messages> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            int handleMultiple = this.__updateAdapterOfMessages.handleMultiple(list);
            this.__db.setTransactionSuccessful();
            return handleMultiple;
        } finally {
            this.__db.endTransaction();
        }
    }

    // The statement is acquired and bound once, outside the Callable, so every rerun of the
    // LiveData query uses the same vid.
    public LiveData<List<Messages>> getMessagesWithVID(final String vid) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM tab_vim_message WHERE vid = ? ORDER BY date DESC", 1);
        if (vid == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, vid);
        }

        // The table list tells the invalidation tracker which writes trigger a rerun. Any
        // committed change to tab_vim_message, including rows with other vid values, recomputes
        // the list, and false means the query is not wrapped in a transaction.
        return this.__db.getInvalidationTracker().createLiveData(new String[] {
                "tab_vim_message"
        }, false, new Callable<List<Messages>>() {
            // The statement is released only when this Callable is garbage-collected. The LiveData
            // may invoke call() many times, and each invocation needs the bound statement.
            protected void finalize() {
                statement.release();
            }

            public List<Messages> call() throws Exception {
                Cursor cursor = DBUtil.query(MessagesDao_Impl.this.__db, statement, false, null);
                try {
                    // getColumnIndexOrThrow makes a missing column fail at once, unlike
                    // entityFromCursor, which tolerates it.
                    int uniqueidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uniqueid");
                    int vmIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "vm_id");
                    int vidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "vid");
                    int fromIndex = CursorUtil.getColumnIndexOrThrow(cursor, "from");
                    int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
                    int messageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message");
                    int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    int attachmentUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "attachment_url");
                    int nextVmIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "next_vm_id");
                    int msgidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "msgid");
                    int storagetimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "storagetime");
                    // Rows arrive newest first because of ORDER BY date DESC; for example, dates
                    // 100, 300 and 200 come back as 300, 200, 100.
                    List<Messages> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Messages messages = new Messages();
                        messages.setUniqueid(cursor.isNull(uniqueidIndex) ? null : cursor.getString(uniqueidIndex));
                        // The value is boxed so that a NULL vm_id stays null rather than becoming
                        // 0.
                        messages.setVm_id(cursor.isNull(vmIdIndex) ? null : Integer.valueOf(cursor.getInt(vmIdIndex)));
                        messages.setVid(cursor.isNull(vidIndex) ? null : cursor.getString(vidIndex));
                        messages.setFrom(cursor.isNull(fromIndex) ? null : cursor.getString(fromIndex));
                        // Only date and storagetime skip the isNull test, matching the insert
                        // path, which always binds them as numbers.
                        messages.setDate(cursor.getLong(dateIndex));
                        messages.setMessage(cursor.isNull(messageIndex) ? null : cursor.getString(messageIndex));
                        messages.setType(cursor.isNull(typeIndex) ? null : cursor.getString(typeIndex));
                        messages.setAttachment_url(cursor.isNull(attachmentUrlIndex) ? null : cursor.getString(attachmentUrlIndex));
                        messages.setNext_vm_id(cursor.isNull(nextVmIdIndex) ? null : cursor.getString(nextVmIdIndex));
                        messages.setMsgid(cursor.isNull(msgidIndex) ? null : cursor.getString(msgidIndex));
                        messages.setStoragetime(cursor.getLong(storagetimeIndex));
                        arrayList.add(messages);
                    }
                    return arrayList;
                } finally {
                    // Closing in finally keeps the cursor from leaking when mapping throws. The
                    // statement stays bound for the next rerun.
                    cursor.close();
                }
            }
        });
    }

    // Blocking variant of the same query. It runs on the calling thread and releases the statement
    // in finally because the statement is used exactly once.
    public List<Messages> allMessagesWithVID(final String vid) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM tab_vim_message WHERE vid = ? ORDER BY date DESC", 1);
        if (vid == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, vid);
        }

        this.__db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.__db, statement, false, null);
        try {
            final int uniqueidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uniqueid");
            final int vmIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "vm_id");
            final int vidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "vid");
            final int fromIndex = CursorUtil.getColumnIndexOrThrow(cursor, "from");
            final int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            final int messageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message");
            final int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int attachmentUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "attachment_url");
            final int nextVmIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "next_vm_id");
            final int msgidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "msgid");
            final int storagetimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "storagetime");

            // cursor.getCount() only pre-sizes the list. The loop still adds exactly one entity per
            // row.
            final ArrayList<Messages> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final Messages messages = new Messages();
                String uniqueid;
                if (cursor.isNull(uniqueidIndex)) {
                    uniqueid = null;
                } else {
                    uniqueid = cursor.getString(uniqueidIndex);
                }
                messages.setUniqueid(uniqueid);
                Integer vmId;
                // Same null handling as the other readers, spelled out: a NULL vm_id gives a null
                // Integer, otherwise getInt is boxed.
                if (cursor.isNull(vmIdIndex)) {
                    vmId = null;
                } else {
                    vmId = cursor.getInt(vmIdIndex);
                }

                messages.setVm_id(vmId);
                messages.setVid(cursor.isNull(vidIndex) ? null : cursor.getString(vidIndex));
                messages.setFrom(cursor.isNull(fromIndex) ? null : cursor.getString(fromIndex));
                messages.setDate(cursor.getLong(dateIndex));
                messages.setMessage(cursor.isNull(messageIndex) ? null : cursor.getString(messageIndex));
                messages.setType(cursor.isNull(typeIndex) ? null : cursor.getString(typeIndex));
                messages.setAttachment_url(cursor.isNull(attachmentUrlIndex) ? null : cursor.getString(attachmentUrlIndex));
                messages.setNext_vm_id(cursor.isNull(nextVmIdIndex) ? null : cursor.getString(nextVmIdIndex));
                messages.setMsgid(cursor.isNull(msgidIndex) ? null : cursor.getString(msgidIndex));
                messages.setStoragetime(cursor.getLong(storagetimeIndex));

                list.add(messages);
            }
            return list;
        } finally {
            cursor.close();
            // release returns the statement to Room's shared pool, so it must not be touched after
            // this point.
            statement.release();
        }
    }

    // Deferred: the query runs on each subscription. call() always returns a list, possibly empty,
    // so the Maybe emits that list on success and never completes empty.
    public Maybe<List<Messages>> messageListWithVID(final String vid) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM tab_vim_message WHERE vid = ? ORDER BY date DESC", 1);
        if (vid == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, vid);
        }
        return Maybe.fromCallable(new Callable<List<Messages>>() {
            // The statement is released on garbage collection of the Callable rather than after
            // call(), so resubscribing to the same Maybe can still reuse the bound statement.
            protected void finalize() {
                statement.release();
            }

            public List<Messages> call() throws Exception {
                Cursor cursor = DBUtil.query(MessagesDao_Impl.this.__db, statement, false, null);
                try {
                    int uniqueidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uniqueid");
                    int vmIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "vm_id");
                    int vidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "vid");
                    int fromIndex = CursorUtil.getColumnIndexOrThrow(cursor, "from");
                    int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
                    int messageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message");
                    int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    int attachmentUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "attachment_url");
                    int nextVmIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "next_vm_id");
                    int msgidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "msgid");
                    int storagetimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "storagetime");
                    List<Messages> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Messages messages = new Messages();
                        messages.setUniqueid(cursor.isNull(uniqueidIndex) ? null : cursor.getString(uniqueidIndex));
                        messages.setVm_id(cursor.isNull(vmIdIndex) ? null : Integer.valueOf(cursor.getInt(vmIdIndex)));
                        messages.setVid(cursor.isNull(vidIndex) ? null : cursor.getString(vidIndex));
                        messages.setFrom(cursor.isNull(fromIndex) ? null : cursor.getString(fromIndex));
                        messages.setDate(cursor.getLong(dateIndex));
                        messages.setMessage(cursor.isNull(messageIndex) ? null : cursor.getString(messageIndex));
                        messages.setType(cursor.isNull(typeIndex) ? null : cursor.getString(typeIndex));
                        messages.setAttachment_url(cursor.isNull(attachmentUrlIndex) ? null : cursor.getString(attachmentUrlIndex));
                        messages.setNext_vm_id(cursor.isNull(nextVmIdIndex) ? null : cursor.getString(nextVmIdIndex));
                        messages.setMsgid(cursor.isNull(msgidIndex) ? null : cursor.getString(msgidIndex));
                        messages.setStoragetime(cursor.getLong(storagetimeIndex));
                        arrayList.add(messages);
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                }
            }
        });
    }


    // MAX without GROUP BY always yields exactly one row, so moveToFirst succeeds even when no row
    // has this vid, and the 0L branch applies only to an empty cursor. That row holds NULL in that
    // case and is read with getLong without an isNull test. Rows with vm_id 4, 9 and 7 for the vid
    // give 9.
    public long maxVmid(final String vid) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT MAX(vm_id) FROM tab_vim_message WHERE vid = ?", 1);
        if (vid == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, vid);
        }

        this.__db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.__db, statement, false, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    // Same query wrapped in a Single. Unlike maxVmid, it separates the no-match case: the NULL MAX
    // becomes a null Long, which is turned into an EmptyResultSetException, so subscribers see
    // onError instead of a value. Stored vm_id values 4 and 9 give 9.
    public Single<Long> getMaxMessageId(final String vid) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT MAX(vm_id) FROM tab_vim_message WHERE vid = ?", 1);
        if (vid == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, vid);
        }

        // RxRoom.createSingle defers call() until subscription and reports a thrown exception as
        // onError.
        return RxRoom.createSingle(new Callable<Long>() {
            protected void finalize() {
                statement.release();
            }

            public Long call() throws Exception {
                Cursor cursor = DBUtil.query(MessagesDao_Impl.this.__db, statement, false, null);
                try {
                    final Long maxVmId = cursor.moveToFirst() ? (cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0))) : null;
                    if (maxVmId == null) {
                        // The message carries only the SQL text from getSql, not the bound vid.
                        throw new EmptyResultSetException("Query returned empty result set: " + statement.getSql());
                    }
                    return maxVmId;
                } finally {
                    cursor.close();
                }
            }
        });
    }

    // Runs a caller-built query and returns the first column of its first row as an int, or 0 when
    // the query yields no rows. No transaction is opened here.
    protected int deleteAll(final SupportSQLiteQuery supportSQLiteQuery) {
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, supportSQLiteQuery, false, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    // Same mechanics as deleteAll: the result depends entirely on what the supplied query selects
    // in its first column.
    protected int deleteByParams(final SupportSQLiteQuery supportSQLiteQuery) {
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, supportSQLiteQuery, false, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    // Maps only the first row and ignores any further rows. An empty result returns null, so
    // callers must handle a null Messages.
    protected Messages find(final SupportSQLiteQuery supportSQLiteQuery) {
        this.__db.assertNotSuspendingTransaction();
        Messages entityFromCursor = null;
        final Cursor cursor = DBUtil.query(this.__db, supportSQLiteQuery, false, null);
        try {
            if (cursor.moveToFirst()) {
                // The lenient helper is used because the caller's query may select only some
                // columns.
                entityFromCursor = this.entityFromCursor(cursor);
            }
            return entityFromCursor;
        } finally {
            cursor.close();
        }
    }

    // Maps every row in cursor order. An empty result gives an empty list, never null.
    protected List<Messages> findAll(final SupportSQLiteQuery supportSQLiteQuery) {
        this.__db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.__db, supportSQLiteQuery, false, null);
        try {
            final List<Messages> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(this.entityFromCursor(cursor));
            }
            return list;
        } finally {
            cursor.close();
        }
    }

    // Same mapping as findAll; any limit comes from the SQL the caller supplies, not from this
    // method.
    protected List<Messages> queryByLimit(final SupportSQLiteQuery supportSQLiteQuery) {
        this.__db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.__db, supportSQLiteQuery, false, null);
        try {
            final List<Messages> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(this.entityFromCursor(cursor));
            }
            return list;
        } finally {
            cursor.close();
        }
    }

    // Likewise, the order comes only from the ORDER BY in the supplied query, and rows keep cursor
    // order.
    protected List<Messages> queryByOrder(final SupportSQLiteQuery supportSQLiteQuery) {
        this.__db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.__db, supportSQLiteQuery, false, null);
        try {
            final List<Messages> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(this.entityFromCursor(cursor));
            }
            return list;
        } finally {
            cursor.close();
        }
    }

    // Empty because every column maps to a String, Integer or long that the cursor and statement
    // calls handle directly.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    // Columns missing from the cursor are skipped and keep the entity's defaults.
    private Messages entityFromCursor(final Cursor cursor) {
        // getColumnIndex returns -1 instead of throwing for a column the query did not select, and
        // each check below relies on that.
        final int uniqueidIndex = cursor.getColumnIndex("uniqueid");
        final int vmIdIndex = cursor.getColumnIndex("vm_id");
        final int vidIndex = cursor.getColumnIndex("vid");
        final int fromIndex = cursor.getColumnIndex("from");
        final int dateIndex = cursor.getColumnIndex("date");
        final int messageIndex = cursor.getColumnIndex("message");
        final int typeIndex = cursor.getColumnIndex("type");
        final int attachmentUrlIndex = cursor.getColumnIndex("attachment_url");
        final int nextVmIdIndex = cursor.getColumnIndex("next_vm_id");
        final int msgidIndex = cursor.getColumnIndex("msgid");
        final int storagetimeIndex = cursor.getColumnIndex("storagetime");

        final Messages messages = new Messages();
        if (uniqueidIndex != -1) {
            messages.setUniqueid(cursor.isNull(uniqueidIndex) ? null : cursor.getString(uniqueidIndex));
        }
        if (vmIdIndex != -1) {
            // vm_id is the only column read back as a boxed Integer; the other nullable columns
            // are Strings.
            messages.setVm_id(cursor.isNull(vmIdIndex) ? null : Integer.valueOf(cursor.getInt(vmIdIndex)));
        }
        if (vidIndex != -1) {
            messages.setVid(cursor.isNull(vidIndex) ? null : cursor.getString(vidIndex));
        }
        if (fromIndex != -1) {
            messages.setFrom(cursor.isNull(fromIndex) ? null : cursor.getString(fromIndex));
        }
        // When present, date and storagetime are read with getLong without an isNull test, unlike
        // the nullable columns.
        if (dateIndex != -1) {
            messages.setDate(cursor.getLong(dateIndex));
        }
        if (messageIndex != -1) {
            messages.setMessage(cursor.isNull(messageIndex) ? null : cursor.getString(messageIndex));
        }
        if (typeIndex != -1) {
            messages.setType(cursor.isNull(typeIndex) ? null : cursor.getString(typeIndex));
        }
        if (attachmentUrlIndex != -1) {
            messages.setAttachment_url(cursor.isNull(attachmentUrlIndex) ? null : cursor.getString(attachmentUrlIndex));
        }
        if (nextVmIdIndex != -1) {
            messages.setNext_vm_id(cursor.isNull(nextVmIdIndex) ? null : cursor.getString(nextVmIdIndex));
        }
        if (msgidIndex != -1) {
            messages.setMsgid(cursor.isNull(msgidIndex) ? null : cursor.getString(msgidIndex));
        }
        if (storagetimeIndex != -1) {
            messages.setStoragetime(cursor.getLong(storagetimeIndex));
        }

        return messages;
    }
}
