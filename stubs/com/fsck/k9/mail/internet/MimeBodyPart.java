/*
 * Stand-in for com.fsck.k9.mail.internet.MimeBodyPart of the K-9 mail library (not served): a
 * body with its MIME type.
 */
package com.fsck.k9.mail.internet;

import com.fsck.k9.mail.Body;
import com.fsck.k9.mail.BodyPart;

public class MimeBodyPart extends BodyPart {
    private Body body;
    private final String mimeType;

    public MimeBodyPart(Body body, String mimeType) {
        this.body = body;
        this.mimeType = mimeType;
    }

    @Override
    public void setBody(Body body) {
        this.body = body;
    }

    @Override
    public Body getBody() {
        return body;
    }

    public String getMimeType() {
        return mimeType;
    }
}
