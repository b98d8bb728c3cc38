/*
 * Stand-in for the vendor's licence (activation) server, which cannot be had here. It always
 * refuses: every activation check answers status "0" (not active), and a device registration is
 * answered with a refusal message. Nothing it answers can activate the app.
 *
 * Run:  java stubs/LicenceServer.java [port]      (default port 8099)
 * then start the app with -Dmtechpay.url=http://127.0.0.1:8099
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenceServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/maktivasi/api/api.php", exchange -> {
            exchange.getRequestBody().readAllBytes();
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            String body;
            if (query.startsWith("admin_aktivasi")) {
                body = "{\"aktivasi\":[{\"status\":\"0\"}]}";
            } else if (query.startsWith("admin_registerimei")) {
                body = "{\"error\":true,\"message\":\"Registrasi ditolak: server lisensi tidak tersedia\"}";
            } else {
                body = "{\"error\":true,\"message\":\"Permintaan tidak dikenal\"}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        System.out.println("LicenceServer listening on http://127.0.0.1:" + port);
    }
}
