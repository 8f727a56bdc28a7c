/*
 * Latitude/longitude box that is either snapped to a 0.05-degree grid around a point or rebuilt
 * from its own JSON text form. Bounds are kept both as strings, which drive JSON output, equality
 * and hashing, and as parsed doubles, which drive the containment test.
 */
package mobi.prironix.driver.model.local.location;

import java.math.BigDecimal;
import java.math.RoundingMode;

import mobi.prironix.common.model.location.LocationPoint;

/**
 * Класс предсталяет обрамляющий квадрат вокруг любой точки на карте
 */
public final class SectorBorder {

    /**
     * Number of decimal places shifted when scaling degrees to whole units, so coordinates are
     * handled in hundredths of a degree.
     */
    private static final int MOVE_POINT_VALUE = 2;

    /**
     * Parses the form produced by toJsonArrayString, [[minLng,minLat],[maxLng,maxLat]]: brackets
     * are dropped and the four comma-separated values are mapped back, so index 1 is minLat and
     * index 2 is maxLng.
     */
    public static SectorBorder build(String json) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < json.length(); i++) {
            final char elem = json.charAt(i);
            if (elem != '[' && elem != ']') {
                builder.append(elem);
            }
        }
        String[] coordinates = builder.toString().split(",");
        return new SectorBorder(coordinates[0], coordinates[2], coordinates[1], coordinates[3]);
    }

    public static SectorBorder build(LocationPoint point) {
        // Scales to hundredths and floors, so 55.7558 becomes 5575 and -0.03 becomes -3.
        int scaledLat = BigDecimal.valueOf(point.getLat()).movePointRight(MOVE_POINT_VALUE).setScale(0, RoundingMode.FLOOR).intValue();
        int scaledLon = BigDecimal.valueOf(point.getLng()).movePointRight(MOVE_POINT_VALUE).setScale(0, RoundingMode.FLOOR).intValue();
        // The double modulo keeps the remainder in 0..4 even for negatives, which snaps down to a
        // multiple of 5: 3761 gives 1 and becomes 3760, while -3 gives 2 and becomes -5.
        int modifierLon = ((scaledLon % 5) + 5) % 5;
        if (modifierLon != 0) {
            scaledLon = scaledLon - modifierLon;
        }
        int modifierLat = ((scaledLat % 5) + 5) % 5;
        if (modifierLat != 0) {
            scaledLat = scaledLat - modifierLat;
        }
        // Arguments evaluate left to right, so each minimum uses the snapped value before += 5
        // raises it; 3760 yields 37.6 and 37.65, with trailing zeros stripped.
        return new SectorBorder(BigDecimal.valueOf(scaledLon).movePointLeft(MOVE_POINT_VALUE).stripTrailingZeros().toPlainString(),
                BigDecimal.valueOf(scaledLon += 5).movePointLeft(MOVE_POINT_VALUE).stripTrailingZeros().toPlainString(),
                BigDecimal.valueOf(scaledLat).movePointLeft(MOVE_POINT_VALUE).stripTrailingZeros().toPlainString(),
                BigDecimal.valueOf(scaledLat += 5).movePointLeft(MOVE_POINT_VALUE).stripTrailingZeros().toPlainString());
    }

    private final String minLng;
    private final String maxLng;
    private final String minLat;
    private final String maxLat;

    private final double minLngD;
    private final double maxLngD;
    private final double minLatD;
    private final double maxLatD;

    private SectorBorder(String minLng, String maxLng, String minLat, String maxLat) {
        this.minLng = minLng;
        this.maxLng = maxLng;
        this.minLat = minLat;
        this.maxLat = maxLat;

        minLngD = Double.parseDouble(minLng);
        maxLngD = Double.parseDouble(maxLng);
        minLatD = Double.parseDouble(minLat);
        maxLatD = Double.parseDouble(maxLat);
    }

    /**
     * Strict comparisons leave points lying exactly on any edge outside the box.
     */
    public boolean contains(LocationPoint point) {
        return point.getLng() > minLngD && point.getLng() < maxLngD
                && point.getLat() > minLatD && point.getLat() < maxLatD;
    }

    public String toJsonArrayString() {
        return String.format("[[%s,%s],[%s,%s]]",
                minLng, minLat, maxLng, maxLat);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SectorBorder)) return false;
        final SectorBorder that = (SectorBorder) o;
        // Compares the text forms, so bounds such as 37.6 and 37.60 count as different.
        if (!minLng.equals(that.minLng)) return false;
        if (!maxLng.equals(that.maxLng)) return false;
        if (!minLat.equals(that.minLat)) return false;
        return maxLat.equals(that.maxLat);
    }

    @Override
    public int hashCode() {
        int result = minLng.hashCode();
        result = 31 * result + maxLng.hashCode();
        result = 31 * result + minLat.hashCode();
        result = 31 * result + maxLat.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return toJsonArrayString();
    }
}
