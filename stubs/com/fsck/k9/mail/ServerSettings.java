/*
 * Stand-in for com.fsck.k9.mail.ServerSettings of the K-9 mail library (not served): the settings
 * of one incoming or outgoing server.
 */
package com.fsck.k9.mail;

public class ServerSettings {

    /**
     * K-9's own Type enum also has POP3 and WebDAV, which this stub leaves out.
     */
    public enum Type {
        IMAP,
        SMTP
    }

    public final Type type;
    public final String host;
    public final int port;
    public final ConnectionSecurity connectionSecurity;
    public final AuthType authenticationType;
    public final String username;
    public final String password;
    public final String clientCertificateAlias;

    public ServerSettings(Type type, String host, int port, ConnectionSecurity connectionSecurity,
            AuthType authenticationType, String username, String password, String clientCertificateAlias) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.connectionSecurity = connectionSecurity;
        this.authenticationType = authenticationType;
        this.username = username;
        this.password = password;
        this.clientCertificateAlias = clientCertificateAlias;
    }
}
