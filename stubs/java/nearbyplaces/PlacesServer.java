// Stand-in for a nearby-places web service (a "nearby search" over hospitals and pharmacies), which
// is not served by any registry reached here and can't be had on this machine; written from this
// project's callers (MapActivity and its R.string.places_service_url setting).
package nearbyplaces;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers GET /nearbysearch?location=lat,lng&radius=metres with
 * {"results":[{"name":..,"address":..,"latitude":..,"longitude":..}, ...]}: the places of a CSV file
 * (name,address,latitude,longitude) that lie within radius metres of the location, nearest first.
 * A missing or invalid location or radius gets 400 and {"error":..}.
 */
public class PlacesServer {
    private static final double EARTH_RADIUS = 6371000;

    private static class Place {
        String name;
        String address;
        double latitude;
        double longitude;
        double distance;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path placesFile = Paths.get(args.length > 1 ? args[1] : "stubs/places.csv");
        start(port, placesFile);
        System.out.println("Nearby-places stand-in: GET /nearbysearch on port " + port + ", places from " + placesFile);
    }

    /** Reads the places once and serves them on the loopback interface until the server is stopped. */
    public static HttpServer start(int port, Path placesFile) throws IOException {
        final List<Place> places = readPlaces(placesFile);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/nearbysearch", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                double[] location = parseLocation(query.get("location"));
                double radius = parseNumber(query.get("radius"));
                if (location == null) {
                    send(exchange, 400, "{\"error\":\"location=lat,lng is missing or invalid\"}");
                } else if (!(radius >= 0)) {
                    send(exchange, 400, "{\"error\":\"radius=metres is missing or invalid\"}");
                } else {
                    send(exchange, 200, toJson(nearby(places, location[0], location[1], radius)));
                }
            }
        });
        server.start();
        return server;
    }

    private static List<Place> nearby(List<Place> places, double latitude, double longitude, double radius) {
        List<Place> found = new ArrayList<>();
        for (Place place : places) {
            double distance = haversine(latitude, longitude, place.latitude, place.longitude);
            if (distance <= radius) {
                Place copy = new Place();
                copy.name = place.name;
                copy.address = place.address;
                copy.latitude = place.latitude;
                copy.longitude = place.longitude;
                copy.distance = distance;
                found.add(copy);
            }
        }
        Collections.sort(found, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(a.distance, b.distance);
            }
        });
        return found;
    }

    // great-circle distance in metres
    static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static String toJson(List<Place> places) {
        StringBuilder sb = new StringBuilder("{\"results\":[");
        for (int i = 0; i < places.size(); i++) {
            Place place = places.get(i);
            if (i > 0) {
                sb.append(',');
            }
            sb.append("{\"name\":").append(quote(place.name))
                    .append(",\"address\":").append(quote(place.address))
                    .append(",\"latitude\":").append(place.latitude)
                    .append(",\"longitude\":").append(place.longitude).append('}');
        }
        return sb.append("]}").toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    // "lat,lng" within the globe's ranges, else null
    private static double[] parseLocation(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        if (parts.length != 2) {
            return null;
        }
        double latitude = parseNumber(parts[0]);
        double longitude = parseNumber(parts[1]);
        if (!(latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180)) {
            return null;
        }
        return new double[]{latitude, longitude};
    }

    // NaN when missing or not a number
    private static double parseNumber(String value) {
        if (value == null) {
            return Double.NaN;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    // a header line, then name,address,latitude,longitude; a field in double quotes may hold commas
    private static List<Place> readPlaces(Path placesFile) throws IOException {
        List<String> lines = Files.readAllLines(placesFile, StandardCharsets.UTF_8);
        List<Place> places = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.trim().isEmpty()) {
                continue;
            }
            List<String> fields = splitCsv(line);
            Place place = new Place();
            place.name = fields.get(0);
            place.address = fields.get(1);
            place.latitude = Double.parseDouble(fields.get(2).trim());
            place.longitude = Double.parseDouble(fields.get(3).trim());
            places.add(place);
        }
        return places;
    }

    private static List<String> splitCsv(String line) {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                // "" inside quotes is one quote character
                if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else {
                    quoted = !quoted;
                }
            } else if (c == ',' && !quoted) {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        fields.add(field.toString());
        return fields;
    }
}
