/*
 * Stand-in for com.fsck.k9.mail.BodyPart of the K-9 mail library (not served): a part of a
 * multipart body.
 */
package com.fsck.k9.mail;

public abstract class BodyPart implements Part {
}
