/*
 * Part of the stand-in for the K-9 mail library (not served): writes and reads the server URIs
 * that K-9 keeps for an account, e.g. smtp+tls+://user:password:PLAIN@host:587 (user and password
 * URL-encoded; "+ssl+" for SSL/TLS, "+tls+" for STARTTLS, none for no encryption).
 */
package com.fsck.k9.mail;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class ServerUri {

    private ServerUri() {
    }

    public static String create(String scheme, ServerSettings server) {
        String suffix;
        switch (server.connectionSecurity) {
            case SSL_TLS_REQUIRED:
                suffix = "+ssl+";
                break;
            case STARTTLS_REQUIRED:
                suffix = "+tls+";
                break;
            default:
                suffix = "";
                break;
        }
        String userInfo = encode(server.username) + ":" + encode(server.password) + ":" + server.authenticationType.name();
        return scheme + suffix + "://" + userInfo + "@" + server.host + ":" + server.port;
    }

    public static ServerSettings decode(ServerSettings.Type type, String uri) {
        URI parsed = URI.create(uri);
        String scheme = parsed.getScheme();
        ConnectionSecurity security = scheme.endsWith("+ssl+") ? ConnectionSecurity.SSL_TLS_REQUIRED
                : scheme.endsWith("+tls+") ? ConnectionSecurity.STARTTLS_REQUIRED : ConnectionSecurity.NONE;
        String[] userInfo = parsed.getRawUserInfo().split(":");
        return new ServerSettings(type, parsed.getHost(), parsed.getPort(), security, AuthType.valueOf(userInfo[2]),
                URLDecoder.decode(userInfo[0], StandardCharsets.UTF_8), URLDecoder.decode(userInfo[1], StandardCharsets.UTF_8), null);
    }

    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}
