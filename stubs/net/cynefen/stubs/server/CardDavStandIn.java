/*
 * Stand-in for the product's CardDAV address book server (not available), served by the product
 * server stand-in (ApiStandIn): WebDAV PROPFIND (depth 1) and GET over the users' address books in
 * StandInData. /.well-known/carddav lists the user's principal, the principal lists the address
 * book home, the home lists the books and a book lists its vCards. Basic authentication with the
 * user's e-mail and password (or a live sign-in token, alone or in the JWT an MFA account gives
 * as its password); a wrong one gets 401, a domain without
 * CardDAV or another user's books 403.
 */
package net.cynefen.stubs.server;

import com.alibaba.fastjson2.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class CardDavStandIn {

    static void register(HttpServer server, StandInData data) {
        server.createContext("/.well-known/carddav", exchange -> handle(exchange, data));
        server.createContext("/carddav/", exchange -> handle(exchange, data));
    }

    private static void handle(HttpExchange exchange, StandInData data) throws IOException {
        StandInData.User user = user(exchange, data);
        if (user == null) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"carddav\"");
            StandInServer.send(exchange, 401, "text/plain", "Unauthorized");
            return;
        }
        String home = "/carddav/addressbooks/" + user.email + "/";
        String path = exchange.getRequestURI().getPath();
        if (!data.domain(user.domain()).hasCarddav
                || path.startsWith("/carddav/") && !path.startsWith(home) && !path.equals("/carddav/principals/" + user.email + "/")) {
            StandInServer.send(exchange, 403, "text/plain", "Forbidden");
            return;
        }
        List<String[]> entries = new ArrayList<>();
        String[] parts = path.startsWith(home) ? path.substring(home.length()).split("/") : new String[0];
        Map<String, String> book = parts.length > 0 && !parts[0].isEmpty() ? user.addressBooks.get(parts[0]) : null;
        if (path.startsWith("/.well-known/carddav")) {
            entries.add(new String[]{"/.well-known/carddav/", null});
            entries.add(new String[]{"/carddav/principals/" + user.email + "/", null});
        } else if (path.startsWith("/carddav/principals/")) {
            entries.add(new String[]{path, null});
            entries.add(new String[]{home, null});
        } else if (path.equals(home)) {
            entries.add(new String[]{home, null});
            for (String name : user.addressBooks.keySet()) {
                entries.add(new String[]{home + name + "/", null});
            }
        } else if (book != null && parts.length == 1) {
            entries.add(new String[]{home + parts[0] + "/", null});
            for (String file : book.keySet()) {
                entries.add(new String[]{home + parts[0] + "/" + file, "text/vcard"});
            }
        } else if (book != null && parts.length == 2 && book.containsKey(parts[1]) && "GET".equals(exchange.getRequestMethod())) {
            StandInServer.send(exchange, 200, "text/vcard", book.get(parts[1]));
            return;
        } else {
            StandInServer.send(exchange, 404, "text/plain", "Not Found");
            return;
        }
        if (!"PROPFIND".equals(exchange.getRequestMethod())) {
            StandInServer.send(exchange, 405, "text/plain", "Method Not Allowed");
            return;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><d:multistatus xmlns:d=\"DAV:\">");
        for (String[] entry : entries) {
            xml.append("<d:response><d:href>").append(entry[0].replace("@", "%40")).append("</d:href><d:propstat><d:prop>")
                    .append(entry[1] == null ? "<d:resourcetype><d:collection/></d:resourcetype>"
                            : "<d:resourcetype/><d:getcontenttype>" + entry[1] + "</d:getcontenttype>")
                    .append("</d:prop><d:status>HTTP/1.1 200 OK</d:status></d:propstat></d:response>");
        }
        exchange.getRequestBody().readAllBytes();
        StandInServer.send(exchange, 207, "application/xml", xml.append("</d:multistatus>").toString());
    }

    static StandInData.User user(HttpExchange exchange, StandInData data) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8)
                .split(":", 2);
        StandInData.User user = data.user(credentials[0]);
        if (user == null || credentials.length < 2) {
            return null;
        }
        StandInData.Token token = data.token(credentials[1]);
        if (token == null) {
            token = passwordToken(data, credentials[1]);
        }
        return user.password.equals(credentials[1]) || token != null && token.user == user ? user : null;
    }

    /**
     * The live token in an MFA account's password (Account's JWT: header.payload, its HMAC with
     * the token's device key, the device id), or null.
     */
    private static StandInData.Token passwordToken(StandInData data, String password) {
        String[] parts = password.split("\\.");
        if (parts.length != 4) {
            return null;
        }
        try {
            String payload = new String(Base64.getDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            StandInData.Token token = data.token(JSON.parseObject(payload).getString("access_token"));
            return token != null && ApiStandIn.hmacHex(parts[0] + "." + parts[1], token.deviceKey).equals(parts[2]) ? token : null;
        } catch (Exception e) {
            return null;
        }
    }
}
