/*
 * Gives subclasses two ways to run work on the io scheduler. A Maybe goes straight to the caller's
 * observer. A Completable runs its Action on completion, and its error is logged.
 */
package com.galvario.vmail.discuss.db.repository;

import com.galvario.vmail.discuss.db.base.ILocalDataSource;
import com.galvario.vmail.discuss.db.base.LocalDataSource;
import com.tencent.mars.xlog.Log;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Runs the repositories' Room work off the main thread (Room refuses it there) and keeps the
 * subscriptions.
 */
public class BaseRepository {
    private static final String TAG = "BaseRepository";

    /**
     * Each repository takes whatever LocalDataSource.getInstance returns when it is constructed.
     */
    protected ILocalDataSource localDataSource = LocalDataSource.getInstance();
    protected final CompositeDisposable compositeDisposable = new CompositeDisposable();

    protected <T> void addDisposable(Maybe<T> maybe, MaybeObserver<T> observer) {
        maybe.subscribeOn(Schedulers.io()).subscribe(observer);
    }

    protected void addDisposable(Completable completable, Action action) {
        // The subscription is kept in compositeDisposable, and an error is logged with TAG rather
        // than thrown.
        compositeDisposable.add(completable.subscribeOn(Schedulers.io())
                .subscribe(action, throwable -> Log.e(TAG, throwable.toString())));
    }
}
