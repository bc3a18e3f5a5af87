package net.cynefen.ares.framework.mail;

/**
 * The main screen's send-progress bar, as the mail module drives it.
 */
public interface MainActivityAbilityForMail {
    void showSendMailProgress();

    void hideSendMailProgress();

    void setSendMailProgress(int progress);
}
