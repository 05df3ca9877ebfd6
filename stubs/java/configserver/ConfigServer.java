package configserver;

import com.jaltalor.util.CryptoUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the app's ad config server (the real one can't be had), on this machine's loopback.
 * Each POST is decrypted with the app's scheme (CryptoUtil, the app's key and iv) and logged; the
 * answer is the JSON config the server was started with, encrypted the same way. A body that does
 * not decrypt gets 400.
 * Run: java -cp target/classes:fastjson.jar configserver.ConfigServer [port [config.json]]
 */
public final class ConfigServer {
    /** The decrypted requests, oldest first. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** The JSON config every request is answered with. */
    public volatile String config;
    private final HttpServer server;

    public ConfigServer(int port, String config) throws IOException {
        this.config = config;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base url to give the app (OkHttpUtils.BASE_URL_PROPERTY). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            String request = CryptoUtil.decrypt(body, CryptoUtil.key, "");
            received.add(request);
            System.out.println("[config server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + request);
            byte[] answer = CryptoUtil.encrypt(config, CryptoUtil.key, "").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            System.out.println("[config server] refused a body that does not decrypt: " + e);
            exchange.sendResponseHeaders(400, -1);
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String file = args.length > 1 ? args[1] : "stubs/config/sample-config.json";
        ConfigServer server = new ConfigServer(port, new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        System.out.println("[config server] serving " + file + " at " + server.url());
    }
}
