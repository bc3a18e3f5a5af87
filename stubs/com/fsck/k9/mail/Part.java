/*
 * Stand-in for com.fsck.k9.mail.Part of the K-9 mail library (not served): something that carries
 * a body (a message or a body part).
 */
package com.fsck.k9.mail;

public interface Part {
    void setBody(Body body);

    Body getBody();
}
