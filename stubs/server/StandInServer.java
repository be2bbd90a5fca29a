package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's two web hosts, moreapps.example and frames.example, which cannot be
 * reached from here. It runs on this machine and is reached as the JVM's HTTP proxy
 * (http.proxyHost and http.proxyPort), so the URLs in the app stay as they are. It serves the files
 * of data/&lt;host&gt;/ and a 404 for what is not there, and records each registration sent to
 * GCM/gcm.php.
 */
public class StandInServer {

    private final HttpServer server;
    private final File dataDir;
    /**
     * The query parameters of each registration, regID and app_id among them, in arrival order.
     */
    public final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public StandInServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    /**
     * Starts serving and points this JVM's HTTP proxy settings at the server.
     */
    public void start() {
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Only http: URLs follow these properties, so https requests from the app go past this
        // server, unlike the real hosts, which serve them.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        byte[] body = null;
        // The path is matched for every host, and it answers ok after recording the query, without
        // doing whatever the real registration script does.
        if (uri.getPath().equals("/GCM/gcm.php")) {
            registrations.add(parseQuery(uri.getRawQuery()));
            body = "ok".getBytes("UTF-8");
        } else {
            File file = new File(new File(dataDir, host), uri.getPath());
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return values;
    }
}
