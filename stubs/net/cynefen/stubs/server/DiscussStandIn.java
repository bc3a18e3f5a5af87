/*
 * Stand-in for the product's micro-mail (chat) server (not available): the long-poll protocol
 * under /vmail/io/message/ that DiscussProtocol speaks. "?a=connect" opens a session (its sid),
 * "?a=sub&sid=" waits up to a second for the session's next event (562 for an unknown sid, 566
 * while nobody has signed in on it), "?a=pub&sid=" takes [{"U","F","A"}] calls: it answers each at
 * once with R (0 = done) and queues the result, with the call's U, for the session's sub. Signing
 * in ("auth") takes the user's password or a token the IAM stand-in issued; a message sent to a
 * conversation is queued for every signed-in session of its members. Answers come from
 * StandInData.
 */
package net.cynefen.stubs.server;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

class DiscussStandIn {

    private static final long POLL_MILLIS = 1000;

    private static class Session {
        volatile String email;
        final LinkedBlockingQueue<JSONObject> events = new LinkedBlockingQueue<>();
    }

    private final StandInData data;
    private final ApiStandIn api;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Object> pushParams = new ConcurrentHashMap<>();

    private DiscussStandIn(StandInData data, ApiStandIn api) {
        this.data = data;
        this.api = api;
    }

    static DiscussStandIn register(HttpServer server, StandInData data, ApiStandIn api) {
        DiscussStandIn standIn = new DiscussStandIn(data, api);
        server.createContext("/vmail/io/message/", standIn::handle);
        return standIn;
    }

    int sessions() {
        return sessions.size();
    }

    Object pushParams(String email) {
        return pushParams.get(email);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        StandInServer.parse(exchange.getRequestURI().getRawQuery(), query);
        String action = query.get("a");
        if ("connect".equals(action)) {
            String sid = UUID.randomUUID().toString();
            sessions.put(sid, new Session());
            reply(exchange, JSONObject.of("R", 0, "D", JSONObject.of("sid", sid)));
            return;
        }
        Session session = query.get("sid") == null ? null : sessions.get(query.get("sid"));
        if (session == null) {
            reply(exchange, JSONObject.of("R", 562, "E", "connection required"));
        } else if ("sub".equals(action)) {
            JSONObject event;
            try {
                event = session.events.poll(POLL_MILLIS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                event = null;
            }
            if (event == null) {
                event = session.email == null ? JSONObject.of("R", 566, "E", "authentication required") : JSONObject.of("R", 0);
            }
            reply(exchange, event);
        } else if ("pub".equals(action)) {
            JSONArray calls = JSON.parseArray(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject answer = JSONObject.of("R", 0);
            for (int i = 0; i < calls.size(); i++) {
                answer = call(exchange, session, calls.getJSONObject(i));
            }
            reply(exchange, answer);
        } else {
            reply(exchange, JSONObject.of("R", 400, "E", "unknown action"));
        }
    }

    private JSONObject call(HttpExchange exchange, Session session, JSONObject call) {
        String u = call.getString("U");
        String function = call.getString("F");
        JSONArray args = call.getJSONArray("A");
        if ("report_device".equals(function)) {
            return result(session, u, null);
        }
        if ("auth".equals(function)) {
            String email = args.getString(1);
            boolean signedIn;
            if ("password".equals(args.getString(0))) {
                StandInData.User user = data.user(email);
                signedIn = user != null && user.password.equals(args.getString(2));
            } else {
                StandInData.Token token = api.checkToken(exchange, args.getString(2));
                signedIn = token != null && token.user.email.equals(email);
            }
            if (!signedIn) {
                return JSONObject.of("R", 401, "U", u, "E", "authentication failed");
            }
            session.email = email;
            return result(session, u, null);
        }
        if (session.email == null) {
            return JSONObject.of("R", 566, "U", u, "E", "authentication required");
        }
        switch (function) {
            case "get_vmail_list": {
                JSONArray list = new JSONArray();
                for (StandInData.Conversation conversation : data.conversations(session.email)) {
                    if (list.size() < args.getIntValue(2)) {
                        list.add(JSONObject.of("vmail_vid", conversation.vid, "subject_digest", conversation.subject,
                                "content_digest", conversation.preview, "message_id", conversation.messageId,
                                "vmail_time", conversation.time, "from_email", conversation.from,
                                "from_display", conversation.fromName));
                    }
                }
                return result(session, u, list);
            }
            case "pull_message": {
                StandInData.Conversation conversation = member(session, args.getString(0));
                if (conversation == null) {
                    return JSONObject.of("R", 404, "U", u, "E", "no such conversation");
                }
                // newest first, from offset on
                JSONArray list = new JSONArray();
                List<StandInData.ChatMessage> messages = conversation.messages;
                for (int i = messages.size() - 1 - args.getIntValue(1); i >= 0 && list.size() < args.getIntValue(2); i--) {
                    list.add(message(messages.get(i), session.email));
                }
                return result(session, u, list);
            }
            case "send_message": {
                StandInData.Conversation conversation = member(session, args.getString(0));
                if (conversation == null) {
                    return JSONObject.of("R", 404, "U", u, "E", "no such conversation");
                }
                StandInData.ChatMessage message = data.addMessage(conversation.vid, session.email, args.getString(1), args.getString(3),
                        args.getJSONArray(2));
                for (Session member : sessions.values()) {
                    if (member.email != null && conversation.members.contains(member.email)) {
                        member.events.add(JSONObject.of("R", 0, "U", "MSG_" + conversation.vid + "_" + message.vmId,
                                "A", JSONArray.of(JSONArray.of(message(message, member.email)))));
                    }
                }
                return result(session, u, message(message, session.email));
            }
            case "set_push_params":
                pushParams.put(session.email, args.get(0));
                return result(session, u, null);
            case "get_push_params":
                return result(session, u, pushParams.get(session.email));
            default:
                return JSONObject.of("R", 404, "U", u, "E", "unknown function " + function);
        }
    }

    private StandInData.Conversation member(Session session, String vid) {
        StandInData.Conversation conversation = data.conversation(vid);
        return conversation != null && conversation.members.contains(session.email) ? conversation : null;
    }

    private static JSONObject message(StandInData.ChatMessage message, String reader) {
        return JSONObject.of("vm_id", message.vmId, "vid", message.vid, "from", message.from, "message", message.text,
                "is_other", message.from.equals(reader) ? 0 : 1, "emoji", "", "date", message.date,
                "next_vm_id", message.vmId + 1, "msgid", message.msgid, "attachments", message.attachments);
    }

    /**
     * Queues the call's result for the session's sub and answers that it is done.
     */
    private static JSONObject result(Session session, String u, Object d) {
        JSONObject event = JSONObject.of("R", 0, "U", u);
        if (d != null) {
            event.put("D", d);
        }
        session.events.add(event);
        return JSONObject.of("R", 0, "U", u);
    }

    private static void reply(HttpExchange exchange, JSONObject answer) throws IOException {
        StandInServer.send(exchange, 200, "application/json", answer.toJSONString());
    }
}
