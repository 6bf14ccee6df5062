package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the collection's http server (events, downloads and large images), which can't be
 * had here. It serves the files under stubs/www by the request's path, whatever the host, and
 * answers 404 for a missing file. The app's URLs stay as written: its JVM reaches this server as
 * an http proxy, with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8089.
 * Run from the project's folder: java stubs/StubServer.java [port]
 */
public final class StubServer {
    public static final int PORT = 8089;
    private static final Path ROOT = Paths.get("stubs", "www");
    private static HttpServer server;

    private StubServer() {}

    public static synchronized void start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", StubServer::serve);
            server.start();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Path file = ROOT.resolve(exchange.getRequestURI().getPath().substring(1));
        if (!Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Serving " + ROOT.toAbsolutePath() + " on 127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
    }
}
