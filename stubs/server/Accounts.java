/*
 * Server stand-in: the accounts service (accounts.guide-service.example/api/v1: sign-up, sign-in,
 * the user's guides, password reset) that UserApi calls, with the accounts kept in memory, and a
 * plain stand-in for the partner sign-on links (portal.travel-app.example/partner_custom_sso,
 * voyager.example/harborjet_sso, api.voyager.example/v1/travelers/firebase_auth_token): each
 * answers a link or token made from the caller's token, which the partner's own service would
 * take; no partner service is rebuilt.
 */
package server;

import android.database.Cursor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Accounts implements HttpHandler {
    /** Accounts by e-mail (lower case): the user's fields, its password's hash, uuid and token. */
    private final Map<String, JSONObject> accounts = new HashMap<>();

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = ServerStandIn.query(exchange);
        try {
            String text = new String(ServerStandIn.body(exchange), StandardCharsets.UTF_8).trim();
            JSONObject body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
            if (path.startsWith("/api/v1/") && exchange.getRequestHeaders().getFirst("X-API-KEY") == null) {
                ServerStandIn.sendJson(exchange, 403, message("Missing API key"));
            } else if (path.equals("/api/v1/user") && "POST".equals(exchange.getRequestMethod())) {
                signUp(exchange, body.optJSONObject("user"));
            } else if (path.equals("/api/v1/user/auth")) {
                JSONObject request = body.optJSONObject("auth_request");
                JSONObject account = request == null ? null : accounts.get(request.optString("email").toLowerCase());
                if (account == null || !account.getString("password_hash").equals(hash(request.optString("password")))) {
                    ServerStandIn.sendJson(exchange, 401, message("Invalid email or password"));
                } else {
                    ServerStandIn.sendJson(exchange, 200, new JSONObject().put("auth_data", authData(account)));
                }
            } else if (path.equals("/api/v1/user/guides")) {
                JSONObject account = byToken(exchange.getRequestHeaders().getFirst("user-auth-token"));
                if (account == null || !account.getString("uuid").equals(exchange.getRequestHeaders().getFirst("uuid"))) {
                    ServerStandIn.sendJson(exchange, 401, message("Unknown user"));
                } else {
                    ServerStandIn.sendJson(exchange, 200, new JSONObject().put("guides", guides()));
                }
            } else if (path.equals("/api/v1/user/request_user_password_reset")) {
                JSONObject account = accounts.get(body.optString("email").toLowerCase());
                if (account == null) {
                    ServerStandIn.sendJson(exchange, 404, message("No account has this email"));
                } else {
                    account.put("password_reset_requested", Travellers.iso(System.currentTimeMillis()));
                    ServerStandIn.sendJson(exchange, 200, message("A password reset link was sent to " + body.optString("email")));
                }
            } else if (path.equals("/partner_custom_sso") || path.equals("/harborjet_sso")) {
                String token = q.getOrDefault("token", "");
                String to = q.getOrDefault("destination_url", path.equals("/harborjet_sso") ? "https://my.harborjet.example/login" : "https://portal.travel-app.example/");
                String link = to + (to.contains("?") ? "&" : "?") + "sso_token=" + URLEncoder.encode(hash(token), "UTF-8")
                        + (q.containsKey("username") ? "&username=" + URLEncoder.encode(q.get("username"), "UTF-8") : "");
                ServerStandIn.sendJson(exchange, 200, new JSONObject().put("sso_link", link));
            } else if (path.equals("/v1/travelers/firebase_auth_token")) {
                String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
                ServerStandIn.send(exchange, 200, "text/plain", ("custom-token-" + hash(auth)).getBytes(StandardCharsets.UTF_8));
            } else {
                ServerStandIn.sendJson(exchange, 404, message("Not found"));
            }
        } catch (JSONException e) {
            ServerStandIn.sendJson(exchange, 400, "{\"result\":{\"message\":\"Bad request\"}}");
        }
    }

    private void signUp(HttpExchange exchange, JSONObject user) throws IOException, JSONException {
        String email = user == null ? "" : user.optString("email").trim();
        String problem = !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "Email is invalid"
                : accounts.containsKey(email.toLowerCase()) ? "Email has already been taken"
                : user.optString("password").length() < 6 ? "Password is too short (minimum is 6 characters)"
                : user.optString("first_name").trim().isEmpty() ? "First name can't be blank" : null;
        if (problem != null) {
            ServerStandIn.sendJson(exchange, 422, message(problem));
            return;
        }
        JSONObject account = new JSONObject(user.toString());
        account.remove("password");
        account.put("password_hash", hash(user.optString("password"))).put("uuid", UUID.randomUUID().toString())
                .put("user_auth_token", UUID.randomUUID().toString().replace("-", ""));
        accounts.put(email.toLowerCase(), account);
        JSONObject shown = new JSONObject(account.toString());
        shown.remove("password_hash");
        ServerStandIn.sendJson(exchange, 201, new JSONObject().put("auth_data", authData(account)).put("user", shown));
    }

    private JSONObject byToken(String token) {
        for (JSONObject account : accounts.values()) {
            if (account.optString("user_auth_token").equals(token)) return account;
        }
        return null;
    }

    private static JSONObject authData(JSONObject account) throws JSONException {
        return new JSONObject().put("uuid", account.getString("uuid")).put("user_auth_token", account.getString("user_auth_token"));
    }

    private static JSONObject message(String text) throws JSONException {
        return new JSONObject().put("result", new JSONObject().put("message", text));
    }

    /** The guides an account has: those of the sample guide. */
    private static JSONArray guides() throws JSONException {
        JSONArray guides = new JSONArray();
        try (Cursor c = SampleGuide.database().rawQuery("SELECT ZIDMTRIP, ZSKU, ZNAME FROM ZGUIDE ORDER BY ZIDMTRIP", null)) {
            while (c.moveToNext()) {
                guides.put(new JSONObject().put("id", c.getInt(0)).put("sku", c.getString(1)).put("name", c.getString(2)));
            }
        } catch (JSONException e) {
            throw e;
        } catch (Exception e) {
            throw new JSONException(String.valueOf(e));
        }
        return guides;
    }

    static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
