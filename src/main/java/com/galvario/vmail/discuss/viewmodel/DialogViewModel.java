/*
 * Exposes stored dialogs as a LiveData of PagedList, built once in the constructor from the
 * repository's data source factory. It also passes updates and the unread total straight through
 * to DialogRepository. Both the paged list and the unread LiveData are observed by the
 * conversation fragment.
 */
package com.galvario.vmail.discuss.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.galvario.vmail.discuss.db.repository.DialogRepository;
import com.galvario.vmail.discuss.model.Dialog;

public class DialogViewModel extends BaseViewModel {
    private DialogRepository mRepository;
    private LiveData<PagedList<Dialog>> mAllConversations;
    public DialogViewModel(Application application) {
        super(application);
        mRepository = new DialogRepository();
        // Pages hold 20 rows and the first load asks for 40. With placeholders off, the list size
        // equals the rows loaded so far: up to 40 on first emission, then 20 more per page while
        // scrolling.
        PagedList.Config config = new PagedList.Config
                .Builder()
                .setPageSize(20)
                .setEnablePlaceholders(false)
                .setInitialLoadSizeHint(20*2)
                .build();
        // Built once here, so every getAll call returns the same LiveData and all observers share
        // it.
        mAllConversations = new LivePagedListBuilder<Integer, Dialog>(mRepository.getAll(), config).build();

    }

    public void saveOrUpdate(Dialog dialog){
        mRepository.saveOrUpdate(dialog);
    }

    public void updateUnreadAndTotal(String vid){
        mRepository.updateUnreadAndTotal(vid);
    }

    public void updateTotal(String vid){
        mRepository.updateTotal(vid);
    }

    public void clearUnread(String vid){
        mRepository.clearUnread(vid);
    }

    public LiveData<PagedList<Dialog>> getAll(){
        return mAllConversations;
    }

    public LiveData<Integer> getAlUnread(){
        return mRepository.getAlUnread();
    }
}
