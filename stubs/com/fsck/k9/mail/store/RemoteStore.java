/*
 * Stand-in for com.fsck.k9.mail.store.RemoteStore of the K-9 mail library (not served): only the
 * store URI it builds from server settings (imap[+ssl+|+tls+]://user:password:AUTH@host:port).
 */
package com.fsck.k9.mail.store;

import com.fsck.k9.mail.ServerSettings;
import com.fsck.k9.mail.ServerUri;

public abstract class RemoteStore {

    public static String createStoreUri(ServerSettings server) {
        return ServerUri.create("imap", server);
    }
}
