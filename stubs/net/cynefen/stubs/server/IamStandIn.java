/*
 * Stand-in for the IAM sign-in service (not available), served by the product server stand-in
 * (ApiStandIn) as the product serves it. GET /client/iam/login serves the sign-in
 * page; POST /api/iam/sso with email and password (and the page's query: device_id) signs a user
 * of the data in and answers the result that the page hands to the app's "iamauth" JavaScript
 * bridge: email, access_token, devicekey (one per device id), node_id, node_host (the server
 * itself) and real_name. Wrong credentials get 401, whose error the page shows under its form.
 */
package net.cynefen.stubs.server;

import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.util.Map;

public class IamStandIn {

    static void register(HttpServer server, StandInData data, String nodeHost) {
        server.createContext("/client/iam/login", exchange -> StandInServer.send(exchange, 200, "text/html",
                "<html><body><form id=\"f\"><input name=\"email\"/><input name=\"password\" type=\"password\"/>"
                        + "<button type=\"submit\">Sign in</button></form><p id=\"error\"></p><script>"
                        + "document.getElementById('f').onsubmit=function(e){e.preventDefault();"
                        + "fetch('/api/iam/sso'+location.search,{method:'POST',body:new URLSearchParams(new FormData(this))})"
                        + ".then(function(r){return r.text().then(function(t){if(r.ok){window.iamauth.loginSuccessCallback(t);}"
                        + "else{document.getElementById('error').textContent=JSON.parse(t).error;}});});};"
                        + "</script></body></html>"));
        server.createContext("/api/iam/sso", exchange -> {
            Map<String, String> params = StandInServer.params(exchange);
            StandInData.Token token = data.signIn(params.get("email"), params.get("password"), params.get("device_id"));
            if (token == null) {
                StandInServer.send(exchange, 401, "application/json", "{\"error\":\"wrong email or password\"}");
                return;
            }
            JSONObject result = new JSONObject();
            result.put("email", token.user.email);
            result.put("access_token", token.accessToken);
            result.put("devicekey", token.deviceKey);
            result.put("node_id", "1");
            result.put("node_host", nodeHost);
            result.put("real_name", token.user.realName);
            StandInServer.send(exchange, 200, "application/json", result.toJSONString());
        });
    }
}
