/*
 * Receives progress reports while one meeting mail is sent, writes each one to the log, and holds
 * a cancel flag that the sender can poll.
 */
package net.cynefen.caldav.helpers;

import android.content.Context;

import com.fsck.k9.mail.ProgressCallback;
import com.tencent.mars.xlog.Log;

/**
 * Progress of sending one meeting mail: logs it and keeps the cancel flag.
 */
public class SendCalMailCallback implements ProgressCallback {
    private final Context context;
    /**
     * Volatile, so a cancel set from one thread is seen by the thread doing the sending.
     */
    private volatile boolean canceled;

    public SendCalMailCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onProgress(int progress) {
        Log.d("SendCalMailCallback", "sending meeting mail: " + progress + "%");
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
