/*
 * Stand-in for com.fsck.k9.mail.Message of the K-9 mail library (not served): a mail message.
 * Only the members the project calls.
 */
package com.fsck.k9.mail;

public abstract class Message implements Part {

    public enum RecipientType {
        TO,
        CC,
        BCC
    }
}
