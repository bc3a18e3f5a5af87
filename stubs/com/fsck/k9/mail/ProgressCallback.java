/*
 * Stand-in for the project's com.fsck.k9.mail.ProgressCallback (its copy of the K-9 mail library
 * is not in the first commit): progress and cancel flag of a running transfer.
 */
package com.fsck.k9.mail;

public interface ProgressCallback {
    void onProgress(int progress);

    boolean isCanceled();

    void setCanceled(boolean canceled);
}
