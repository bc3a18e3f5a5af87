/*
 * Stand-in for com.fsck.k9.mail.AuthType of the K-9 mail library (not served): the login method of
 * a server. Only the values the project uses.
 */
package com.fsck.k9.mail;

public enum AuthType {
    PLAIN
}
