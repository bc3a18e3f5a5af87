package net.cynefen.ares.mail.core;

/**
 * Result of a long transfer, with progress in percent and a cancel flag the transfer polls.
 */
public interface MailProgressCallback<T> {
    void onSuccess(T result);

    void onFailure(String error, String message);

    void onProgress(int progress);

    boolean isCanceled();

    void setCanceled(boolean canceled);
}
