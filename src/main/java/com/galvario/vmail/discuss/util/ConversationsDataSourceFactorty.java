/*
 * Builds a new ConversationsDataSource each time paging asks for one and posts it to a private
 * LiveData. This class offers no getter for that LiveData.
 */
package com.galvario.vmail.discuss.util;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import com.galvario.vmail.discuss.model.Dialog;

public class ConversationsDataSourceFactorty extends DataSource.Factory<Integer , Dialog > {

    private MutableLiveData<ConversationsDataSource> mSourceLiveData =new MutableLiveData<>();
    @NonNull
    @Override
    public DataSource<Integer, Dialog> create() {
        ConversationsDataSource dataSource = new ConversationsDataSource();
        // postValue can be called from any thread, unlike setValue, which must run on the main
        // thread.
        mSourceLiveData.postValue(dataSource);
        return dataSource;
    }
}
