/*
 * Stand-in for com.fsck.k9.mail.Folder of the K-9 mail library (not served on Maven Central): a
 * folder on the mail server. The protocol work is done by Jakarta Mail; this wraps its folder.
 */
package com.fsck.k9.mail;

public class Folder {
    private final jakarta.mail.Folder folder;

    public Folder(jakarta.mail.Folder folder) {
        this.folder = folder;
    }

    /**
     * The folder's full name on the server.
     */
    public String getName() {
        return folder.getFullName();
    }
}
