/*
 * Stand-in for com.fsck.k9.mail.NetworkType of the K-9 mail library (not served): the kind of
 * network a connection runs on.
 */
package com.fsck.k9.mail;

public enum NetworkType {
    WIFI,
    MOBILE,
    OTHER
}
