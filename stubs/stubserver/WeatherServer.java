// Stand-in for the country lookup (restcountries.eu, gone) and the weather service: a loopback
// server over a data file, read on every request ({"countries": [...], "weather": [...]}).
// GET /rest/v1/alpha?codes=CC[;CC] answers the countries whose alpha2Code is asked for (404 if none);
// GET /weather?city=C&lat=Y&lon=X answers the report of that city, else of the nearest place.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WeatherServer {
    private final HttpServer server;

    public WeatherServer(final File dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            String body = null;
            try {
                JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/rest/v1/alpha") && query.containsKey("codes")) {
                    body = countries(data.getJSONArray("countries"), Arrays.asList(query.get("codes").toUpperCase().split("[;,]")));
                } else if (path.equals("/weather")) {
                    body = weather(data.getJSONArray("weather"), query);
                }
            } catch (RuntimeException | org.json.JSONException e) {
                body = null;
            }
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            exchange.close();
        });
        server.start();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String countries(JSONArray all, List<String> codes) throws org.json.JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            // Only the two-letter alpha2Code is matched, unlike restcountries.eu, whose codes list
            // also accepted three-letter alpha3 codes.
            if (codes.contains(all.getJSONObject(i).getString("alpha2Code"))) {
                found.put(all.getJSONObject(i));
            }
        }
        return found.length() == 0 ? null : found.toString();
    }

    private static String weather(JSONArray reports, Map<String, String> query) throws org.json.JSONException {
        JSONObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < reports.length(); i++) {
            JSONObject report = reports.getJSONObject(i);
            double distance = report.getString("city").equalsIgnoreCase(query.get("city")) ? -1
                    : Math.hypot(report.getDouble("lat") - Double.parseDouble(query.get("lat")),
                            report.getDouble("lon") - Double.parseDouble(query.get("lon")));
            if (distance < bestDistance) {
                best = report;
                bestDistance = distance;
            }
        }
        return best == null ? null : new JSONObject().put("city", best.getString("city"))
                .put("temperature", best.getString("temperature")).put("condition", best.getString("condition")).toString();
    }

    /** Base URL to put in the settings that point the app here. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the server until killed: WeatherServer DATA_FILE; prints its base URL. */
    public static void main(String[] args) throws IOException {
        System.out.println(new WeatherServer(new File(args[0])).base());
    }
}
