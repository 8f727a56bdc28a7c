/*
 * Stands in for the backend servers' reference data (location, params, media stock): reads the
 * stand-in's own data file (city.json beside this class) for one country and one city, and answers
 * the geographic questions the location service is asked.
 */
package mobi.prironix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The data file as JSON, plus the few computations over it: point-in-area, distances, and the
 * city's 0.05-degree sector grid.
 */
final class CityData {

    /** Where the data file sits relative to the project directory, the working directory of runs. */
    static final String DEFAULT_FILE = "stubs/server/mobi/prironix/stub/server/city.json";

    /** The app snaps positions to cells of this size in degrees (SectorBorder), in hundredths. */
    private static final int CELL = 5;

    final JsonObject json;
    final JsonObject country;
    final JsonObject city;

    CityData(File file) throws IOException {
        json = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        country = json.getAsJsonObject("country");
        city = json.getAsJsonObject("city");
    }

    JsonObject obj(String key) {
        return json.getAsJsonObject(key);
    }

    BigDecimal billing(String key) {
        return obj("billing").get(key).getAsBigDecimal();
    }

    /** A Domain as the resolve response carries it: id and name only. */
    static JsonObject domain(JsonObject area) {
        JsonObject domain = new JsonObject();
        domain.addProperty("id", area.get("id").getAsString());
        domain.addProperty("name", area.get("name").getAsString());
        return domain;
    }

    boolean inCountry(double lng, double lat) {
        return contains(ring(country), lng, lat);
    }

    boolean inCity(double lng, double lat) {
        return contains(ring(city), lng, lat);
    }

    /** The named place nearest to a point, e.g. to name an order's departure. */
    JsonObject nearestPlace(double lng, double lat) {
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonElement place : json.getAsJsonArray("places")) {
            JsonArray p = place.getAsJsonObject().getAsJsonArray("p");
            double km = km(lng, lat, p.get(0).getAsDouble(), p.get(1).getAsDouble());
            if (km < bestKm) {
                bestKm = km;
                best = place.getAsJsonObject();
            }
        }
        return best;
    }

    /** Great-circle distance in kilometres. */
    static double km(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * The city's sectors: every 0.05-degree cell that overlaps the city area, keyed the way the
     * app's SectorBorder writes a cell, with the part of the city inside it as a one-polygon
     * multipolygon, and rect when the whole cell is inside the city.
     */
    JsonArray citySectors() {
        List<double[]> area = ring(city);
        double minLng = Double.MAX_VALUE, minLat = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
        for (double[] p : area) {
            minLng = Math.min(minLng, p[0]);
            maxLng = Math.max(maxLng, p[0]);
            minLat = Math.min(minLat, p[1]);
            maxLat = Math.max(maxLat, p[1]);
        }
        JsonArray items = new JsonArray();
        for (int x = floorCell(minLng); x < maxLng * 100; x += CELL) {
            for (int y = floorCell(minLat); y < maxLat * 100; y += CELL) {
                double x0 = x / 100.0, x1 = (x + CELL) / 100.0, y0 = y / 100.0, y1 = (y + CELL) / 100.0;
                List<double[]> part = clip(area, x0, x1, y0, y1);
                double partArea = Math.abs(area(part));
                if (partArea < 1e-12) {
                    continue;
                }
                JsonArray points = new JsonArray();
                for (double[] p : part) {
                    JsonArray point = new JsonArray();
                    point.add(round(p[0]));
                    point.add(round(p[1]));
                    points.add(point);
                }
                JsonArray polygon = new JsonArray();
                polygon.add(points);
                JsonArray multiPolygon = new JsonArray();
                multiPolygon.add(polygon);

                JsonObject item = new JsonObject();
                item.addProperty("sector", "[[" + plain(x) + "," + plain(y) + "],[" + plain(x + CELL) + "," + plain(y + CELL) + "]]");
                item.addProperty("boundary", multiPolygon.toString());
                item.addProperty("rect", Math.abs(partArea - (x1 - x0) * (y1 - y0)) < 1e-9);
                items.add(item);
            }
        }
        return items;
    }

    private static int floorCell(double degrees) {
        int hundredths = (int) Math.floor(degrees * 100);
        return hundredths - Math.floorMod(hundredths, CELL);
    }

    /** Hundredths of a degree as the app's SectorBorder prints them: 3050 gives "30.5". */
    private static String plain(int hundredths) {
        return BigDecimal.valueOf(hundredths).movePointLeft(2).stripTrailingZeros().toPlainString();
    }

    private static BigDecimal round(double value) {
        return BigDecimal.valueOf(value).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros();
    }

    private static List<double[]> ring(JsonObject area) {
        List<double[]> ring = new ArrayList<>();
        for (JsonElement point : area.getAsJsonArray("area")) {
            JsonArray p = point.getAsJsonArray();
            ring.add(new double[]{p.get(0).getAsDouble(), p.get(1).getAsDouble()});
        }
        return ring;
    }

    /** Ray casting: a point is inside when a ray from it crosses the ring an odd number of times. */
    private static boolean contains(List<double[]> ring, double x, double y) {
        boolean inside = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            double[] a = ring.get(i), b = ring.get(j);
            if ((a[1] > y) != (b[1] > y) && x < (b[0] - a[0]) * (y - a[1]) / (b[1] - a[1]) + a[0]) {
                inside = !inside;
            }
        }
        return inside;
    }

    private static double area(List<double[]> ring) {
        double sum = 0;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            sum += (ring.get(j)[0] + ring.get(i)[0]) * (ring.get(j)[1] - ring.get(i)[1]);
        }
        return sum / 2;
    }

    /** Sutherland-Hodgman: the part of a ring inside an axis-aligned box, edge by edge. */
    private static List<double[]> clip(List<double[]> ring, double x0, double x1, double y0, double y1) {
        List<double[]> out = ring;
        for (int edge = 0; edge < 4 && !out.isEmpty(); edge++) {
            List<double[]> in = out;
            out = new ArrayList<>();
            for (int i = 0; i < in.size(); i++) {
                double[] cur = in.get(i), prev = in.get((i + in.size() - 1) % in.size());
                boolean curIn = inside(cur, edge, x0, x1, y0, y1), prevIn = inside(prev, edge, x0, x1, y0, y1);
                if (curIn != prevIn) {
                    out.add(cross(prev, cur, edge, x0, x1, y0, y1));
                }
                if (curIn) {
                    out.add(cur);
                }
            }
        }
        return out;
    }

    private static boolean inside(double[] p, int edge, double x0, double x1, double y0, double y1) {
        switch (edge) {
            case 0: return p[0] >= x0;
            case 1: return p[0] <= x1;
            case 2: return p[1] >= y0;
            default: return p[1] <= y1;
        }
    }

    private static double[] cross(double[] a, double[] b, int edge, double x0, double x1, double y0, double y1) {
        if (edge < 2) {
            double x = edge == 0 ? x0 : x1;
            return new double[]{x, a[1] + (b[1] - a[1]) * (x - a[0]) / (b[0] - a[0])};
        }
        double y = edge == 2 ? y0 : y1;
        return new double[]{a[0] + (b[0] - a[0]) * (y - a[1]) / (b[1] - a[1]), y};
    }
}
