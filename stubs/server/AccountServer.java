package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import app.account.AccountManager;
import app.mypass.MyPassHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for the SDK's account server (not the real sign-in service): HTTP on loopback, on a
 * free port, started in-process. It routes the SDK's requests by the paths of AccountManager's
 * URL constants, answers from the users its caller adds, records the device and behaviour
 * reports, and serves the float image and downloads itself. The SDK reaches it when the system
 * property MyPassHelper.SERVER_PROPERTY is set to origin().
 */
public class AccountServer {
    public static class User {
        public final String openid, username, password, token;
        public boolean adult = true;
        public int realNameStatus;   // the adult check's status: 0 or 1 verified, 2 failed, 3 guest
        public int limitState;       // the play-time query's status: 0 none, 1 night, 2 daily, 3 guest
        public int minutes;          // minutes played today

        User(String openid, String username, String password, String token) {
            this.openid = openid;
            this.username = username;
            this.password = password;
            this.token = token;
        }
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final List<Map<String, String>> deviceReports = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> behaviorReports = new CopyOnWriteArrayList<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public volatile int badge;
    private volatile JSONObject update;
    private final HttpServer http;
    private final Map<String, String> routes = new HashMap<>();

    public AccountServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        routes.put(path(AccountManager.DEVICE_REPORT_URL), "device");
        routes.put(path(AccountManager.LOGIN_IMP_URL), "loginImp");
        routes.put(path(AccountManager.ANTI_CHECK_URL), "antiCheck");
        routes.put(path(AccountManager.BEHAVIOR_REPORT_URL), "behavior");
        routes.put(path(AccountManager.PLAYTIME_URL), "playtime");
        http.createContext("/", this::handle);
        http.start();
        files.put("float.png", floatImage());
    }

    private static String path(String constant) throws IOException {
        return new URL(MyPassHelper.decodeBase64(constant)).getPath();
    }

    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public User addUser(String openid, String username, String password, String token) {
        User user = new User(openid, username, password, token);
        users.put(openid, user);
        return user;
    }

    /** Serves body as /files/name and gives its URL. */
    public String serve(String name, byte[] body) {
        files.put(name, body);
        return origin() + "/files/" + name;
    }

    /** From now on the login data offers an update to version, downloading an apk of size bytes. */
    public void setUpdate(String version, String desc, boolean forced, int size) throws JSONException {
        update = new JSONObject().put("version", version).put("desc", desc).put("forced", forced)
                .put("url", serve("update-" + version + ".apk", new byte[size]));
    }

    /** What the login page hands the SDK for a username and password: its login data, URL-encoded; null if none match. */
    public String loginPage(String username, String password) throws JSONException {
        for (User user : users.values()) {
            if (user.username.equals(username) && user.password.equals(password)) return loginData(user);
        }
        return null;
    }

    private String loginData(User user) throws JSONException {
        JSONObject data = new JSONObject()
                .put("openid", user.openid).put("username", user.username).put("token", user.token)
                .put("auto_login", true).put("show_float", true)
                .put("float_img", origin() + "/files/float.png").put("float_url", origin() + "/page/user")
                .put("show_notice", false).put("notice_url", "")
                .put("prefixs", String.join("|", AccountManager.schemePrefixes))
                .put("badge", badge);
        if (update != null) data.put("update", update);
        return URLEncoder.encode(data.toString(), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        try {
            if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                body = files.get(path.substring(7));
            } else if (path.startsWith("/page/")) {
                body = "<html><head><title>User Center</title></head><body></body></html>".getBytes(StandardCharsets.UTF_8);
            } else if (routes.containsKey(path)) {
                body = answer(routes.get(path), form(exchange.getRequestBody())).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                body = new byte[0];
            }
        } catch (JSONException e) {
            status = 400;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String route, Map<String, String> params) throws JSONException {
        switch (route) {
            case "device":
                deviceReports.add(params);
                return new JSONObject().put("code", 0);
            case "behavior":
                behaviorReports.add(params);
                return new JSONObject().put("code", 0);
            case "loginImp":
                JSONObject accounts = new JSONObject(params.get("data")).getJSONObject("accounts");
                for (Iterator<String> ids = accounts.keys(); ids.hasNext(); ) {
                    String openid = ids.next();
                    User user = users.get(openid);
                    if (user != null && user.token.equals(accounts.getString(openid))) {
                        return new JSONObject().put("code", 1).put("msg", loginData(user));
                    }
                }
                return new JSONObject().put("code", 2).put("msg", "token expired, login again");
            default:
                User user = users.get(String.valueOf(params.get("openid")));
                if (user == null) return new JSONObject().put("code", 3).put("msg", "unknown user");
                JSONObject data = route.equals("antiCheck")
                        ? new JSONObject().put("status", user.realNameStatus).put("isAdult", user.adult)
                        : new JSONObject().put("status", user.limitState).put("time", user.minutes);
                return new JSONObject().put("code", 0).put("data", data);
        }
    }

    // The SDK posts its parameters as k=v pairs joined by &, each value URL-encoded.
    private static Map<String, String> form(InputStream in) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static byte[] floatImage() throws IOException {
        BufferedImage image = new BufferedImage(90, 90, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(0x1E, 0x88, 0xE5));
        g.fillRect(0, 0, 90, 90);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
