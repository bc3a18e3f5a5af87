/*
 * Stand-in for com.fsck.k9.mail.internet.TextBody of the K-9 mail library (not served): a text
 * body, sent as UTF-8.
 */
package com.fsck.k9.mail.internet;

import com.fsck.k9.mail.Body;

public class TextBody implements Body {
    private final String text;

    public TextBody(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
