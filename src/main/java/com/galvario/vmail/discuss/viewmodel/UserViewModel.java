/*
 * Holds a UserRepository created in the constructor and exposes the member list LiveData through a
 * getter. The getter is package-private, so only classes in the viewmodel package can call it.
 */
package com.galvario.vmail.discuss.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galvario.vmail.discuss.db.repository.UserRepository;
import com.galvario.vmail.discuss.model.User;

import java.util.List;

public class UserViewModel extends BaseViewModel {

    private UserRepository mRepository;
    private LiveData<List<User>> mAllMembers;

    public UserViewModel(@NonNull Application application) {
        super(application);
        mRepository = new UserRepository();
    }

    /**
     * Returns the mAllMembers field as it stands; this class never assigns that field.
     */
    LiveData<List<User>> getAllMembers() {
        return mAllMembers;
    }
}
