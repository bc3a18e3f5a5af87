package net.cynefen.ares.framework.mail;

/**
 * What framework code may ask of the mail module without depending on it. The mail module
 * registers its manager with setInstance.
 */
public class BaseMailManager {
    private static BaseMailManager sInstance;

    public interface GetSendFailMailCountCallback {
        void onGetSendFailMailCount(int count);
    }

    public static synchronized void setInstance(BaseMailManager instance) {
        sInstance = instance;
    }

    public static synchronized BaseMailManager getInstance() {
        return sInstance;
    }

    /**
     * Without a mail module there are no unsent mails.
     */
    public void getSendFailMailCount(String email, GetSendFailMailCountCallback callback) {
        callback.onGetSendFailMailCount(0);
    }

    public void switchToOutbox() {
    }
}
