/*
 * Stand-in for the product's push server (not available), served by the product server stand-in
 * (ApiStandIn) under /push/, the push_api of its server_map: the REST calls of the app's push
 * clients (com.pelvora.push.network.ApiService) on the devices and tags of StandInData. Every
 * answer is {"code":0,"data":"<JSON>"} when done, code 1 with a message otherwise. It pushes a
 * mail over MQTT (pushMail): through the push server's broker to the topic of each device that
 * holds the tag of the mail's account, as MqttPushClient takes it.
 */
package net.cynefen.stubs.server;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class PushStandIn {

    static void register(HttpServer server, StandInData data) {
        server.createContext("/push/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().substring("/push/".length()).split("/");
            String method = exchange.getRequestMethod();
            JSONObject body = "POST".equals(method) || "PUT".equals(method) && "badges".equals(path[path.length - 1])
                    ? JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : null;
            synchronized (data) {
                answer(exchange, data, method + " " + path[0] + (path.length > 1 ? " " + path[path.length - 1] : ""), path, body);
            }
        });
    }

    private static void answer(HttpExchange exchange, StandInData data, String call, String[] path, JSONObject body)
            throws IOException {
        switch (call) {
            case "POST device init":
            case "POST device register":
            case "POST device unregister": {
                // A device is known by its id there or, before it has one, by its own identifier
                StandInData.PushDevice device = device(data, body.getIntValue("id"));
                String regid = body.getString("deviceRegid");
                for (StandInData.PushDevice known : data.pushDevices) {
                    if (device == null && known.regid.equals(regid)) {
                        device = known;
                    }
                }
                if (device == null) {
                    device = new StandInData.PushDevice(++data.lastPushId, regid);
                    data.pushDevices.add(device);
                }
                if (!call.endsWith("init")) {
                    device.token = body.getString("deviceToken");
                    device.state = call.endsWith("unregister") ? 2 : 1;
                }
                done(exchange, JSONObject.of("id", device.id));
                return;
            }
            case "DELETE device tags":
                data.pushTags.removeIf(tag -> tag.deviceId == Integer.parseInt(path[1]));
                done(exchange, new JSONObject());
                return;
            case "POST tag": {
                int deviceId = body.getIntValue("deviceId");
                if (device(data, deviceId) == null) {
                    failed(exchange, "unknown device");
                    return;
                }
                String name = body.getString("tagName");
                data.pushTags.removeIf(tag -> tag.deviceId == deviceId && tag.name.equals(name));
                StandInData.PushTag tag = new StandInData.PushTag(++data.lastPushId, name, deviceId);
                tag.token = body.getString("tagDeviceToken");
                tag.badges = body.getIntValue("tagBadges");
                tag.pushSwitch = body.getIntValue("tagPushSwitch");
                data.pushTags.add(tag);
                done(exchange, JSONObject.of("id", tag.id));
                return;
            }
            case "PUT tag badges":
                for (StandInData.PushTag tag : data.pushTags) {
                    if (tag.name.equals(body.getString("tagName"))) {
                        tag.badges = body.getIntValue("tagBadges");
                    }
                }
                done(exchange, new JSONObject());
                return;
            default:
                StandInData.PushTag tag = path.length > 1 && path[1].matches("\\d+") ? tag(data, Integer.parseInt(path[1])) : null;
                if (tag == null) {
                    failed(exchange, "unknown call or tag");
                } else if (call.startsWith("DELETE tag")) {
                    data.pushTags.remove(tag);
                    done(exchange, new JSONObject());
                } else if (call.startsWith("PUT tag") && path.length == 4 && "switch".equals(path[2])) {
                    tag.pushSwitch = Integer.parseInt(path[3]);
                    done(exchange, new JSONObject());
                } else {
                    failed(exchange, "unknown call");
                }
        }
    }

    /**
     * Publishes the mail ({"i": uid, "id", "t": time, "f": from, "u": the account, "d": folder,
     * "s": subject, "m": text, "a": attachment count}) as {"b": mail} to the token of every tag
     * of its account whose push switch is on, through the broker at brokerUri; returns how many.
     */
    public static int pushMail(StandInData data, String brokerUri, JSONObject mail) throws MqttException {
        List<String> tokens = new ArrayList<>();
        synchronized (data) {
            for (StandInData.PushTag tag : data.pushTags) {
                if (tag.name.equals(mail.getString("u")) && tag.pushSwitch == 1) {
                    tokens.add(tag.token);
                }
            }
        }
        MqttClient client = new MqttClient(brokerUri, MqttClient.generateClientId(), new MemoryPersistence());
        client.connect();
        try {
            for (String token : tokens) {
                client.publish(token, JSONObject.of("b", mail).toJSONString().getBytes(StandardCharsets.UTF_8), 1, false);
            }
        } finally {
            client.disconnect();
            client.close();
        }
        return tokens.size();
    }

    private static StandInData.PushDevice device(StandInData data, int id) {
        for (StandInData.PushDevice device : data.pushDevices) {
            if (device.id == id) {
                return device;
            }
        }
        return null;
    }

    private static StandInData.PushTag tag(StandInData data, int id) {
        for (StandInData.PushTag tag : data.pushTags) {
            if (tag.id == id) {
                return tag;
            }
        }
        return null;
    }

    private static void done(HttpExchange exchange, JSONObject result) throws IOException {
        StandInServer.send(exchange, 200, "application/json", JSONObject.of("code", 0, "data", result.toJSONString()).toJSONString());
    }

    private static void failed(HttpExchange exchange, String message) throws IOException {
        StandInServer.send(exchange, 200, "application/json", JSONObject.of("code", 1, "msg", message).toJSONString());
    }
}
