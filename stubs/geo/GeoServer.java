// Replacement for the geo service's detect_country.php, which can't be reached here: answers a GET
// with {"country":"<code>"} for the caller's address, looked up in the table it is given, and with
// HTTP 404 for an address not in it.
package geo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class GeoServer {

    private final HttpServer server;

    /** Listens on the loopback address, on a free port; {@code countries} maps addresses to codes. */
    public GeoServer(final Map<String, String> countries) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/detect_country.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String country = countries.get(exchange.getRemoteAddress().getAddress().getHostAddress());
                byte[] body = (country == null ? "{}" : "{\"country\":\"" + country + "\"}")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(country == null ? 404 : 200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/detect_country.php";
    }

    public void stop() {
        server.stop(0);
    }
}
