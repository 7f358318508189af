package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in, not a Tableau server: the sign-in page and projects API the dps monitor uses.
 * <ul>
 * <li>{@code GET /} without a live session redirects to {@code /signin}, a form with {@code input#username},
 * {@code input#password} and {@code div.submit}; a right user and password set the {@code workgroup_session_id}
 * and {@code XSRF-TOKEN} cookies and redirect to {@code /#/projects}, a wrong one shows the form again.</li>
 * <li>{@code POST /vizportal/api/web/v1/getProjects} answers the projects to a live session whose
 * {@code X-XSRF-TOKEN} header matches its token, 401 otherwise.</li>
 * <li>{@code GET /__fail?status=N} makes the projects API answer status N (200 back to normal),
 * {@code GET /__signout} ends every session, {@code GET /__state} shows sign-ins, sessions and status.</li>
 * </ul>
 * Run: {@code java -cp <classpath> stubs.TableauStandIn [port] [user] [password]} (defaults 18081, robot, secret).
 */
public class TableauStandIn {

    private static final String SIGNIN_PAGE = "<html><head><title>Sign In</title></head><body>"
            + "<form id=\"signin\" method=\"post\" action=\"/signin\">%s"
            + "<input id=\"username\" name=\"username\" type=\"text\">"
            + "<input id=\"password\" name=\"password\" type=\"password\">"
            + "<div class=\"submit\" onclick=\"document.getElementById('signin').submit()\">Sign In</div>"
            + "</form></body></html>";

    private final String user;
    private final String password;
    private final HttpServer server;
    /** workgroup_session_id - XSRF token */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger signIns = new AtomicInteger();
    private volatile int forcedStatus = 200;

    public TableauStandIn(int port, String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/", this::handle);
    }

    public static TableauStandIn start(int port, String user, String password) throws IOException {
        TableauStandIn standIn = new TableauStandIn(port, user, password);
        standIn.server.start();
        return standIn;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
        start(port, args.length > 1 ? args[1] : "robot", args.length > 2 ? args[2] : "secret");
        System.out.println("Tableau stand-in on http://127.0.0.1:" + port + "/#/projects");
    }

    public void stop() {
        server.stop(0);
    }

    public int signIns() {
        return signIns.get();
    }

    public void failWith(int status) {
        forcedStatus = status;
    }

    public void signOut() {
        sessions.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        switch (path) {
            case "/__fail":
                failWith(Integer.parseInt(query.getOrDefault("status", "200")));
                reply(exchange, 200, "application/json", state());
                return;
            case "/__signout":
                signOut();
                reply(exchange, 200, "application/json", state());
                return;
            case "/__state":
                reply(exchange, 200, "application/json", state());
                return;
            case "/signin":
                signIn(exchange);
                return;
            case "/vizportal/api/web/v1/getProjects":
                getProjects(exchange);
                return;
            default:
                if (sessions.containsKey(cookies(exchange).getOrDefault("workgroup_session_id", ""))) {
                    reply(exchange, 200, "text/html", "<html><body><div id=\"projects\">Projects</div></body></html>");
                } else {
                    redirect(exchange, "/signin");
                }
        }
    }

    private void signIn(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 200, "text/html", String.format(SIGNIN_PAGE, ""));
            return;
        }
        Map<String, String> form = form(read(exchange.getRequestBody()));
        if (!user.equals(form.get("username")) || !password.equals(form.get("password"))) {
            reply(exchange, 200, "text/html", String.format(SIGNIN_PAGE, "<p class=\"error\">Invalid username or password.</p>"));
            return;
        }
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        String xsrfToken = UUID.randomUUID().toString().replace("-", "");
        // Sessions here never expire: an entry stays until signOut or GET /__signout clears every
        // session at once, whereas a real server ends idle sessions on its own.
        sessions.put(sessionId, xsrfToken);
        signIns.incrementAndGet();
        exchange.getResponseHeaders().add("Set-Cookie", "workgroup_session_id=" + sessionId + "; Path=/; HttpOnly");
        exchange.getResponseHeaders().add("Set-Cookie", "XSRF-TOKEN=" + xsrfToken + "; Path=/");
        redirect(exchange, "/#/projects");
    }

    private void getProjects(HttpExchange exchange) throws IOException {
        read(exchange.getRequestBody());
        String xsrfToken = sessions.get(cookies(exchange).getOrDefault("workgroup_session_id", ""));
        if (xsrfToken == null || !xsrfToken.equals(exchange.getRequestHeaders().getFirst("X-XSRF-TOKEN"))) {
            reply(exchange, 401, "application/json", "{\"result\":{\"errors\":[{\"code\":16,\"message\":\"Login Required\"}]}}");
            return;
        }
        if (forcedStatus != 200) {
            reply(exchange, forcedStatus, "application/json", "{\"result\":{\"errors\":[{\"code\":" + forcedStatus + "}]}}");
            return;
        }
        JSONObject result = new JSONObject();
        result.put("projects", Arrays.asList(project("1", "Default"), project("2", "Finance")));
        result.put("totalCount", 2);
        JSONObject body = new JSONObject();
        body.put("result", result);
        reply(exchange, 200, "application/json", body.toJSONString());
    }

    private static JSONObject project(String id, String name) {
        JSONObject project = new JSONObject();
        project.put("id", id);
        project.put("name", name);
        return project;
    }

    private String state() {
        Map<String, Object> state = new HashMap<>();
        state.put("signIns", signIns.get());
        state.put("sessions", sessions.size());
        state.put("status", forcedStatus);
        return JSON.toJSONString(state);
    }

    private static Map<String, String> cookies(HttpExchange exchange) {
        Map<String, String> cookies = new HashMap<>();
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return form;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + ";charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
