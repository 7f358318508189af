package stubs;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in, not the real services: one small HTTP server on localhost for the DingTalk robot webhook,
 * the Feige service, the tag service and the disf agent. It records every request it is sent and answers
 * a path from the data file it holds for it, {@code <data dir>/<path>.json}, or {@code <data dir>/<path>/<name>=<value>.json}
 * when the query holds {@code name=value} and that file exists; a path with no file gets 404.
 * {@code GET /__requests} lists what was recorded, {@code DELETE /__requests} clears it.
 * <p>
 * Run: {@code java -cp <classpath> stubs.HttpStandIn [port] [data dir]} (defaults 18080, stubs/http).
 */
public class HttpStandIn {

    private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
    private final Path dataDir;
    private final HttpServer server;

    public HttpStandIn(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/", this::handle);
    }

    public static HttpStandIn start(int port, Path dataDir) throws IOException {
        HttpStandIn standIn = new HttpStandIn(port, dataDir);
        standIn.server.start();
        return standIn;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/http");
        start(port, dataDir);
        System.out.println("HTTP stand-in on 127.0.0.1:" + port + " answering from " + dataDir.toAbsolutePath());
    }

    /**
     * The base URL it answers on; started on port 0 it takes any free port.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<Map<String, String>>(requests);
    }

    public synchronized void clear() {
        requests.clear();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("/__requests".equals(path)) {
            if ("DELETE".equals(exchange.getRequestMethod())) {
                clear();
            }
            reply(exchange, 200, JSON.toJSONString(requests()));
            return;
        }
        Map<String, String> request = new LinkedHashMap<String, String>();
        request.put("method", exchange.getRequestMethod());
        request.put("path", path);
        request.put("query", exchange.getRequestURI().getRawQuery());
        request.put("body", read(exchange.getRequestBody()));
        synchronized (this) {
            requests.add(request);
        }
        Path file = dataDir.resolve(path.substring(1) + ".json");
        // a query parameter name=value picks <path>/<name>=<value>.json instead, when that file exists
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            Path byParameter = dataDir.resolve(path.substring(1)).resolve(pair + ".json");
            if (Files.isRegularFile(byParameter)) {
                file = byParameter;
                break;
            }
        }
        if (Files.isRegularFile(file)) {
            reply(exchange, 200, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        } else {
            reply(exchange, 404, "{\"errno\":404,\"errmsg\":\"no data for " + path + "\"}");
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
