/*
 * Stand-in for the product's server (not available): its HTTP API /plugin/user/jsonapi/?q=...
 * with the headers BasicProtocol sends (user_info for the mail module's MailProtocol among them),
 * answered from StandInData, and the IAM sign-in pages
 * (IamStandIn), the push server (PushStandIn), the cloud disk (DiskStandIn), the cloud address
 * book (CardDavStandIn) and the calendar (CalDavStandIn; server_map's caldav is this server's
 * address, which the calendar code joins with absolute paths). Without a token only server_map
 * answers, with the IAM sign-in page; every other call needs a token the IAM stand-in issued,
 * either as BasicProtocol's signed JWT (X-App-Key and X-Device-ID headers, HS256 over
 * header.payload with the token's device key) or as "oauth oauth_token=...". A missing, unknown,
 * expired or wrongly signed token gets 407 "Client Access Token Expired". The chat server's
 * protocol under /vmail/io/message/ is DiscussStandIn's.
 */
package net.cynefen.stubs.server;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ApiStandIn extends StandInServer {

    private DiscussStandIn chat;

    public ApiStandIn(StandInData data) {
        super(data);
    }

    /**
     * How many sessions the chat server has opened.
     */
    public int chatSessions() {
        return chat.sessions();
    }

    /**
     * The push parameters the chat server holds for the user (set_push_params), or null.
     */
    public Object chatPushParams(String email) {
        return chat.pushParams(email);
    }

    @Override
    protected void register(HttpServer server) {
        IamStandIn.register(server, data, url());
        chat = DiscussStandIn.register(server, data, this);
        PushStandIn.register(server, data);
        DiskStandIn.register(server, data, this);
        CardDavStandIn.register(server, data);
        CalDavStandIn.register(server, data);
        server.createContext("/plugin/user/jsonapi/", exchange -> {
            Map<String, String> params = params(exchange);
            String q = params.get("q");
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if ("server_map".equals(q) && authorization == null) {
                JSONObject map = new JSONObject();
                map.put("mfalogin", JSONArray.of(data.mfaLogin != null ? data.mfaLogin : url() + "/client/iam/login"));
                send(exchange, 200, "application/json", JSONObject.of("server_map", map).toJSONString());
                return;
            }
            StandInData.Token token = checkToken(exchange, authorization);
            if (token == null) {
                send(exchange, 407, "application/json", "{\"error\":\"Client Access Token Expired\"}");
                return;
            }
            JSONObject answer = answer(q, token.user, params);
            if (answer == null) {
                send(exchange, 404, "application/json", "{\"error\":\"unknown q\"}");
            } else {
                send(exchange, 200, "application/json", answer.toJSONString());
            }
        });
    }

    private JSONObject answer(String q, StandInData.User user, Map<String, String> params) {
        StandInData.Domain domain = data.domain(user.domain());
        switch (String.valueOf(q)) {
            case "server_map": {
                JSONObject map = new JSONObject();
                map.put("imap", server(domain.imapHost, domain.imapPort));
                map.put("smtp", server(domain.smtpHost, domain.smtpPort));
                map.put("caldav", url());
                map.put("push_api", url() + "/push/");
                map.put("mfalogin", JSONArray.of(url() + "/client/iam/login"));
                return JSONObject.of("server_map", map);
            }
            case "me": {
                JSONObject info = new JSONObject();
                info.put("real_name", user.realName);
                info.put("has_mailrecall", "0");
                info.put("has_carddav", flag(domain.hasCarddav));
                info.put("has_caldav", flag(domain.hasCaldav));
                info.put("has_clouddisk", flag(domain.hasClouddisk));
                info.put("real_acct_name", user.email.substring(0, user.email.indexOf('@')));
                info.put("real_domain_name", domain.name);
                return JSONObject.of("info", info);
            }
            case "ping":
                return JSONObject.of("result", "ok");
            case "mlist": {
                JSONArray lists = new JSONArray();
                for (Map.Entry<String, List<String>> list : domain.mailLists.entrySet()) {
                    lists.add(JSONObject.of("email", list.getKey(), "members", list.getValue().size()));
                }
                return JSONObject.of("data", lists, "total", lists.size());
            }
            case "group":
            case "search_group": {
                JSONArray groups = new JSONArray();
                for (StandInData.Group group : domain.groups) {
                    if ("group".equals(q) ? String.valueOf(group.pid).equals(params.get("pid")) : contains(group.name, params.get("keyword"))) {
                        groups.add(JSONObject.of("id", group.id, "pid", group.pid, "name", group.name));
                    }
                }
                return JSONObject.of("data", groups, "total", groups.size());
            }
            case "user":
            case "search_user": {
                String unit = null;
                for (StandInData.Group group : domain.groups) {
                    if (String.valueOf(group.id).equals(params.get("pid"))) {
                        unit = group.name;
                    }
                }
                JSONArray users = new JSONArray();
                for (StandInData.User other : data.users(params.getOrDefault("domain", domain.name))) {
                    if ("user".equals(q) ? other.orgUnit.equals(unit)
                            : contains(other.realName, params.get("keyword")) || contains(other.email, params.get("keyword"))) {
                        users.add(JSONObject.of("email", other.email, "real_name", other.realName));
                    }
                }
                return JSONObject.of("data", users, "total", users.size());
            }
            case "mlist_user": {
                JSONArray members = new JSONArray();
                for (String email : domain.mailLists.getOrDefault(params.get("group_id"), List.of())) {
                    StandInData.User member = data.user(email);
                    members.add(JSONObject.of("email", email, "real_name", member == null ? "" : member.realName));
                }
                return JSONObject.of("data", members, "total", members.size());
            }
            case "user_info": {
                StandInData.User other = data.user(String.valueOf(params.get("l")));
                if (other == null) {
                    return JSONObject.of("errno", "1", "error", "no such user");
                }
                JSONObject info = JSONObject.of("errno", "0", "real_name", other.realName, "tel_work", other.telWork);
                info.put("org_unit", other.orgUnit);
                info.put("org_name", other.domain());
                return info;
            }
            case "domain_list":
                return JSONObject.of("data", new JSONArray(data.domainNames()));
            default:
                return null;
        }
    }

    StandInData.Token checkToken(HttpExchange exchange, String authorization) {
        if (authorization == null) {
            return null;
        }
        if (authorization.startsWith("oauth oauth_token=\"")) {
            return data.token(authorization.substring(19, authorization.length() - 1));
        }
        String[] parts = authorization.split("\\.");
        if (parts.length != 3 || exchange.getRequestHeaders().getFirst("X-App-Key") == null
                || exchange.getRequestHeaders().getFirst("X-Device-ID") == null) {
            return null;
        }
        try {
            JSONObject payload = JSON.parseObject(new String(Base64.getDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            StandInData.Token token = data.token(payload.getString("access_token"));
            return token != null && hmacHex(parts[0] + "." + parts[1], token.deviceKey).equals(parts[2]) ? token : null;
        } catch (Exception e) {
            return null;
        }
    }

    static String hmacHex(String message, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static JSONObject server(String host, int port) {
        return JSONObject.of("host", host, "port", port, "ssl", 0);
    }

    private static boolean contains(String text, String keyword) {
        return text.toLowerCase().contains(String.valueOf(keyword).toLowerCase());
    }

    private static String flag(boolean on) {
        return on ? "1" : "0";
    }
}
