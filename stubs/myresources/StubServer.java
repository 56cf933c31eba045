/*
 * Stand-in for the app's server, myresources.example, which can't be reached from here. It serves
 * the routes that the app calls, on this machine; the app reaches it through the JVM's
 * http.proxyHost/http.proxyPort settings, so the URLs in the app's code stay as they are.
 *   /in/?deviceid=ID   records the device id and answers with every id recorded so far
 *   /version.json      the published release's info (DATA_DIR/version.json)
 *   /download/NAME     the APK that info names (DATA_DIR/NAME), with Content-Length
 *   /message/          the feedback page (DATA_DIR/message.html)
 * Start: java stubs/myresources/StubServer.java [PORT [DATA_DIR]]  (8080, stubs/myresources/data)
 */
package myresources;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StubServer {
    private final HttpServer server;
    private final List<String> deviceIds = new CopyOnWriteArrayList<>();

    public StubServer(int port, Path dataDir) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/in/", exchange -> {
            String deviceId = queryParameter(exchange, "deviceid");
            if (deviceId != null) {
                deviceIds.add(deviceId);
            }
            send(exchange, 200, "text/plain; charset=utf-8", String.join("\n", deviceIds).getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/version.json", exchange ->
                sendFile(exchange, dataDir.resolve("version.json"), "application/json; charset=utf-8"));
        server.createContext("/download/", exchange -> {
            Path name = Path.of(exchange.getRequestURI().getPath().substring("/download/".length())).getFileName();
            sendFile(exchange, name == null ? null : dataDir.resolve(name), "application/vnd.android.package-archive");
        });
        server.createContext("/message/", exchange ->
                sendFile(exchange, dataDir.resolve("message.html"), "text/html; charset=utf-8"));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public List<String> deviceIds() {
        return deviceIds;
    }

    public void stop() {
        server.stop(0);
    }

    private static String queryParameter(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && pair.substring(0, equals).equals(name)) {
                return URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void sendFile(HttpExchange exchange, Path file, String contentType) throws IOException {
        if (file == null || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, contentType, Files.readAllBytes(file));
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dataDir = Path.of(args.length > 1 ? args[1] : "stubs/myresources/data");
        StubServer stub = new StubServer(port, dataDir);
        System.out.println("myresources.example stand-in on 127.0.0.1:" + stub.port() + ", data from " + dataDir);
    }
}
