/*
 * Stand-in for com.fsck.k9.mail.Body of the K-9 mail library (not served): the content of a part.
 * Only what the stand-in's parts need.
 */
package com.fsck.k9.mail;

public interface Body {
}
