/*
 * Declares Room queries over discuss_messages, where each row belongs to a conversation through
 * its vid. The same vid filter is offered as Flowable, Maybe, Single and LiveData, so callers can
 * either observe changes or read once. MessagesRepository uses the Flowable and Single reads, the
 * insert and delete, and both max lookups.
 */
package com.galvario.vmail.discuss.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.galvario.vmail.discuss.db.base.BaseDao;
import com.galvario.vmail.discuss.model.Messages;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

@Dao
public abstract class MessagesDao extends BaseDao<Messages>{

    @Query("SELECT * FROM discuss_messages WHERE vid = :vid ORDER BY start ASC")
    public abstract Flowable<List<Messages>> flowableMessagesWithVID(String vid);

    @Query("SELECT * FROM discuss_messages WHERE vid = :vid ORDER BY start ASC")
    public abstract Maybe<List<Messages>> maybeMessagesWithVID(String vid);

    /**
     * Unlike the other three reads, this one sorts by start descending, newest first.
     */
    @Query("SELECT * FROM discuss_messages WHERE vid = :vid ORDER BY start DESC")
    public abstract Single<List<Messages>> singleMessagesWithVID(String vid);

    @Query("SELECT * FROM discuss_messages WHERE vid = :vid ORDER BY start ASC")
    public abstract LiveData<List<Messages>> liveDataMessagesWithVID(String vid);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract Completable insertMessages(Messages messages);


    @Query("DELETE FROM discuss_messages WHERE vid = :vid")
    public abstract Completable deleteMessages(String vid);

    /**
     * Runs synchronously on the calling thread and finds the highest vmid for the vid by sorting
     * rather than with max().
     */
    @Query("SELECT vmid FROM discuss_messages WHERE vid = :vid ORDER BY vmid DESC LIMIT 1")
    public abstract long maxVmid(String vid);

    /**
     * Filters the vid column with the argument named vmId.
     */
    @Query("SELECT max(messageId) FROM discuss_messages WHERE vid = :vmId")
    public abstract Single<Long> getMaxMessageId(String vmId);
}
