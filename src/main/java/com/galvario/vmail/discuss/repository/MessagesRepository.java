/*
 * Message data access over the messages DAO from the inherited local data source. It offers
 * LiveData, direct and Rx Single reads for one conversation's vid, and a save that stamps the
 * storage time. The vid constructor prepares the observable message list.
 */
package com.galvario.vmail.discuss.repository;

import android.util.Log;

import androidx.lifecycle.LiveData;

import com.galvario.vmail.discuss.dao.MessagesDao;
import com.galvario.vmail.discuss.model.Messages;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

public class MessagesRepository extends BaseRepository{

    private static final String TAG = MessagesRepository.class.getSimpleName();

    /*
     *  数据源
     * */
    private MessagesDao Dao() {
        return localDataSource.messagesDao();
    }

    /*数据容器*/
    private LiveData<List<Messages>> mAllMessages;

    /**
     * With this constructor mAllMessages stays null, so getAllMessages returns null.
     */
    public MessagesRepository() { }

    public MessagesRepository(String vmId) {

        mAllMessages = Dao().getMessagesWithVID(vmId);
    }

    public void saveOrUpdate(Messages msg) {

        // Every save overwrites the storage time with the current time in milliseconds before the
        // insert is started.
        msg.setStoragetime(System.currentTimeMillis());
        addDisposable(Dao().insertMessages(msg), () -> Log.d(TAG, "saveOrUpdate: 消息保存更新成功"));

    }

    public LiveData<List<Messages>> getAllMessages(){
        return mAllMessages;
    }

    public List<Messages> allMessages(String vid) {
        // Returns the result directly rather than through LiveData or Rx, so the query runs on the
        // calling thread.
        return Dao().allMessagesWithVID(vid);
    }

    public long getMaxVmid(String vid){
        return Dao().maxVmid(vid);
    }

    public Single<Long> getMaxMessageId(String vid){
        // The Single is lazy: the query runs only when a caller subscribes, on the scheduler the
        // caller picks.
        return Dao().getMaxMessageId(vid);
    }

}
