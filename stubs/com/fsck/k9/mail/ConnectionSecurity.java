/*
 * Stand-in for com.fsck.k9.mail.ConnectionSecurity of the K-9 mail library (not served): how a
 * server connection is encrypted.
 */
package com.fsck.k9.mail;

public enum ConnectionSecurity {
    NONE,
    STARTTLS_REQUIRED,
    SSL_TLS_REQUIRED
}
