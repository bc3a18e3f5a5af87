/*
 * Stand-in for com.fsck.k9.mail.TransportProvider of the K-9 mail library (not served): gives the
 * transport for an account's transport URI. Only SMTP, done by Jakarta Mail (SmtpTransport).
 */
package com.fsck.k9.mail;

import android.content.Context;

import com.fsck.k9.mail.store.StoreConfig;
import com.fsck.k9.mail.transport.SmtpTransport;

public class TransportProvider {
    private static final TransportProvider INSTANCE = new TransportProvider();

    public static TransportProvider getInstance() {
        return INSTANCE;
    }

    public synchronized Transport getTransport(Context context, StoreConfig storeConfig) throws MessagingException {
        String uri = storeConfig.getTransportUri();
        if (uri.startsWith("smtp")) {
            return new SmtpTransport(ServerUri.decode(ServerSettings.Type.SMTP, uri));
        }
        throw new MessagingException("Transport URI '" + uri + "' not supported");
    }
}
