/*
 * Builds MessagesViewModel with the Application and a vid string, constructor arguments the
 * default factory cannot supply. Only MessagesViewModel is handled; a request for any other class
 * returns null.
 */
package com.galvario.vmail.discuss.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class DCViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final Application application;
    private final String vid;

    public DCViewModelFactory(@NonNull Application application,String vid){
        this.application = application;
        this.vid = vid;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if(modelClass == MessagesViewModel.class){
            // This unchecked cast holds because modelClass equals MessagesViewModel.class, so T is
            // MessagesViewModel.
            return (T)new MessagesViewModel(application,vid);
        }
        return null;
    }
}
