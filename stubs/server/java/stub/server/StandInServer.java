/*
 * Stand-in for the app's backend (the real one can't be had): one loopback HTTP server that serves the
 * endpoints of app/api/*Api.java from in-memory state seeded by stubs/server/seed.json. Payment, WeChat and
 * settlement (bank) services are billing/sign-in services: they answer unpaid until a test's own call to a
 * hook below settles them. See stubs/server/README.md.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {
    static final Gson GSON = new Gson();
    static final Random RND = new Random();
    static JsonObject seed;
    static String base;
    private static HttpServer http;
    private static final List<Object[]> ROUTES = new ArrayList<>();

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An answer with a non-zero rt_code and a message. Handlers return the data, or a whole answer (with rt_code). */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private StandInServer() {
    }

    // ---- hooks for tests ----

    /** Starts the server once (later calls return at once) on the port that src/main/assets/domain.json names. */
    public static synchronized int start() throws IOException {
        if (http != null) return http.getAddress().getPort();
        String path = System.getProperty("stub.server.domains", "src/main/assets/domain.json");
        JsonObject release = parse(path).getAsJsonObject("release");
        URI uri = URI.create(release.entrySet().iterator().next().getValue().getAsString());
        base = "http://" + uri.getHost() + ":" + uri.getPort();
        reset();
        InetSocketAddress at = new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort());
        for (int i = 0; http == null; i++) {
            try {
                http = HttpServer.create(at, 0);
            } catch (BindException e) {
                // a copy of this server from another class loader (e.g. another Robolectric sandbox) holds the port
                if (i == 0) askToStop();
                if (i > 50) throw e;
                sleep();
            }
        }
        http.createContext("/", StandInServer::exchange);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return uri.getPort();
    }

    /** Drops all state and loads the seed again (parks, brands, coupon templates, parked plates). */
    public static synchronized void reset() throws IOException {
        seed = parse(seedFile().getPath());
        Accounts.reset();
        Parking.reset();
        Settlement.reset();
    }

    /** The seed file (-Dstub.server.seed); the banner pictures lie beside it. */
    static File seedFile() {
        return new File(System.getProperty("stub.server.seed", "stubs/server/seed.json"));
    }

    /** The base URL the server answers on, e.g. http://127.0.0.1:18080 (null before start). */
    public static String baseUrl() {
        return base;
    }

    /** The last login/registration code sent to this phone by GET /verify-code/{phone}, or null. */
    public static synchronized String lastVerifyCode(String phone) {
        return Accounts.codes.get(phone);
    }

    /** The last settlement SMS code sent to this mobile number (apply_open, binding, send_sms), or null. */
    public static synchronized String lastSmsCode(String phone) {
        return Settlement.smsCodes.get(phone);
    }

    /** Parks a plate: it entered the park with this park_id the given minutes ago. */
    public static synchronized void enter(String plate, int parkId, int minutesAgo) {
        Parking.enter(plate, parkId, minutesAgo);
    }

    /** The id (pay_id = order_id) of the newest parking-fee or month-card order, or 0. */
    public static synchronized int lastOrderId() {
        return Parking.lastOrderId;
    }

    /** Marks a parking-fee or month-card order paid, as the payment platform would; false if unknown or paid. */
    public static synchronized boolean markPaid(int orderId) {
        return Parking.markPaid(orderId);
    }

    /** The orderno of the newest settlement order (recharge, withdraw or balance payment), or null. */
    public static synchronized String lastBalanceOrderNo() {
        return Settlement.orders.isEmpty() ? null : Settlement.orders.get(Settlement.orders.size() - 1).orderno;
    }

    /** Settles a pending settlement order as the bank would, moving the balance; false if unknown, done or short. */
    public static synchronized boolean settle(String orderNo) {
        return Settlement.settle(orderNo);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in backend on " + base);
        Thread.currentThread().join();
    }

    // ---- routing ----

    static void route(String method, String path, Handler h) {
        ROUTES.add(new Object[]{method, Pattern.compile(path), h});
    }

    static {
        Accounts.routes();
        Parking.routes();
        Settlement.routes();
        route("POST", "/stand-in/stop", r -> {
            new Thread(() -> stopServer()).start();
            return ok(null);
        });
    }

    private static synchronized void stopServer() {
        if (http != null) http.stop(0);
        http = null;
    }

    private static void askToStop() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base + "/stand-in/stop").openConnection();
            c.setRequestMethod("POST");
            c.getResponseCode();
            c.disconnect();
        } catch (IOException ignored) {
        }
    }

    private static void exchange(HttpExchange x) throws IOException {
        int status = 200;
        Object out;
        try {
            Req r = new Req(x, read(x.getRequestBody()));
            synchronized (StandInServer.class) {
                out = dispatch(r);
            }
        } catch (Fail f) {
            status = f.code == 404 ? 404 : 200;
            out = fail(f.code, f.getMessage());
        } catch (Exception e) {
            status = 500;
            out = fail(status, String.valueOf(e));
        }
        byte[] bytes;
        String type = "application/json;charset=utf-8";
        if (out instanceof byte[]) {
            bytes = (byte[]) out;
            type = bytes.length > 0 && bytes[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
        } else if (out instanceof String) {
            bytes = ((String) out).getBytes(StandardCharsets.UTF_8);
            type = ((String) out).startsWith("<") ? "text/html;charset=utf-8" : "text/plain;charset=utf-8";
        } else {
            bytes = GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Object dispatch(Req r) throws Exception {
        for (Object[] route : ROUTES) {
            Matcher m = ((Pattern) route[1]).matcher(r.path);
            if (route[0].equals(r.method) && m.matches()) {
                r.groups = m;
                Object out = ((Handler) route[2]).handle(r);
                boolean whole = out instanceof JsonObject && ((JsonObject) out).has("rt_code");
                return whole || out instanceof String || out instanceof byte[] ? out : ok(out);
            }
        }
        throw err(404, "no such endpoint: " + r.method + " " + r.path);
    }

    // ---- request ----

    static final class Req {
        final String method, path;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        final JsonObject json;
        final String token, contentType;
        Matcher groups;

        Req(HttpExchange x, byte[] body) throws UnsupportedEncodingException {
            method = x.getRequestMethod();
            path = x.getRequestURI().getRawPath();
            String q = x.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                // a repeated key keeps its last value
                if (i > 0) query.put(decode(kv.substring(0, i), true), decode(kv.substring(i + 1), true));
            }
            this.body = body;
            String text = new String(body, StandardCharsets.UTF_8).trim();
            json = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
            String auth = x.getRequestHeaders().getFirst("Authorization");
            token = auth != null && auth.toLowerCase().startsWith("bearer ") ? auth.substring(7).trim() : null;
            contentType = x.getRequestHeaders().getFirst("Content-Type");
        }

        /** A path group of the matched route, percent-decoded. */
        String p(int i) throws UnsupportedEncodingException {
            return decode(groups.group(i), false);
        }

        String str(String key) {
            JsonElement e = json.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        Double num(String key) {
            String s = str(key);
            try {
                return s == null || s.isEmpty() ? null : Double.valueOf(s);
            } catch (NumberFormatException e) {
                throw new Fail(400, "参数错误：" + key);
            }
        }

        Integer qInt(String key) {
            String s = query.get(key);
            try {
                return s == null || s.isEmpty() ? null : Integer.valueOf(s);
            } catch (NumberFormatException e) {
                throw new Fail(400, "参数错误：" + key);
            }
        }

        int page(String key, int def) {
            Integer v = qInt(key);
            return v == null || v < 1 ? def : v;
        }

        Accounts.User userOrNull() {
            return Accounts.fromToken(token);
        }

        Accounts.User user() {
            Accounts.User u = userOrNull();
            if (u == null) throw new Fail(401, "请先登录");
            return u;
        }
    }

    // ---- helpers ----

    static JsonObject ok(Object data) {
        JsonObject o = fail(0, "success");
        o.add("data", data == null ? null : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }

    /** A JSON object of key, value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        return put(new JsonObject(), kv);
    }

    static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("rt_code", code);
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    static Fail err(int code, String msg) {
        return new Fail(code, msg);
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static JsonArray array(String key) {
        return seed.getAsJsonArray(key);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String time(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    static String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(RND.nextInt(10));
        return b.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte v : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02X", v));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String decode(String s, boolean form) throws UnsupportedEncodingException {
        return URLDecoder.decode(form ? s : s.replace("+", "%2B"), "UTF-8");
    }

    private static JsonObject parse(String path) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
