/*
 * Stand-in for com.fsck.k9.mail.internet.MimeMultipart of the K-9 mail library (not served): a
 * multipart body (subtype "mixed" unless set) with its boundary and parts.
 */
package com.fsck.k9.mail.internet;

import com.fsck.k9.mail.Body;
import com.fsck.k9.mail.BodyPart;

import java.util.ArrayList;
import java.util.List;

public class MimeMultipart implements Body {
    private final String boundary;
    private String subType = "mixed";
    private final List<BodyPart> parts = new ArrayList<>();

    public MimeMultipart(String boundary) {
        this.boundary = boundary;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void addBodyPart(BodyPart part) {
        parts.add(part);
    }

    public String getBoundary() {
        return boundary;
    }

    public String getSubType() {
        return subType;
    }

    public List<BodyPart> getBodyParts() {
        return parts;
    }
}
