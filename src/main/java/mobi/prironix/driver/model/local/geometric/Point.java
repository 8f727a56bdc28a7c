/*
 * Immutable 2D point where x is longitude and y is latitude, built from numbers or a two-element
 * JSON array.
 */
package mobi.prironix.driver.model.local.geometric;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.Locale;

public class Point {

    public final double x;
    public final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Point(String geoJsonValue) {
        this(new JsonParser().parse(geoJsonValue).getAsJsonArray());
    }

    public Point(BigDecimal x, BigDecimal y) {
        this(x.doubleValue(), y.doubleValue());
    }

    public Point(Number x, Number y) {
        this(x.doubleValue(), y.doubleValue());
    }

    /**
     * Expects exactly [x, y]; any other size ends in an exception.
     */
    public Point(JsonArray json) {
        this(json.get(0).getAsDouble(), json.get(1).getAsDouble());
        if (json.size() != 2)
            throw new IllegalArgumentException("Invalid format: " + json.toString());
    }

    /**
     * Longitude is stored as x.
     */
    public double getLng() {
        return x;
    }

    public double getLat() {
        return y;
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps a dot as the decimal separator; (1.5, 2) prints as
        // [1.500000,2.000000].
        return String.format(Locale.ENGLISH, "[%f,%f]", x, y);
    }
}
