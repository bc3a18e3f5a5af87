/*
 * Stand-in for com.fsck.k9.mail.internet.MimeUtility of the K-9 mail library (not served on Maven
 * Central). Only getMimeTypeByExtension, answered by Jakarta Activation's default type table.
 */
package com.fsck.k9.mail.internet;

import jakarta.activation.MimetypesFileTypeMap;

public class MimeUtility {
    private static final MimetypesFileTypeMap TYPE_MAP = new MimetypesFileTypeMap();

    /**
     * "application/octet-stream" when the extension is unknown.
     */
    public static String getMimeTypeByExtension(String filename) {
        return TYPE_MAP.getContentType(filename.toLowerCase());
    }
}
