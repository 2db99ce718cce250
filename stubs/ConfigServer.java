// Stand-in for the app's config server (RemoteConfig's API_URL), which this machine cannot reach.
// It answers GET /api/config.php with the config that an operator keeps in a JSON file, read at
// each request so that edits take effect: {"success": true, "config": <the file>}, or
// {"success": false} when the file can't be read.
// Run: java stubs/ConfigServer.java [port] [config file]   (defaults: 8765, stubs/config.json)
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class ConfigServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path file = Path.of(args.length > 1 ? args[1] : "stubs/config.json");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/config.php", exchange -> {
            if (!exchange.getRequestMethod().equals("GET")) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            String body;
            try {
                body = "{\"success\": true, \"config\": " + Files.readString(file) + "}";
            } catch (IOException e) {
                body = "{\"success\": false}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("Config server: http://127.0.0.1:" + port + "/api/config.php serves " + file);
    }
}
