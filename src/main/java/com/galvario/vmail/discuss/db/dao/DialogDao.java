/*
 * Declares the Room queries for the discuss_dialog table, where each conversation is one row keyed
 * by vid. Writes and single lookups return RxJava types, while observed lists come back as
 * LiveData or a paging factory. DialogRepository reads a row with getConversation before choosing
 * create or modify, and the counter queries change unread and total in place.
 */
package com.galvario.vmail.discuss.db.dao;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.galvario.vmail.discuss.db.base.BaseDao;
import com.galvario.vmail.discuss.model.Dialog;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;

@Dao
public abstract class DialogDao extends BaseDao<Dialog> {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract Completable create(Dialog dialog);

    @Query("SELECT * FROM discuss_dialog WHERE vid = :vid LIMIT 1")
    public abstract Maybe<Dialog> getConversation(String vid);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    public abstract Completable modify(Dialog dialog);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract Completable saveOrUpdate(Dialog dialog);

    /**
     * Increments both counters in one statement, so unread 2 and total 10 become 3 and 11; a vid
     * with no row changes nothing.
     */
    @Query("UPDATE discuss_dialog SET unread = unread + 1,total = total + 1 WHERE vid = :vid")
    public abstract Completable updateUnreadAndTotal(String vid);

    @Query("UPDATE discuss_dialog SET total = total + 1 WHERE vid = :vid")
    public abstract Completable updateTotal(String vid);

    @Query("UPDATE discuss_dialog SET unread = 0 WHERE vid = :vid")
    public abstract Completable clearUnread(String vid);

    @Query("SELECT * FROM discuss_dialog ORDER BY modify DESC")
    public abstract DataSource.Factory<Integer, Dialog> getAllDialog();

    /**
     * SQL SUM over an empty table yields NULL, so observers may receive null rather than 0.
     */
    @Query("SELECT SUM(unread) FROM discuss_dialog")
    public abstract LiveData<Integer> getAlUnread();
}
