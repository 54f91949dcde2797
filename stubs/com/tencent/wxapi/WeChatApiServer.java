/* Stand-in for WeChat's web API (sign-in token and user info): a plain local HTTP server so the
 * app's WeChat sign-in can be tried; not WeChat's code. The start command runs it at the boot
 * settings' wxApiUrl. */
package com.tencent.wxapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers /sns/oauth2/access_token (an auth code that WeChat gave a device account becomes an
 * access token and the account's openid) and /sns/userinfo (that token and openid give the
 * account's nickname and profile fields). Anything else gets WeChat's error form.
 */
public final class WeChatApiServer {

    private final HttpServer server;
    /** auth code and access token → the account's user info */
    private final Map<String, JSONObject> byCode = new HashMap<String, JSONObject>();
    private final Map<String, JSONObject> byToken = new HashMap<String, JSONObject>();

    private WeChatApiServer(HttpServer server) {
        this.server = server;
    }

    /** Serves the API at the root of url's host and port, e.g. http://127.0.0.1:8631. */
    public static WeChatApiServer start(String url) throws IOException {
        URI uri = URI.create(url);
        HttpServer http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        WeChatApiServer api = new WeChatApiServer(http);
        http.createContext("/", api::handle);
        http.start();
        return api;
    }

    /** The account that signs in with authCode on the device. */
    public synchronized void addAccount(String authCode, String nickname) {
        JSONObject info = new JSONObject();
        try {
            info.put("openid", "o" + (byCode.size() + 1));
            info.put("nickname", nickname);
            info.put("sex", 0);
            info.put("province", "");
            info.put("city", "");
            info.put("headimgurl", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        byCode.put(authCode, info);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String body;
        synchronized (this) {
            JSONObject user;
            if (path.endsWith("/sns/oauth2/access_token") && (user = byCode.get(query.get("code"))) != null) {
                String token = UUID.randomUUID().toString();
                byToken.put(token, user);
                // Unlike WeChat, the code can be used again, the token never expires despite
                // expires_in, and no refresh_token is given.
                body = "{\"access_token\":" + JSONObject.quote(token) + ",\"expires_in\":7200,\"openid\":"
                        + JSONObject.quote(user.optString("openid")) + "}";
            } else if (path.endsWith("/sns/userinfo") && (user = byToken.get(query.get("access_token"))) != null
                    && user.optString("openid").equals(query.get("openid"))) {
                body = user.toString();
            } else {
                body = path.endsWith("/sns/oauth2/access_token")
                        ? "{\"errcode\":40029,\"errmsg\":\"invalid code\"}"
                        : "{\"errcode\":40001,\"errmsg\":\"invalid credential\"}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
