// Stand-in for outside HTTP servers that hand out one data file (the trends server's hot items):
// a loopback server on a free port that answers its route with the data file the run gives it,
// read on every request, and any other path with the file of that name beside it (thumbnails).
// Also the app-picks config server (config file, icons) and its tracking links: /redirect?to=URL
// answers 302 with Location URL.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

public final class FileServer {
    private final HttpServer server;

    public FileServer(final String route, final File dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            if (path.equals("/redirect") && query != null && query.startsWith("to=")) {
                exchange.getResponseHeaders().set("Location", URLDecoder.decode(query.substring(3), "UTF-8"));
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            boolean onRoute = path.equals(route);
            File file = onRoute ? dataFile : new File(dataFile.getAbsoluteFile().getParentFile(), new File(path).getName());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                if (onRoute) {
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                }
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** host:port to put in the setting that points the app here. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the server until killed: FileServer ROUTE DATA_FILE; prints host:port. */
    public static void main(String[] args) throws IOException {
        System.out.println(new FileServer(args[0], new File(args[1])).host());
    }
}
