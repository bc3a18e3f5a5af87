/*
 * Stand-in for com.fsck.k9.mail.AuthenticationFailedException of the K-9 mail library (not served
 * on Maven Central): the server refused the login.
 */
package com.fsck.k9.mail;

public class AuthenticationFailedException extends MessagingException {
    public AuthenticationFailedException(String message) {
        super(message);
    }
}
