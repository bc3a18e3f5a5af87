/*
 * Stand-in for com.fsck.k9.mail.MessagingException of the K-9 mail library (not served on Maven
 * Central): a mail protocol failure that may be marked permanent. Only the members the project
 * calls.
 */
package com.fsck.k9.mail;

public class MessagingException extends Exception {
    private boolean permanentFailure;

    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }

    public MessagingException(String message, boolean permanentFailure) {
        super(message);
        this.permanentFailure = permanentFailure;
    }

    public boolean isPermanentFailure() {
        return permanentFailure;
    }
}
