/*
 * Runs a local JDK HTTP server whose routes the endpoint classes register in the constructor.
 * serve dispatches in a fixed order: a PUT or GET on the bucket path stores or returns bytes in
 * ossObjects, /files/ reads store.files, a path listed in failing answers 500, and a registered
 * route has its form params logged to requests and its sign checked. The route's result is then
 * wrapped as code 1 with data, while a thrown Reply becomes its own code and message. checkSign
 * rebuilds an md5 over APP_SECRET plus the access key, then the values sorted by key with sign
 * left out, then the secret again. start must run before url and stop, because both read the
 * server field that start sets.
 */
package standin;

import com.google.gson.Gson;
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
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the game platform's HTTP server (sign-in, accounts, billing, content), which cannot be had here.
 * It is not the real server: a small JDK HTTP server answering the paths of NetRequestURL.initUrl with the JSON
 * envelope the SDK reads ({"code":1,"msg":...,"data":...}), from an in-memory {@link Store}, so that what one call
 * writes the next one reads. It checks each request's sign the way RequestParamUtil makes it. Billing answers
 * unpaid; only a test's own call marks an order paid. It also takes the OSS PutObject of the Alibaba OSS client
 * (pointed here by getOssUploadConfig), serves those objects back, and the files its answers link to (the update APK).
 *
 * Run alone: see README.md (port and access key are settings: -Dstandin.port, -Dstandin.accessKey).
 */
public class PlatformServer {

    /** The app secret the SDK signs with (RequestParamUtil's placeholder) plus the game's access key. */
    public static final String APP_SECRET = "YOUR_APP_SECRET";

    /** One endpoint: the request's form params in, the reply's data out; throw Reply to answer another code. */
    public interface Endpoint {
        Object handle(Map<String, String> params) throws Reply;
    }

    /** A non-success answer: {"code":code,"msg":msg}. */
    public static class Reply extends Exception {
        final int code;

        public Reply(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public final Store store = new Store();
    /** Every form request received, path and params, oldest first (tests read it). */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Objects received through the OSS PutObject, by path. */
    public final Map<String, byte[]> ossObjects = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    /** Paths a test has made fail (HTTP 500, as a server fault), to reach the SDK's failure paths. */
    public final Set<String> failing = Collections.synchronizedSet(new HashSet<String>());

    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Gson gson = new Gson();
    private final String accessKey;
    private HttpServer server;

    public PlatformServer(String accessKey) {
        this.accessKey = accessKey;
        new StartEndpoints(this).register();
        new SessionEndpoints(this).register();
        new LoginEndpoints(this).register();
        new PayEndpoints(this).register();
        new AccountEndpoints(this).register();
        new AccountListEndpoints(this).register();
        new CenterEndpoints(this).register();
    }

    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    /** The logged-in user whose token the request carries; 1001 (the SDK's "login no longer valid") if none. */
    public Store.User user(Map<String, String> params) throws Reply {
        Store.User user = store.byToken(params.get("token"));
        if (user == null) {
            throw new Reply(1001, "登录已失效，请重新登录");
        }
        return user;
    }

    /** The userInfo object the SDK reads after a login and from getUserInfo. */
    public Map<String, Object> userInfo(Store.User user) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("username", user.username);
        info.put("token", user.token);
        info.put("nickname", user.nickname);
        info.put("mobile", user.mobile);
        info.put("portrait", user.portrait);
        info.put("email", user.email);
        info.put("idcard", user.idcard);
        info.put("realname", user.realname);
        info.put("score", user.score);
        info.put("balance", user.balance);
        info.put("expires_in", 7200);
        info.put("has_password", user.payPassword.isEmpty() ? 0 : 1);
        return info;
    }

    public PlatformServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL the SDK is given as setParams' ip_address. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if ("PUT".equals(ex.getRequestMethod()) && path.startsWith("/" + Store.OSS_BUCKET + "/")) {
                ossObjects.put(URLDecoder.decode(path, "UTF-8"), body);
                ex.getResponseHeaders().add("ETag", "\"" + md5(new String(body, StandardCharsets.ISO_8859_1)) + "\"");
                send(ex, 200, "application/xml", new byte[0]);
                return;
            }
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/" + Store.OSS_BUCKET + "/")) {
                byte[] object = ossObjects.get(URLDecoder.decode(path, "UTF-8"));
                send(ex, object == null ? 404 : 200, "application/octet-stream", object == null ? new byte[0] : object);
                return;
            }
            if (path.startsWith("/files/")) {
                byte[] file = store.files.get(path.substring("/files/".length()));
                send(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
                return;
            }
            if (failing.contains(path)) {
                send(ex, 500, "text/plain", "server fault".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Endpoint endpoint = routes.get(path);
            if (endpoint == null) {
                send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = parseForm(new String(body, StandardCharsets.UTF_8));
            Map<String, String> logged = new LinkedHashMap<>(params);
            logged.put("path", path);
            requests.add(logged);
            Map<String, Object> reply = new LinkedHashMap<>();
            try {
                checkSign(params);
                reply.put("code", 1);
                reply.put("msg", "成功");
                reply.put("data", endpoint.handle(params));
            } catch (Reply r) {
                reply.put("code", r.code);
                reply.put("msg", r.getMessage());
            }
            send(ex, 200, "application/json;charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** sign = md5(secret + the values in key order + secret), secret = APP_SECRET + access key. */
    private void checkSign(Map<String, String> params) throws Reply {
        String secret = APP_SECRET + accessKey;
        StringBuilder signed = new StringBuilder(secret);
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign")) {
                signed.append(e.getValue());
            }
        }
        signed.append(secret);
        if (!md5(signed.toString()).equals(params.get("sign"))) {
            throw new Reply(0, "签名错误");
        }
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("standin.port", 8899);
        PlatformServer s = new PlatformServer(System.getProperty("standin.accessKey", "standin-access-key")).start(port);
        System.out.println("stand-in platform server on " + s.url());
    }
}
