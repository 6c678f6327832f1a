// Stand-in for the vendor cloud (uib/uac/psb/ota and cloud-service APIs) used by runs and tests.
package com.selnevik.standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One HTTPS port on 127.0.0.1 serving every path the app's HTTP callers use. State lives in
 * {@link CloudState}; the handlers are grouped by API in {@link UacApi}, {@link PsbApi},
 * {@link OtaApi} and {@link CloudServiceApi}. The public methods below are the Java API for runs
 * and tests; none of them is reachable over HTTP.
 */
public final class CloudServer {

    static final String STORE_PASSWORD = "standin";

    private final HttpsServer server;
    private final ExecutorService pool;
    final CloudState state;
    private final List<Route> routes = new ArrayList<Route>();
    private final List<RecordedRequest> recorded = Collections.synchronizedList(new ArrayList<RecordedRequest>());
    private volatile long replyDelayMillis;

    interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final class Route {
        final String prefix;
        final boolean exact;
        final Handler handler;

        Route(String prefix, boolean exact, Handler handler) {
            this.prefix = prefix;
            this.exact = exact;
            this.handler = handler;
        }
    }

    private CloudServer(int port, JsonObject seed) throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        state = new CloudState(seed);
        state.baseUrl = "https://127.0.0.1:" + server.getAddress().getPort();
        new UacApi(state).register(this);
        new PsbApi(state).register(this);
        new OtaApi(state).register(this);
        new CloudServiceApi(state).register(this);
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        pool = Executors.newFixedThreadPool(8, new java.util.concurrent.ThreadFactory() {
            private int n;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "cloud-standin-" + (++n));
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(pool);
        server.start();
    }

    // ---------------------------------------------------------------- Java API for runs and tests

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static CloudServer start(int port) {
        try {
            return new CloudServer(port, JsonParser.parseString(
                    new String(resource("cloud-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("cloud stand-in failed to start: " + e, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "https://127.0.0.1:&lt;port&gt;" */
    public String baseUrl() {
        return state.baseUrl;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Every request received so far, oldest first. */
    public List<RecordedRequest> requests() {
        synchronized (recorded) {
            return new ArrayList<RecordedRequest>(recorded);
        }
    }

    public void clearRequests() {
        recorded.clear();
    }

    /** The last mail the server "sent" to this address (subject line, blank line, text), or null. */
    public String lastMail(String email) {
        synchronized (state) {
            return state.lastMail.get(CloudState.key(email));
        }
    }

    /** The code carried by the last mail to this address, or null. */
    public String lastMailCode(String email) {
        synchronized (state) {
            return state.lastMailCode.get(CloudState.key(email));
        }
    }

    /** Test-only: the PayPal stand-in reports the order paid; returns the transaction id it recorded. */
    public String markOrderPaid(int orderId) {
        return markOrderPaid(orderId, "PAYID-STANDIN-" + orderId + "-" + CloudState.hex(4));
    }

    /** Test-only: the PayPal stand-in reports the order paid under the given transaction id. */
    public String markOrderPaid(int orderId, String transactionId) {
        synchronized (state) {
            CloudState.Order o = state.orders.get(orderId);
            if (o == null) {
                throw new IllegalArgumentException("no order " + orderId);
            }
            o.paypalState = "PAID";
            o.transactionId = transactionId;
            o.status = 1;
            o.updated = System.currentTimeMillis();
            return transactionId;
        }
    }

    /** Test-only: the PayPal stand-in reports the auto-renew billing agreement of the order approved. */
    public void approveAutoPay(int orderId) {
        synchronized (state) {
            CloudState.Order o = state.orders.get(orderId);
            if (o == null) {
                throw new IllegalArgumentException("no order " + orderId);
            }
            if (o.autoPayRequested) {
                o.autoPay = 1;
                o.updated = System.currentTimeMillis();
            }
        }
    }

    public List<Integer> orderIds(String email) {
        synchronized (state) {
            List<Integer> ids = new ArrayList<Integer>();
            for (CloudState.Order o : state.orders.values()) {
                if (CloudState.key(o.email).equals(CloudState.key(email))) {
                    ids.add(o.id);
                }
            }
            return ids;
        }
    }

    /** The order as the app's order list shows it, or null. */
    public JsonObject order(int orderId) {
        synchronized (state) {
            CloudState.Order o = state.orders.get(orderId);
            return o == null ? null : state.orderJson(o);
        }
    }

    /** Name of the plan active on the device ("Free", "Basic", "Premium"), or null. */
    public String devicePlanName(String deviceId) {
        synchronized (state) {
            CloudState.Device d = state.devices.get(deviceId);
            CloudState.PlanEntry e = d == null ? null : state.activeEntry(d);
            return e == null ? null : CloudState.s(state.plan(e.planId), "name");
        }
    }

    public boolean accountExists(String email) {
        synchronized (state) {
            return state.account(email) != null;
        }
    }

    public boolean passwordIs(String email, String password) {
        synchronized (state) {
            CloudState.Account a = state.account(email);
            return a != null && a.password.equals(password);
        }
    }

    public String nickname(String email) {
        synchronized (state) {
            CloudState.Account a = state.account(email);
            return a == null ? null : a.nickname;
        }
    }

    public boolean privacyAccepted(String email) {
        synchronized (state) {
            CloudState.Account a = state.account(email);
            return a != null && a.privacy;
        }
    }

    /** The account's photo as Base64 JPEG, "" when none, null for no account. */
    public String userPhoto(String email) {
        synchronized (state) {
            CloudState.Account a = state.account(email);
            return a == null ? null : a.photo;
        }
    }

    /** The login token the uac API currently accepts for the account, or null. */
    public String uacToken(String email) {
        synchronized (state) {
            CloudState.Account a = state.account(email);
            return a == null ? null : a.uacToken;
        }
    }

    public List<String> deviceIds() {
        synchronized (state) {
            return new ArrayList<String>(state.devices.keySet());
        }
    }

    /** Ids of the devices the account holds (its own first, then those shared with it). */
    public List<String> devicesOf(String email) {
        synchronized (state) {
            List<String> ids = new ArrayList<String>();
            for (CloudState.Device d : state.devicesOf(email)) {
                ids.add(d.id);
            }
            return ids;
        }
    }

    /** The device as listDevice shows it to its admin, or null. */
    public JsonObject device(String deviceId) {
        synchronized (state) {
            CloudState.Device d = state.devices.get(deviceId);
            return d == null ? null : state.deviceEntry(d, d.admin);
        }
    }

    public String deviceAlias(String deviceId) {
        synchronized (state) {
            CloudState.Device d = state.devices.get(deviceId);
            return d == null ? null : d.alias;
        }
    }

    /** The device's name as the account's device list shows it, or null. */
    public String deviceAlias(String deviceId, String email) {
        synchronized (state) {
            CloudState.Device d = state.devices.get(deviceId);
            return d == null ? null : state.deviceEntry(d, email).get("deviceAlias").getAsString();
        }
    }

    /** Hook for tests: each reply is sent that long after its request is served, as over a slow network. */
    public void delayReplies(long millis) {
        replyDelayMillis = millis;
    }

    /** Hook for tests: the account leaves the device shared with it, as its own delDevice would. */
    public void leaveShare(String deviceId, String email) {
        synchronized (state) {
            state.shares.remove(state.share(deviceId, email));
        }
    }

    /** "admin", "advance", "general" or null. */
    public String authOf(String deviceId, String email) {
        synchronized (state) {
            CloudState.Device d = state.devices.get(deviceId);
            return d == null ? null : state.authOf(d, email);
        }
    }

    /** Push settings of the device as getPsbInfo answers them, or null. */
    public JsonObject pushSettings(String deviceId) {
        synchronized (state) {
            CloudState.Device d = state.devices.get(deviceId);
            return d == null ? null : state.psbEntry(d);
        }
    }

    public List<String> pushEmails(String deviceId) {
        synchronized (state) {
            CloudState.Device d = state.devices.get(deviceId);
            return d == null ? new ArrayList<String>() : new ArrayList<String>(d.pushEmails.keySet());
        }
    }

    /** Feedback received, oldest first (photos reduced to their file names and sizes). */
    public List<JsonObject> feedback() {
        synchronized (state) {
            return new ArrayList<JsonObject>(state.feedback);
        }
    }

    /** Sets the firmware the ota API offers for the device. */
    public void setFirmware(String deviceId, String fwVer, boolean forceUpdate) {
        synchronized (state) {
            CloudState.Device d = state.devices.get(deviceId);
            if (d == null) {
                throw new IllegalArgumentException("no device " + deviceId);
            }
            d.fwVer = fwVer;
            d.forceUpdate = forceUpdate ? "1" : "0";
        }
    }

    /** Hook for the device stand-in: records a cloud alarm event; returns its id. */
    public int addAlarmEvent(String deviceId, String itemEvent, String alarmType, String itemName,
                             long timeStampSeconds, boolean withVideo) {
        JsonObject o = new JsonObject();
        o.addProperty("itemEvent", itemEvent);
        o.addProperty("alarmType", alarmType);
        o.addProperty("itemName", itemName);
        o.addProperty("timeStamp", timeStampSeconds);
        o.addProperty("video", withVideo);
        return addAlarmEvent(deviceId, o);
    }

    /**
     * Hook for the device stand-in: records a cloud alarm event from fields as the device reports
     * them (itemEvent, alarmType, itemName, itemID, itemNumber, thingName, timeStamp in seconds,
     * video true/false); returns its id.
     */
    public int addAlarmEvent(String deviceId, JsonObject fields) {
        synchronized (state) {
            CloudState.Device d = state.devices.get(deviceId);
            if (d == null) {
                throw new IllegalArgumentException("no device " + deviceId);
            }
            return state.addEvent(d, fields).id;
        }
    }

    /** The device's cloud alarm events, newest first, as the event list shows them. */
    public List<JsonObject> alarmEvents(String deviceId) {
        synchronized (state) {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (CloudState.Event e : state.eventsSorted("id", true)) {
                if (e.deviceId.equals(deviceId)) {
                    JsonObject row = state.eventRow(e);
                    row.addProperty("read", e.read);
                    row.addProperty("bookmark", e.bookmark);
                    row.add("comments", state.comments(e));
                    out.add(row);
                }
            }
            return out;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        final CloudServer s = start(port);
        System.out.println(s.baseUrl());
        System.out.flush();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                s.stop();
            }
        });
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- transport

    void route(String prefix, Handler handler) {
        routes.add(new Route(prefix, false, handler));
    }

    void exact(String path, Handler handler) {
        routes.add(new Route(trimSlash(path), true, handler));
    }

    private static String trimSlash(String p) {
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String rawPath = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                headers.put(h.getKey(), new ArrayList<String>(h.getValue()));
            }
            recorded.add(new RecordedRequest(ex.getRequestMethod(), rawPath, query, headers, body));
            reply = dispatch(new Call(ex.getRequestMethod(), rawPath, query, ex.getRequestHeaders(), body));
            Thread.sleep(replyDelayMillis);
        } catch (Exception e) {
            System.out.println("[cloud-standin] error: " + e);
            reply = Reply.json(500, CloudState.obj("status", "500", "msg", "server error"));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            OutputStream os = ex.getResponseBody();
            os.write(reply.body);
            os.close();
        }
        ex.close();
    }

    private Reply dispatch(Call call) throws Exception {
        String path = trimSlash(call.rawPath);
        Route best = null;
        for (Route r : routes) {
            if (r.exact ? path.equals(r.prefix) : call.rawPath.startsWith(r.prefix)) {
                if (best == null || r.prefix.length() > best.prefix.length()) {
                    best = r;
                }
            }
        }
        if (best == null) {
            return Reply.json(404, CloudState.obj("status", "404", "msg", "no such path"));
        }
        call.setPrefix(best.exact ? call.rawPath : best.prefix);
        try {
            return best.handler.handle(call);
        } catch (IllegalArgumentException e) {
            return Reply.json(400, CloudState.obj("status", "400", "msg", "bad request"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Bytes of a file from the test class path (/stubs/NAME) or from stubs/data/NAME. */
    static byte[] resource(String name) throws IOException {
        InputStream in = CloudServer.class.getResourceAsStream("/stubs/" + name);
        if (in == null) {
            File f = new File("stubs/data/" + name);
            if (!f.isFile()) {
                throw new IOException("missing /stubs/" + name + " on the class path and " + f.getAbsolutePath());
            }
            in = new FileInputStream(f);
        }
        return readAll(in);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new java.io.ByteArrayInputStream(resource("cloud-server.p12")), STORE_PASSWORD.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Percent-decodes one path segment; '+' stays '+'. */
    static String decodeSegment(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    static String formDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- request and answer

    /** One request as the handlers see it. */
    static final class Call {
        final String method;
        final String rawPath;
        final String rawQuery;
        final Headers headers;
        final byte[] body;
        final JsonObject json;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        private String[] segments = new String[0];

        Call(String method, String rawPath, String rawQuery, Headers headers, byte[] body) {
            this.method = method;
            this.rawPath = rawPath;
            this.rawQuery = rawQuery;
            this.headers = headers;
            this.body = body;
            String text = text().trim();
            JsonObject parsed = null;
            if (text.startsWith("{")) {
                try {
                    parsed = JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    parsed = null;
                }
            } else if (text.length() > 0 && text.indexOf('=') > 0) {
                parseForm(text);
            }
            json = parsed;
            if (rawQuery != null) {
                parseForm(rawQuery);
            }
        }

        private void parseForm(String text) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    String k = formDecode(pair.substring(0, eq));
                    if (k.endsWith("[]")) { // a list, as Fuel sends one: k[]=3&k[]=4 reads "3,4"
                        k = k.substring(0, k.length() - 2);
                        String v = formDecode(pair.substring(eq + 1));
                        params.put(k, params.containsKey(k) ? params.get(k) + "," + v : v);
                    } else if (!params.containsKey(k)) {
                        params.put(k, formDecode(pair.substring(eq + 1)));
                    }
                }
            }
        }

        void setPrefix(String prefix) {
            String rest = rawPath.length() > prefix.length() ? rawPath.substring(prefix.length()) : "";
            if (rest.length() == 0) {
                segments = new String[0];
                return;
            }
            String[] raw = rest.split("/", -1);
            segments = new String[raw.length];
            for (int i = 0; i < raw.length; i++) {
                segments[i] = decodeSegment(raw[i]);
            }
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** Path segment i after the route prefix, "" when absent. */
        String seg(int i) {
            return i >= 0 && i < segments.length ? segments[i] : "";
        }

        int segCount() {
            return segments.length;
        }

        /** Segments from..to (exclusive) joined by "/". */
        String segs(int from, int to) {
            StringBuilder sb = new StringBuilder();
            for (int i = from; i < to && i < segments.length; i++) {
                if (i > from) {
                    sb.append('/');
                }
                sb.append(segments[i]);
            }
            return sb.toString();
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        /** A value from the JSON body (path of keys) or, for one key, a form or query parameter. */
        JsonElement el(String... keys) {
            JsonElement cur = json;
            for (String k : keys) {
                if (cur == null || !cur.isJsonObject()) {
                    cur = null;
                    break;
                }
                cur = cur.getAsJsonObject().get(k);
            }
            if ((cur == null || cur.isJsonNull()) && keys.length == 1 && params.containsKey(keys[0])) {
                return new com.google.gson.JsonPrimitive(params.get(keys[0]));
            }
            return cur == null || cur.isJsonNull() ? null : cur;
        }

        /** A value as text ("" when absent; JSON arrays and objects as their JSON text). */
        String str(String... keys) {
            JsonElement e = el(keys);
            if (e == null) {
                return "";
            }
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        JsonArray arr(String... keys) {
            JsonElement e = el(keys);
            if (e == null) {
                return new JsonArray();
            }
            if (e.isJsonArray()) {
                return e.getAsJsonArray();
            }
            JsonArray a = new JsonArray();
            a.add(e);
            return a;
        }
    }

    /** An answer: HTTP status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, JsonElement e) {
            return new Reply(status, "application/json;charset=UTF-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply ok(JsonElement e) {
            return json(200, e);
        }

        /** The uac/psb way: the HTTP status is the code, the body {"status":"code"}. */
        static Reply code(String code) {
            return json(Integer.parseInt(code), CloudState.obj("status", code));
        }

        static Reply bytes(String type, byte[] b) {
            return new Reply(200, type, b);
        }

        static Reply html(int status, String html) {
            return new Reply(status, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }
}
