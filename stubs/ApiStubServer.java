/*
 * Stand-in for the app's own server (feedback, install-referrer and push-token endpoints), which
 * cannot be reached here. It records every POSTed body with its path and answers {"status":"ok"}.
 * The app reaches it when the system property api.server names it (network.ApiClient).
 * Run alone: java stubs/ApiStubServer.java 8089
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class ApiStubServer {
    private final HttpServer server;
    /** Each recorded request as {path, body}. */
    private final List<String[]> posted = new ArrayList<>();

    private ApiStubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (posted) {
                posted.add(new String[] {exchange.getRequestURI().getPath(), body});
            }
            System.out.println("stub server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            byte[] reply = "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free one. */
    public static ApiStubServer start(int port) throws IOException {
        return new ApiStubServer(port);
    }

    /** The base address to give the app as api.server, such as http://127.0.0.1:8089. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The bodies posted so far to paths ending in [pathEnd]. */
    public List<String> bodies(String pathEnd) {
        List<String> found = new ArrayList<>();
        synchronized (posted) {
            for (String[] request : posted) {
                if (request[0].endsWith(pathEnd)) found.add(request[1]);
            }
        }
        return found;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiStubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stub server listening on " + stub.address());
    }
}
