/*
 * Keeps the conversation table current for callers, subscribing each DAO write through
 * addDisposable and logging when it completes. saveOrUpdate reads the stored row first and picks
 * an update or an insert from the result. The paging factory and the unread LiveData are handed
 * straight to observers.
 */
package com.galvario.vmail.discuss.db.repository;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;

import com.galvario.vmail.discuss.db.dao.DialogDao;
import com.galvario.vmail.discuss.model.Dialog;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.disposables.Disposable;

public class DialogRepository extends BaseRepository {
    private static final String TAG = "DialogRepository";

    /**
     * Looks up the DAO from the shared local data source on each call instead of keeping it in a
     * field.
     */
    private DialogDao Dao() {
        return localDataSource.dialogDao();
    }

    /**
     * The Maybe calls onSuccess when a row with the dialog's vid exists and onComplete when none
     * does, so only one of those two branches writes; onError writes nothing.
     */
    public void saveOrUpdate(final Dialog dialog) {
        addDisposable(
                Dao().getConversation(dialog.getVid()),
                new MaybeObserver<Dialog>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.d(TAG, "onSubscribe: -----------------------");

                    }

                    @Override
                    public void onSuccess(Dialog record) {
                        if (record != null)
                            Log.d(TAG, "onSuccess: -----------------------有缓存");
                        else
                            Log.d(TAG, "onSuccess: -----------------------没有缓存");

                        // The stored total and modify time replace the incoming values, so
                        // re-saving keeps the message count and the list position; fields not
                        // copied here come from the argument.
                        dialog.setTotal(record.getTotal());
                        dialog.setModify(record.getModify());
                        Completable completable = Dao().modify(dialog);
                        addDisposable(completable, () -> Log.d(TAG, "onSuccess: 会话更新成功"));
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: ---------------------------");

                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "onComplete: ---------------------------");
                        // A new conversation is stamped with the current time, so it sorts first
                        // in getAllDialog, which orders by modify descending.
                        dialog.setModify(System.currentTimeMillis());
                        Completable completable = Dao().create(dialog);
                        addDisposable(completable, () -> Log.d(TAG, "onComplete: 会话保存成功"));
                    }

                });
    }

    public void updateUnreadAndTotal(String vid) {
        addDisposable(Dao().updateUnreadAndTotal(vid), () -> Log.d(TAG, "updateUnreadAndTotal: 微邮件未读和总数更新成功"));
    }

    public void updateTotal(String vid) {
        addDisposable(Dao().updateTotal(vid), () -> Log.d(TAG, "updateTotal: 微邮件总数更新成功"));
    }

    public void clearUnread(String vid) {
        addDisposable(Dao().clearUnread(vid), () -> Log.d(TAG, "clearUnread: 微邮件未读更新成功"));
    }

    public DataSource.Factory<Integer, Dialog> getAll() {
        return Dao().getAllDialog();
    }

    public LiveData<Integer> getAlUnread() {
        return Dao().getAlUnread();
    }
}
