/*
 * Stand-in for the GeoWiFi hotspot search web service, which cannot be had here. It answers
 * geowifi-getbycoord.php from the hotspot data file stubs/geowifi/hotspots.txt: the hotspots
 * within ray metres of lat/lng, nearest first, at most max, in the JSON that HotspotParser reads.
 * A bad request gets the status "KO,<code>": 1 lat/lng, 2 ray, 3 max, 4 fmt (only json), 5 key.
 * The app is pointed at it with the system property sfrwifi.geowifi.url (see README).
 */
package geowifi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GeoWiFiServer {

    /** The hotspot data file, relative to the project directory. */
    public static final String DATA_FILE = "stubs/geowifi/hotspots.txt";

    private static HttpServer server;

    private GeoWiFiServer() {
    }

    /**
     * Starts the server on the loopback address (port 0 takes a free port) and returns its base
     * URL, the value for the system property sfrwifi.geowifi.url.
     */
    public static synchronized String start(final int port) throws IOException {
        stop();
        final List<String[]> hotspots = readHotspots(new File(DATA_FILE));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/geowifi-getbycoord.php", new HttpHandler() {
            @Override
            public void handle(final HttpExchange exchange) throws IOException {
                final byte[] body = search(hotspots, exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                final OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Runs the server alone: java -cp target/classes geowifi.GeoWiFiServer [port]. */
    public static void main(final String[] args) throws IOException {
        System.out.println("sfrwifi.geowifi.url=" + start(args.length > 0 ? Integer.parseInt(args[0]) : 8089));
    }

    /** One hotspot per line: latitude,longitude,type,icon; lines starting with # are comments. */
    private static List<String[]> readHotspots(final File file) throws IOException {
        final List<String[]> hotspots = new ArrayList<String[]>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().length() > 0 && !line.startsWith("#")) {
                hotspots.add(line.trim().split(","));
            }
        }
        return hotspots;
    }

    static String search(final List<String[]> hotspots, final String query) {
        final Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                final int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        final double lat;
        final double lng;
        final int ray;
        final int max;
        try {
            lat = Double.parseDouble(params.get("lat"));
            lng = Double.parseDouble(params.get("lng"));
        } catch (RuntimeException e) {
            return "{\"status\":\"KO,1\"}";
        }
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            return "{\"status\":\"KO,1\"}";
        }
        try {
            ray = Integer.parseInt(params.get("ray"));
        } catch (RuntimeException e) {
            return "{\"status\":\"KO,2\"}";
        }
        try {
            max = Integer.parseInt(params.get("max"));
        } catch (RuntimeException e) {
            return "{\"status\":\"KO,3\"}";
        }
        if (ray <= 0) {
            return "{\"status\":\"KO,2\"}";
        }
        if (max <= 0) {
            return "{\"status\":\"KO,3\"}";
        }
        if (!"json".equals(params.get("fmt"))) {
            return "{\"status\":\"KO,4\"}";
        }
        if (params.get("key") == null || params.get("key").length() == 0) {
            return "{\"status\":\"KO,5\"}";
        }
        final List<Object[]> found = new ArrayList<Object[]>();
        for (String[] hotspot : hotspots) {
            final long dist = Math.round(distance(lat, lng, Double.parseDouble(hotspot[0]), Double.parseDouble(hotspot[1])));
            if (dist <= ray) {
                found.add(new Object[] { dist, hotspot });
            }
        }
        Collections.sort(found, new Comparator<Object[]>() {
            @Override
            public int compare(final Object[] a, final Object[] b) {
                return Long.compare((Long) a[0], (Long) b[0]);
            }
        });
        final StringBuilder json = new StringBuilder("{\"status\":\"OK\",\"Point\":[");
        for (int i = 0; i < found.size() && i < max; i++) {
            final String[] hotspot = (String[]) found.get(i)[1];
            json.append(i > 0 ? "," : "").append("{\"icn\":\"").append(hotspot[3]).append("\",\"coord\":\"")
                    .append(hotspot[1]).append(',').append(hotspot[0]).append("\",\"dist\":").append(found.get(i)[0])
                    .append(",\"type\":").append(hotspot[2]).append('}');
        }
        return json.append("]}").toString();
    }

    /** Great-circle distance in metres. */
    private static double distance(final double lat1, final double lng1, final double lat2, final double lng2) {
        final double dLat = Math.toRadians(lat2 - lat1);
        final double dLng = Math.toRadians(lng2 - lng1);
        final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
