/*
 * Stand-in for com.fsck.k9.mail.Transport of the K-9 mail library (not served): sends messages
 * (the project's fork adds sendMessage with a ProgressCallback). The transport URI is
 * smtp[+ssl+|+tls+]://user:password:AUTH@host:port.
 */
package com.fsck.k9.mail;

public abstract class Transport {

    public static String createTransportUri(ServerSettings server) {
        return ServerUri.create("smtp", server);
    }

    public abstract void sendMessage(Message message, ProgressCallback callback) throws MessagingException;
}
