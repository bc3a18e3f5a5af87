/*
 * Stand-in for the product's cloud disk API (not available), served by the product server
 * stand-in (ApiStandIn) under /disk/, at the addresses of net.cynefen.ecloud.http.HttpUrls:
 * POST /disk/token (signed in as the API is) and POST /disk/auth (the user's username and
 * password; 401 otherwise) give a disk token; every other call takes it as
 * "oauth oauth_token=..." and answers from the user's files in StandInData (id 0 is the top
 * folder). A missing or unknown token gets 407, a file of another user or none 404.
 */
package net.cynefen.stubs.server;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;

public class DiskStandIn {

    private static final int PAGE_SIZE = 20;

    static void register(HttpServer server, StandInData data, ApiStandIn api) {
        server.createContext("/disk/", exchange -> {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String[] path = exchange.getRequestURI().getPath().substring("/disk/".length()).split("/");
            Map<String, String> params = StandInServer.params(exchange);
            synchronized (data) {
                if ("token".equals(path[0])) {
                    StandInData.Token token = api.checkToken(exchange, authorization);
                    if (token == null) {
                        expired(exchange);
                    } else {
                        send(exchange, JSONObject.of("access_token", data.diskToken(token.user), "root", 0));
                    }
                    return;
                }
                if ("auth".equals(path[0])) {
                    StandInData.User user = data.user(params.get("username"));
                    if (user == null || !user.password.equals(params.get("password"))) {
                        StandInServer.send(exchange, 401, "application/json", "{\"error\":\"invalid_grant\"}");
                    } else {
                        send(exchange, JSONObject.of("access_token", data.diskToken(user), "root", 0));
                    }
                    return;
                }
                StandInData.User user = authorization != null && authorization.startsWith("oauth oauth_token=\"")
                        ? data.diskTokens.get(authorization.substring(19, authorization.length() - 1)) : null;
                if (user == null) {
                    expired(exchange);
                    return;
                }
                int id = path.length > 1 ? Integer.parseInt(path[1]) : 0;
                StandInData.DiskFile file = file(data, user, id);
                if ((id != 0 || "share".equals(path[0])) && file == null) {
                    StandInServer.send(exchange, 404, "application/json", "{\"error\":\"no such file\"}");
                    return;
                }
                answer(exchange, data, user, exchange.getRequestMethod() + " " + path[0], id, file, params, api.url());
            }
        });
    }

    private static void answer(HttpExchange exchange, StandInData data, StandInData.User user, String call, int id,
                               StandInData.DiskFile file, Map<String, String> params, String url) throws IOException {
        switch (call) {
            case "GET list": {
                int page = params.get("page") == null ? 1 : Integer.parseInt(params.get("page"));
                JSONArray all = children(data, user, id, false);
                JSONArray items = new JSONArray();
                for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
                    items.add(all.get(i));
                }
                send(exchange, JSONObject.of("data", items, "page", page, "total", all.size()));
                return;
            }
            case "GET file":
                if ("upload".equals(params.get("type"))) {
                    send(exchange, JSONObject.of("url", url + "/disk/upload/" + id));
                } else if ("path".equals(params.get("filter"))) {
                    JSONArray ancestors = new JSONArray();
                    for (StandInData.DiskFile at = file; at != null; at = file(data, user, at.parentId)) {
                        ancestors.add(0, json(at));
                    }
                    send(exchange, JSONObject.of("data", ancestors));
                } else if ("folder".equals(params.get("filter"))) {
                    send(exchange, JSONObject.of("data", children(data, user, id, true)));
                } else {
                    send(exchange, JSONObject.of("data", file == null ? null : json(file)));
                }
                return;
            case "GET name": {
                boolean taken = false;
                for (Object child : children(data, user, id, false)) {
                    taken |= ((JSONObject) child).getString("name").equals(params.get("fname"));
                }
                send(exchange, JSONObject.of("exists", taken));
                return;
            }
            case "GET search": {
                JSONArray found = new JSONArray();
                for (StandInData.DiskFile each : data.diskFiles) {
                    if (each.owner == user && each.name.contains(String.valueOf(params.get("keyword")))) {
                        found.add(json(each));
                    }
                }
                send(exchange, JSONObject.of("data", found));
                return;
            }
            case "POST file": {
                boolean folder = "folder".equals(params.get("type"));
                long size = folder || params.get("size") == null ? 0 : Long.parseLong(params.get("size"));
                send(exchange, JSONObject.of("data", json(data.addDiskFile(user, id, params.get("name"), folder, size))));
                return;
            }
            case "POST share": {
                JSONObject share = JSONObject.of("url", url + "/disk/shared/" + id + "-" + (file.shares.size() + 1),
                        "expiration_time", params.get("expiration_time"), "is_cdn", params.get("is_cdn"));
                if ("1".equals(params.get("has_password"))) {
                    share.put("password", data.diskToken(user).substring(0, 4));
                }
                file.shares.add(share);
                send(exchange, JSONObject.of("data", share));
                return;
            }
            case "GET share":
                send(exchange, JSONObject.of("data", file.shares.isEmpty() ? null : file.shares.get(file.shares.size() - 1)));
                return;
            case "GET download":
                send(exchange, JSONObject.of("url", url + "/disk/content/" + id));
                return;
            default:
                StandInServer.send(exchange, 404, "application/json", "{\"error\":\"unknown call\"}");
        }
    }

    private static StandInData.DiskFile file(StandInData data, StandInData.User user, int id) {
        for (StandInData.DiskFile file : data.diskFiles) {
            if (file.id == id && file.owner == user) {
                return file;
            }
        }
        return null;
    }

    private static JSONArray children(StandInData data, StandInData.User user, int parentId, boolean foldersOnly) {
        JSONArray children = new JSONArray();
        for (StandInData.DiskFile file : data.diskFiles) {
            if (file.owner == user && file.parentId == parentId && (file.folder || !foldersOnly)) {
                children.add(json(file));
            }
        }
        return children;
    }

    private static JSONObject json(StandInData.DiskFile file) {
        return JSONObject.of("id", file.id, "name", file.name, "type", file.folder ? "folder" : "file", "size", file.size,
                "parent_id", file.parentId);
    }

    private static void send(HttpExchange exchange, JSONObject answer) throws IOException {
        StandInServer.send(exchange, 200, "application/json", answer.toJSONString());
    }

    private static void expired(HttpExchange exchange) throws IOException {
        StandInServer.send(exchange, 407, "application/json", "{\"error\":\"Client Access Token Expired\"}");
    }
}
