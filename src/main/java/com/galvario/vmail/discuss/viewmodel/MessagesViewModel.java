/*
 * A thin wrapper over MessagesRepository. Each method forwards a vid or vmId and returns the
 * repository's RxJava Flowable, Single or plain value unchanged. It is created through
 * DCViewModelFactory, which supplies the vid.
 */
package com.galvario.vmail.discuss.viewmodel;

import android.app.Application;

import com.galvario.vmail.discuss.db.repository.MessagesRepository;
import com.galvario.vmail.discuss.model.Messages;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

public class MessagesViewModel extends BaseViewModel {

    private MessagesRepository mRepository;

    public MessagesViewModel(Application application, String vid) {
        super(application);
        mRepository = new MessagesRepository();
    }

    public Flowable<List<Messages>> flowableMessages(String vid) {
        return mRepository.flowableMessages(vid);
    }

    public Single<List<Messages>> singleMessages(String vid) {
        return mRepository.singleMessages(vid);
    }

    public void deleteMessageWithVid(String vid) {
        mRepository.deleteMessages(vid);
    }

    /**
     * Unlike getMaxMessageId, this returns a plain long rather than a Single, so the caller waits
     * for the repository's answer on its own thread.
     */
    public long maxVmid(final String vid) {
        return mRepository.getMaxVmid( vid);
    }

    public Single<Long> getMaxMessageId(String vmId) {
        return mRepository.getMaxMessageId(vmId);
    }
}
