/*
 * An AndroidViewModel base whose execute hands a Runnable to the shared ExecutorManager instance
 * to run.
 */
package com.galvario.vmail.discuss.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.galvario.vmail.discuss.db.base.ExecutorManager;

public class BaseViewModel extends AndroidViewModel {
    public BaseViewModel(Application application){
        super(application);
    }

    protected void execute(Runnable runnable){
        ExecutorManager.Instance().runTask(runnable);
    }

}
