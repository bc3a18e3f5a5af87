/*
 * Conversation data access built on the dialog DAO from the inherited local data source. Writes
 * are started as Rx Completables and handed to addDisposable, with a log line as the success
 * action. Reads are returned as paging and LiveData sources for callers to observe. saveOrUpdate
 * makes its write only after an asynchronous lookup, so the write happens later, not when the
 * method returns.
 */
package com.galvario.vmail.discuss.repository;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;

import com.galvario.vmail.discuss.dao.DialogDao;
import com.galvario.vmail.discuss.model.Dialog;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.disposables.Disposable;

public class DialogRepository extends BaseRepository{

    private static final String TAG = DialogRepository.class.getSimpleName();

    /*
     *  数据源
     *
     * */
    private DialogDao Dao() {
        // The DAO is fetched again from localDataSource on every call and not cached in a field.
        return localDataSource.dialogDao();
    }

    /***
     *      保存 或 更新 会话
     * 若 已有会话 , 保存 总数 和 修改时间
     *
     * @param dialog    微邮件会话
     */
    public void saveOrUpdate(Dialog dialog) {

        // getConversation yields at most one stored dialog for this vid. onSuccess handles an
        // existing row, onComplete handles a missing row, and onError only logs, in which case
        // nothing is written.
        addDisposable(Dao().getConversation(dialog.getVid()), new MaybeObserver<Dialog>() {
            @Override
            public void onSubscribe(Disposable d) {
                Log.d(TAG, "onSubscribe: -----------------------");
            }

            @Override
            public void onSuccess(Dialog record) {

                if (null != record) {
                    Log.d(TAG, "onSuccess: -----------------------有缓存");
                } else {
                    Log.d(TAG, "onSuccess: -----------------------没有缓存");
                }

                // On update the stored total and modify time are copied over the incoming values,
                // so saving an existing conversation never changes those two fields. Every other
                // field comes from the argument.
                dialog.setTotal(record.getTotal());
                dialog.setModify(record.getModify());
                final Completable completable = Dao().modify(dialog);
                addDisposable(completable, () -> Log.d(TAG, "onSuccess: 会话更新成功"));
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "onError: ---------------------------");
            }

            @Override
            public void onComplete() {
                Log.d(TAG, "onComplete: ---------------------------");

                // A new conversation takes the current wall-clock time in milliseconds as its
                // modify time before it is created.
                dialog.setModify(System.currentTimeMillis());
                final Completable completable = Dao().create(dialog);
                addDisposable(completable, () -> Log.d(TAG, "onComplete: 会话保存成功"));
            }
        });
    }


    /*
     * 更新 邮件 未读  和 总数
     * @param id  邮件ID
     * */
    public void updateUnreadAndTotal(String id) {
        // The DAO decides how the unread count and total change. This method only starts the write
        // and logs on success.
        addDisposable(Dao().updateUnreadAndTotal(id), () -> Log.d(TAG, "updateUnreadAndTotal: 微邮件未读和总数更新成功"));
    }
    /*
     * 更新 邮件 总数
     * @param id  邮件ID
     * */
    public void updateTotal(String id) {
        addDisposable(Dao().updateTotal(id), () -> Log.d(TAG, "updateTotal: 微邮件总数更新成功"));
    }
    /*
     * 清空 邮件 未读
     * @param id  邮件ID
     * */
    public void clearUnread(String id) {
        addDisposable(Dao().clearUnread(id), () -> Log.d(TAG, "clearUnread: 微邮件未读更新成功"));
    }

    /*
    加载全部会话
    * */
    public DataSource.Factory<Integer, Dialog> getAll() {
        // Returns a paging DataSource.Factory rather than a list, so a paged list can load
        // conversations in pages as the user scrolls.
        return Dao().getAllDialog();
    }
    /*
     * 邮件 未读 监听器
     * @return Integer
     * */
    public LiveData<Integer> getAlUnread(){
        // The LiveData comes straight from the DAO, so observers get a new unread count after each
        // relevant database change.
        return Dao().getAlUnread();
    }
}
