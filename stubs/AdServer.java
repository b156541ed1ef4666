/*
 * A plain stand-in for the ad server (an outside service), for trying the app on this machine; not the real server.
 * Run: java stubs/AdServer.java PORT DIR SPLASH_JSON
 * GET /screens/splash answers with DIR/SPLASH_JSON, other GETs serve the files of DIR (the banner image),
 * and POST /events prints the ad event's body and answers 200.
 */
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class AdServer {
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path dir = Path.of(args[1]);
        Path splash = dir.resolve(args[2]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            System.out.println(exchange.getRequestMethod() + " " + path);
            byte[] body = new byte[0];
            int status = 200;
            if (exchange.getRequestMethod().equals("POST")) {
                System.out.println("ad event: " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } else {
                Path file = path.equals("/screens/splash") ? splash : dir.resolve(path.substring(1));
                if (Files.isRegularFile(file)) {
                    body = Files.readAllBytes(file);
                    String type = Files.probeContentType(file);
                    if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
                } else {
                    status = 404;
                }
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("ad server stand-in on http://localhost:" + port + "/");
    }
}
