/* Stand-in for the SDK's game server (tests and the example only, not in the SDK jar). A small
 * HTTP server on 127.0.0.1 that answers every endpoint the SDK posts to from the request's own
 * form, keeps players, bindings, orders and conversations in memory, and prints one line per
 * request (the access token left out). Answers are {"code":…,"msg":…,"data":…}; code 0 is success.
 * Point the SDK at it with -Dyofi.gateway=http://127.0.0.1:PORT/ (HttpUtils.GATEWAY). */
package com.brinefen.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameServer {
    /** The app key the requests are signed with (the example host's YOFI_APPKEY). */
    public static final String APP_KEY = "example-app-key";
    private static final String API = "/sdk/api/v1/";

    static class Player {
        String uuid, nickname, loginName, token, email, google, facebook;
    }

    static class Order {
        String orderId, productId, cpOrderId;
        JSONObject goods;
        boolean paid;
    }

    static class Conversation {
        long contentId;
        Player player;
        boolean closed;
        final List<JSONObject> messages = new ArrayList<>();
    }

    /** The printed line of each request, for the example and tests to read. */
    public final List<String> received = java.util.Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, Player> tokens = new HashMap<>();
    private final Map<String, String> emailPasswords = new HashMap<>();
    private final Map<String, String> verificationCodes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<Long, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final JSONArray goods;
    private long counter = 1000;
    private String newestVersion = "";
    private int updateNeed;
    private HttpServer http;

    public GameServer() throws Exception {
        goods = new JSONArray(new String(Files.readAllBytes(Paths.get(System.getProperty("yofi.goods", "stubs/goods.json"))), StandardCharsets.UTF_8));
    }

    /** Starts on 127.0.0.1 at the port (0: a free one) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public String gateway() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** gameConfig/update then answers need (1 optional, 2 forced) for any older posted version. */
    public synchronized void setNewestVersion(String version, int need) {
        newestVersion = version;
        updateNeed = need;
    }

    /** Serves bytes at /files/NAME; "pro.jar" is also the SDK jar that sdk/update compares with. */
    public synchronized void putFile(String name, byte[] bytes) {
        files.put(name, bytes);
    }

    /** The code that bindAccount wants for a new email, printed when checkEmail first sees it. */
    public synchronized String verificationCode(String email) {
        return verificationCodes.get(email);
    }

    /** Support answers in the player's newest conversation. */
    public synchronized void reply(String uuid, String text) throws Exception {
        Conversation c = newest(uuid);
        c.messages.add(message(c, text, 0, true));
        System.out.println("[server] support replied in conversation " + c.contentId + ": " + text);
    }

    /** Support closes the player's newest conversation. */
    public synchronized void close(String uuid) {
        Conversation c = newest(uuid);
        c.closed = true;
        System.out.println("[server] support closed conversation " + c.contentId);
    }

    private Conversation newest(String uuid) {
        Conversation found = null;
        for (Conversation c : conversations.values()) {
            if (c.player.uuid.equals(uuid)) {
                found = c;
            }
        }
        if (found == null) {
            throw new IllegalStateException("no conversation for " + uuid);
        }
        return found;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] answer;
        String type = "application/json";
        try {
            if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                answer = files.get(path.substring(7));
                type = "application/octet-stream";
                System.out.println("[server] " + path);
            } else {
                Map<String, String> form = new TreeMap<>();
                Map<String, byte[]> upload = new HashMap<>();
                readForm(ex, form, upload);
                String endpoint = path.startsWith(API) ? path.substring(API.length()) : path.substring(1);
                log(endpoint, form, upload);
                answer = dispatch(endpoint, form, upload).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }

    private JSONObject dispatch(String endpoint, Map<String, String> f, Map<String, byte[]> upload) throws Exception {
        if (endpoint.equals("sdk/update")) {
            return sdkUpdate(f);
        }
        if (f.containsKey("sign") && !f.get("sign").equals(sign(f))) {
            return answer(101, "bad sign", new JSONObject());
        }
        if (endpoint.startsWith("report/") || endpoint.equals("gameConfig/getState") || endpoint.equals("gameConfig/update")
                || endpoint.equals("gameConfig/getGoodsMapping") || endpoint.equals("player/login")
                || endpoint.equals("pay/google/validate")) {
            return open(endpoint, f);
        }
        Player p = tokens.get(f.get("accessToken"));
        if (p == null) {
            return answer(401, "unknown token", new JSONObject());
        }
        switch (endpoint) {
            case "playerCenter/loginOut":
                tokens.remove(p.token);
                p.token = null;
                return ok(new JSONObject());
            case "pay/createOrder": {
                JSONObject g = goods(f.get("goodsId"));
                if (g == null) {
                    return answer(501, "unknown product", new JSONObject());
                }
                Order o = new Order();
                o.orderId = "ORD" + (++counter);
                o.productId = f.get("goodsId");
                o.cpOrderId = f.get("cpOrderId");
                o.goods = g;
                orders.put(o.orderId, o);
                return ok(new JSONObject().put("orderId", o.orderId).put("googleGoodsId", g.getString("sku")).put("googleGoodsType", g.getInt("type")));
            }
            case "playerCenter/checkEmail":
                return checkEmail(p, f.get("email"));
            case "playerCenter/bindAccount":
                return bind(p, f);
            case "playerCenter/checkBind":
                return bound(f.get("loginType"), f.get("code")) != null ? answer(364, "already bound", new JSONObject())
                        : answer(365, "not bound", new JSONObject());
            case "playerCenter/changeAccount": {
                Player other = "4".equals(f.get("loginType")) ? byEmail(f.get("email"), f.get("password")) : bound(f.get("loginType"), f.get("code"));
                if (other == null) {
                    return answer("4".equals(f.get("loginType")) ? 402 : 365, "no such account", new JSONObject());
                }
                return ok(new JSONObject().put("loginName", other.loginName));
            }
            case "playerCenter/message/personalData": {
                Conversation c = new Conversation();
                c.contentId = ++counter;
                c.player = p;
                conversations.put(c.contentId, c);
                JSONObject m = message(c, f.get("content"), 0, false);
                c.messages.add(m);
                return ok(new JSONObject().put("contentId", c.contentId).put("id", m.getLong("id")).put("createTime", m.getLong("createTime")));
            }
            case "playerCenter/message/send": {
                Conversation c = conversations.get(Long.parseLong(f.getOrDefault("contentId", "0")));
                if (c == null || c.player != p) {
                    return answer(400, "unknown conversation", new JSONObject());
                }
                boolean picture = upload.containsKey("data");
                JSONObject m = message(c, picture ? "picture of " + upload.get("data").length + " bytes" : f.get("content"), picture ? 1 : 0, false);
                c.messages.add(m);
                return ok(new JSONObject().put("contentId", c.contentId).put("id", m.getLong("id")).put("createTime", m.getLong("createTime")));
            }
            case "playerCenter/message/query": {
                Conversation c = conversations.get(Long.parseLong(f.getOrDefault("contentId", "0")));
                JSONArray list = new JSONArray();
                long maxId = Long.parseLong(f.getOrDefault("maxId", "0"));
                if (c != null && c.player == p) {
                    for (JSONObject m : c.messages) {
                        if (m.getBoolean("fromSupport") && m.getLong("id") > maxId) {
                            list.put(m);
                        }
                    }
                }
                return ok(new JSONObject().put("list", list).put("closeFlag", c != null && c.closed ? 1 : 0));
            }
            default:
                return answer(400, "unknown endpoint " + endpoint, new JSONObject());
        }
    }

    private JSONObject open(String endpoint, Map<String, String> f) throws Exception {
        switch (endpoint) {
            case "gameConfig/getState":
                return ok(new JSONObject().put("state", 1));
            case "gameConfig/update": {
                boolean older = !newestVersion.isEmpty() && compare(f.getOrDefault("version", ""), newestVersion) < 0;
                return ok(new JSONObject().put("need", older ? updateNeed : 0).put("url", older ? gateway() + "files/game.apk" : ""));
            }
            case "gameConfig/getGoodsMapping": {
                JSONArray ids = new JSONArray(f.getOrDefault("goodsIds", "[]"));
                JSONArray skus = new JSONArray();
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject g = goods(ids.getString(i));
                    if (g == null) {
                        return answer(501, "unknown product " + ids.getString(i), new JSONArray());
                    }
                    skus.put(g.getString("sku"));
                }
                return answer(0, "ok", skus);
            }
            case "pay/google/validate": {
                // the order and its purchase are the credential: a purchase left from an earlier
                // run is validated at init, before any login
                Order o = orders.get(f.get("orderId"));
                String sku = f.containsKey("signtureData") ? new JSONObject(f.get("signtureData")).optString("productId") : "";
                if (o == null || !o.goods.getString("sku").equals(sku)) {
                    return answer(502, "order not verified", new JSONObject());
                }
                if (o.paid) {
                    return answer(503, "order already paid", new JSONObject().put("orderId", o.orderId));
                }
                o.paid = true;
                return ok(new JSONObject().put("orderId", o.orderId).put("goodsId", o.productId).put("goodsName", o.goods.getString("name"))
                        .put("goodsAmount", o.goods.getString("amount")).put("currencyCode", o.goods.getString("currency")));
            }
            case "player/login": {
                String name = f.get("loginName");
                if (name == null || name.isEmpty()) {
                    return answer(400, "no login name", new JSONObject());
                }
                Player p = players.get(name);
                if (p == null) {
                    p = new Player();
                    p.loginName = name;
                    p.uuid = String.valueOf(++counter);
                    p.nickname = "Player" + p.uuid;
                    players.put(name, p);
                    System.out.println("[server] new player " + p.nickname + " for " + name);
                }
                if (p.token != null) {
                    tokens.remove(p.token);
                }
                p.token = md5(p.uuid + p.nickname + (++counter));
                tokens.put(p.token, p);
                return ok(bindState(p).put("nickname", p.nickname).put("accessToken", p.token).put("uuid", p.uuid));
            }
            default:
                return ok(new JSONObject());
        }
    }

    /**
     * isReg 0: the email is unknown (a verification code is made and printed); 1: it is another
     * player's only binding, so it can't be moved; 2: it is known and may be bound with its password.
     */
    private JSONObject checkEmail(Player p, String email) throws Exception {
        Player owner = byEmail(email, null);
        int isReg;
        if (!emailPasswords.containsKey(email)) {
            isReg = 0;
            String code = String.valueOf(100000 + (++counter * 7919) % 900000);
            verificationCodes.put(email, code);
            System.out.println("[server] verification code for " + email + ": " + code);
        } else if (owner != null && owner != p && owner.google == null && owner.facebook == null) {
            isReg = 1;
        } else {
            isReg = 2;
        }
        return ok(new JSONObject().put("isReg", isReg));
    }

    /** loginType 1 Facebook, 2 Google (token in code), 4 email; a binding of another player answers 368 unless isForce=1. */
    private JSONObject bind(Player p, Map<String, String> f) throws Exception {
        String type = f.getOrDefault("loginType", "");
        boolean force = "1".equals(f.get("isForce"));
        Player owner;
        if (type.equals("4")) {
            String email = f.get("email");
            String password = f.get("password");
            if (email == null || password == null) {
                return answer(400, "email and password needed", new JSONObject());
            }
            if (!emailPasswords.containsKey(email)) {
                if (!f.getOrDefault("verificationCode", "").equals(verificationCodes.get(email))) {
                    return answer(369, "wrong verification code", new JSONObject());
                }
            } else if (!emailPasswords.get(email).equals(password)) {
                return answer(402, "wrong password", new JSONObject());
            }
            owner = byEmail(email, null);
            if (owner != null && owner != p && !force) {
                return answer(368, "bound to another player", new JSONObject());
            }
            if (owner != null) {
                owner.email = null;
            }
            emailPasswords.put(email, password);
            p.email = email;
        } else if (type.equals("1") || type.equals("2")) {
            String code = f.get("code");
            if (code == null || code.isEmpty()) {
                return answer(400, "no token", new JSONObject());
            }
            owner = bound(type, code);
            if (owner != null && owner != p && !force) {
                return answer(368, "bound to another player", new JSONObject());
            }
            if (owner != null) {
                if (type.equals("1")) owner.facebook = null; else owner.google = null;
            }
            if (type.equals("1")) p.facebook = code; else p.google = code;
        } else {
            return answer(400, "unknown loginType", new JSONObject());
        }
        return ok(bindState(p));
    }

    private JSONObject sdkUpdate(Map<String, String> f) throws Exception {
        JSONArray asked = new JSONArray(new String(Base64.getMimeDecoder().decode(f.getOrDefault("data", "")), StandardCharsets.UTF_8));
        JSONArray urls = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            String name = asked.getJSONObject(i).getString("name");
            byte[] ours = files.get(name);
            if (ours != null && !new BigInteger(1, MessageDigest.getInstance("MD5").digest(ours)).toString(16).equals(asked.getJSONObject(i).getString("md5"))) {
                urls.put(new JSONObject().put("url", gateway() + "files/" + name).put("file", name));
            }
        }
        return ok(new JSONObject()).put("urls", urls);
    }

    private Player bound(String type, String code) {
        for (Player p : players.values()) {
            String token = "1".equals(type) ? p.facebook : "2".equals(type) ? p.google : null;
            if (token != null && token.equals(code)) {
                return p;
            }
        }
        return null;
    }

    private Player byEmail(String email, String password) {
        if (email == null || (password != null && !password.equals(emailPasswords.get(email)))) {
            return null;
        }
        for (Player p : players.values()) {
            if (email.equals(p.email)) {
                return p;
            }
        }
        return null;
    }

    private JSONObject goods(String productId) throws Exception {
        for (int i = 0; i < goods.length(); i++) {
            if (goods.getJSONObject(i).getString("productId").equals(productId)) {
                return goods.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject message(Conversation c, String content, int msgType, boolean fromSupport) throws Exception {
        return new JSONObject().put("id", ++counter).put("contentId", c.contentId).put("content", content)
                .put("msgType", msgType).put("receiverId", Long.parseLong(c.player.uuid))
                .put("createTime", System.currentTimeMillis() / 1000).put("fromSupport", fromSupport);
    }

    private static JSONObject bindState(Player p) throws Exception {
        return new JSONObject().put("isBindFacebook", p.facebook != null ? 1 : 0).put("isBindGoogle", p.google != null ? 1 : 0)
                .put("isBindEmail", p.email != null ? 1 : 0);
    }

    private static JSONObject ok(Object data) throws Exception {
        return answer(0, "ok", data);
    }

    private static JSONObject answer(int code, String msg, Object data) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data);
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? parse(x[i]) : 0, i < y.length ? parse(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SDK's sign: md5 of the sorted fields but sign as "k=v&…" then "key=" and the app key. */
    private static String sign(Map<String, String> form) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(form).entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return md5(sb.append("key=").append(APP_KEY).toString());
    }

    private static void readForm(HttpExchange ex, Map<String, String> form, Map<String, byte[]> upload) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            body = out.toByteArray();
        }
        String query = ex.getRequestURI().getRawQuery();
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.startsWith("multipart/form-data")) {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String headers = part.substring(0, split);
                String value = part.substring(split + 4, part.length() - 2);
                String name = headers.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
                if (headers.contains("filename=")) {
                    upload.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    form.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            parse(new String(body, StandardCharsets.UTF_8), form);
        }
        if (query != null) {
            parse(query, form);
        }
    }

    private static void parse(String encoded, Map<String, String> form) {
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private void log(String endpoint, Map<String, String> form, Map<String, byte[]> upload) {
        StringBuilder sb = new StringBuilder("[server] ").append(endpoint);
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (!e.getKey().equals("accessToken") && !e.getKey().equals("sign") && !e.getKey().equals("timestamp")) {
                sb.append(' ').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        for (Map.Entry<String, byte[]> e : upload.entrySet()) {
            sb.append(' ').append(e.getKey()).append("=<").append(e.getValue().length).append(" bytes>");
        }
        received.add(sb.substring(9));
        System.out.println(sb);
    }

    /** Runs alone: GameServer [port [newestVersion need]]. */
    public static void main(String[] args) throws Exception {
        GameServer server = new GameServer();
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 2) {
            server.setNewestVersion(args[1], Integer.parseInt(args[2]));
        }
        System.out.println("[server] listening on http://127.0.0.1:" + port + "/");
    }
}
