package net.cynefen.ares.mail.core;

/**
 * Result of a mail action: onSuccess with its value, or onFailure with a code ("400", "500", ...)
 * and a message.
 */
public interface MailActionCallback<T> {
    void onSuccess(T result);

    void onFailure(String error, String message);
}
