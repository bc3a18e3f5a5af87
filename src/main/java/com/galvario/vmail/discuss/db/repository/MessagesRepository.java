/*
 * Wraps MessagesDao for callers. Writes are subscribed through addDisposable and logged on
 * completion, while reads return the DAO's Flowable, Single or plain value for the caller to
 * handle.
 */
package com.galvario.vmail.discuss.db.repository;

import android.util.Log;

import com.galvario.vmail.discuss.db.dao.MessagesDao;
import com.galvario.vmail.discuss.model.Messages;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

public class MessagesRepository extends BaseRepository{
    private static final String TAG = "MessagesRepository";
    /**
     * Looks up the DAO on each call rather than caching it.
     */
    private MessagesDao Dao() {
        return localDataSource.messagesDao();
    }

    private List<Messages> mAllMessages;

    public void saveOrUpdate(Messages msg) {
        addDisposable(Dao().insertMessages(msg),
                () -> Log.d(TAG, "saveOrUpdate: 消息保存更新成功"));
    }

    public void deleteMessages(String vid) {
        addDisposable(Dao().deleteMessages(vid),
                () -> Log.d(TAG, "deleteMessages: 消息删除成功"));
    }

    public Flowable<List<Messages>> flowableMessages(String VID) {
        return Dao().flowableMessagesWithVID(VID);
    }

    public Single<List<Messages>> singleMessages(String VID) {
        return Dao().singleMessagesWithVID(VID);
    }

    /**
     * Blocks the calling thread because the DAO query is synchronous.
     */
    public long getMaxVmid(String vid){
        return Dao().maxVmid(vid);
    }

    public Single<Long> getMaxMessageId(String vmId) {
        return Dao().getMaxMessageId(vmId);
    }
}
