package net.cynefen.ares.mail.core;

/**
 * Like MailActionCallback, with intermediate results (onRefresh) and progress (onUpdate) before
 * the final onSuccess or onFailure.
 */
public interface MailUpdateCallback<T> {
    void onUpdate(int time);

    void onRefresh(T result);

    void onSuccess(T result);

    void onFailure(String error, String message);
}
