/*
 * Stand-in for the product's CalDAV server (not available): WebDAV PROPFIND (Depth 1), GET, PUT and
 * DELETE over its own stored iCalendar resources, one calendar per user of the data, with HTTP
 * Basic login checked as CardDavStandIn checks it (password or live sign-in token; 401 without
 * them, 403 for another user's calendar, 404 for a missing resource, 415 for a PUT that is not
 * text/calendar iCalendar data). Discovery from
 * /.well-known/caldav lists /calendars/, which lists the signed-in user's home
 * /calendars/<email>/, which lists the user's calendar /calendars/<email>/default/. The product
 * server stand-in (ApiStandIn) serves it at its own address; it can also run on its own.
 */
package net.cynefen.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CalDavStandIn extends StandInServer {

    /**
     * The stored resources by path, e.g. /calendars/me@example.com/default/abc.
     */
    private static final Map<StandInData, Map<String, String>> STORES = new java.util.WeakHashMap<>();

    public CalDavStandIn(StandInData data) {
        super(data);
    }

    @Override
    protected void register(HttpServer server) {
        register(server, data);
    }

    static void register(HttpServer server, StandInData data) {
        server.createContext("/.well-known/caldav", exchange -> handle(exchange, data));
        server.createContext("/calendars/", exchange -> handle(exchange, data));
    }

    /**
     * The calendar collection of a user, e.g. /calendars/me@example.com/default/.
     */
    public static String calendarPath(String email) {
        return "/calendars/" + email + "/default/";
    }

    /**
     * The stored resources of this data, by path.
     */
    public static Map<String, String> store(StandInData data) {
        synchronized (STORES) {
            Map<String, String> store = STORES.get(data);
            if (store == null) {
                store = new TreeMap<>();
                STORES.put(data, store);
            }
            return store;
        }
    }

    private static void handle(HttpExchange exchange, StandInData data) throws IOException {
        try {
            StandInData.User user = CardDavStandIn.user(exchange, data);
            if (user == null) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"caldav\"");
                send(exchange, 401, "text/plain", "login required");
                return;
            }
            String path = exchange.getRequestURI().getPath();
            String home = "/calendars/" + user.email + "/";
            if (path.startsWith("/calendars/") && path.length() > "/calendars/".length() && !path.startsWith(home)) {
                send(exchange, 403, "text/plain", "not your calendar");
                return;
            }
            Map<String, String> store = store(data);
            String calendar = calendarPath(user.email);
            String method = exchange.getRequestMethod();
            if ("PROPFIND".equals(method)) {
                exchange.getRequestBody().readAllBytes();
                List<String[]> entries = new ArrayList<>();
                if (path.startsWith("/.well-known/caldav")) {
                    entries.add(new String[]{"/.well-known/caldav/", null});
                    entries.add(new String[]{"/calendars/", null});
                } else if (path.equals("/calendars/")) {
                    entries.add(new String[]{path, null});
                    entries.add(new String[]{home, null});
                } else if (path.equals(home)) {
                    entries.add(new String[]{path, null});
                    entries.add(new String[]{calendar, "calendar"});
                } else if (path.equals(calendar)) {
                    entries.add(new String[]{path, "calendar"});
                    synchronized (store) {
                        for (String resource : store.keySet()) {
                            if (resource.startsWith(calendar)) {
                                entries.add(new String[]{resource, "text/calendar"});
                            }
                        }
                    }
                } else {
                    send(exchange, 404, "text/plain", "no such collection");
                    return;
                }
                send(exchange, 207, "application/xml", multistatus(entries));
            } else if (path.startsWith(calendar) && path.length() > calendar.length()) {
                if ("GET".equals(method)) {
                    String ics;
                    synchronized (store) {
                        ics = store.get(path);
                    }
                    if (ics == null) {
                        send(exchange, 404, "text/plain", "no such event");
                    } else {
                        send(exchange, 200, "text/calendar", ics);
                    }
                } else if ("PUT".equals(method)) {
                    String ics = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    String type = exchange.getRequestHeaders().getFirst("Content-Type");
                    if (!ics.contains("BEGIN:VCALENDAR") || type == null || !type.startsWith("text/calendar")) {
                        send(exchange, 415, "text/plain", "not iCalendar data");
                        return;
                    }
                    boolean created;
                    synchronized (store) {
                        created = store.put(path, ics) == null;
                    }
                    send(exchange, created ? 201 : 204, "text/plain", "");
                } else if ("DELETE".equals(method)) {
                    boolean removed;
                    synchronized (store) {
                        removed = store.remove(path) != null;
                    }
                    send(exchange, removed ? 204 : 404, "text/plain", "");
                } else {
                    send(exchange, 405, "text/plain", "method not allowed");
                }
            } else {
                send(exchange, 405, "text/plain", "method not allowed");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /**
     * entries: href and null for a collection, "calendar" for a calendar collection, or a content
     * type for a resource.
     */
    private static String multistatus(List<String[]> entries) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<d:multistatus xmlns:d=\"DAV:\" xmlns:c=\"urn:ietf:params:xml:ns:caldav\">");
        for (String[] entry : entries) {
            xml.append("<d:response><d:href>").append(entry[0]).append("</d:href><d:propstat><d:prop>");
            if (entry[1] == null) {
                xml.append("<d:resourcetype><d:collection/></d:resourcetype>");
            } else if ("calendar".equals(entry[1])) {
                xml.append("<d:resourcetype><d:collection/><c:calendar/></d:resourcetype>");
            } else {
                xml.append("<d:resourcetype/><d:getcontenttype>").append(entry[1]).append("</d:getcontenttype>");
            }
            xml.append("</d:prop><d:status>HTTP/1.1 200 OK</d:status></d:propstat></d:response>");
        }
        return xml.append("</d:multistatus>").toString();
    }
}
