/*
 * Immutable latitude and longitude rectangle that converts to and from the Google Maps
 * LatLngBounds and osmdroid BoundingBox forms and can travel through a Parcel. merge folds several
 * boxes into one by feeding each box's north-east and south-west corners into a private Builder.
 * That Builder's longitude range may wrap across the 180th meridian, so a merged box can have
 * mLonWest greater than mLonEast.
 */
package mobi.prironix.common.map.impl.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.osmdroid.util.BoundingBox;

public final class BoundsBox implements Parcelable {

    public final double mLatNorth;

    public final double mLatSouth;

    public final double mLonEast;

    public final double mLonWest;

    /**
     * An empty iterable makes build throw IllegalStateException. For example, boxes spanning
     * longitude 170..175 and -178..-175 merge to west 170 and east -175, across the 180th meridian
     * rather than the long way round.
     */
    public static BoundsBox merge(Iterable<BoundsBox> boundsBoxes) {
        final Builder result = new Builder();
        for (final BoundsBox boundsBox : boundsBoxes) {
            result.include(boundsBox.mLatNorth, boundsBox.mLonEast);
            result.include(boundsBox.mLatSouth, boundsBox.mLonWest);
        }
        return result.build();
    }

    private static final class Builder {

        /**
         * Infinite starting values let the first min and max simply take the first point's
         * latitude.
         */
        private double southWestLatitude = Double.POSITIVE_INFINITY;
        private double northEastLatitude = Double.NEGATIVE_INFINITY;
        /**
         * NaN marks that no point has been included yet, and both build and include test for it.
         */
        private double southWestLongitude = Double.NaN;
        private double northEastLongitude = Double.NaN;

        public Builder() {
        }

        // Extends the bounds to the point, growing the longitude range on the
        // side that needs the smaller extension (the range may cross the 180th meridian).
        private Builder include(double latitude, double longitude) {
            southWestLatitude = Math.min(this.southWestLatitude, latitude);
            northEastLatitude = Math.max(this.northEastLatitude, latitude);
            // The first point sets a zero-width longitude range. Later points are tested against
            // that range, reading west greater than east as a range that wraps past 180, and only
            // a point outside it moves an edge.
            if (Double.isNaN(southWestLongitude)) {
                southWestLongitude = longitude;
                northEastLongitude = longitude;
            } else if (!((southWestLongitude <= northEastLongitude)
                    ? (southWestLongitude <= longitude && longitude <= northEastLongitude)
                    : (southWestLongitude <= longitude || longitude <= northEastLongitude))) {
                // Compares the westward stretch from the west edge with the eastward stretch from
                // the east edge, both modulo 360, and the shorter one moves; ties move east. For
                // range 170..175 and point -175 this gives 345 versus 10, so east becomes -175.
                if (normalizedDifference(southWestLongitude, longitude)
                        < reverseNormalizedDifference(northEastLongitude, longitude)) {
                    southWestLongitude = longitude;
                } else {
                    northEastLongitude = longitude;
                }
            }
            return this;
        }

        private BoundsBox build() {
            // NaN here means include was never called, which for merge means it received no boxes.
            if (Double.isNaN(southWestLongitude)) {
                throw new IllegalStateException("no included points");
            }
            return new BoundsBox(northEastLatitude, southWestLatitude,
                    northEastLongitude, southWestLongitude);
        }

        private double normalizedDifference(double from, double to) {
            // Adding 360 keeps the left operand non-negative for inputs within -180..180, because
            // Java's % keeps the sign of the dividend.
            return (from - to + 360.0) % 360.0;
        }

        private double reverseNormalizedDifference(double from, double to) {
            return (to - from + 360.0) % 360.0;
        }
    }

    public BoundsBox(BoundingBox boundingBox) {
        mLatNorth = boundingBox.getLatNorth();
        mLatSouth = boundingBox.getLatSouth();
        mLonEast = boundingBox.getLonEast();
        mLonWest = boundingBox.getLonWest();
    }

    public BoundsBox(LatLngBounds latLngBounds) {
        mLatNorth = latLngBounds.northeast.latitude;
        mLatSouth = latLngBounds.southwest.latitude;
        mLonEast = latLngBounds.northeast.longitude;
        mLonWest = latLngBounds.southwest.longitude;
    }

    public BoundsBox(double latNorth, double latSouth, double lonEast, double lonWest) {
        mLatNorth = latNorth;
        mLatSouth = latSouth;
        mLonEast = lonEast;
        mLonWest = lonWest;
    }

    public LatLngBounds toLatLngBounds() {
        // LatLngBounds takes the south-west corner first and the north-east corner second.
        return new LatLngBounds(new LatLng(mLatSouth, mLonWest), new LatLng(mLatNorth, mLonEast));
    }

    public BoundingBox toBoundingBox() {
        return new BoundingBox(mLatNorth, mLonEast, mLatSouth, mLonWest);
    }

    /**
     * Reads the four doubles in the same order writeToParcel writes them, so changing one order
     * without the other would swap coordinates.
     */
    protected BoundsBox(Parcel in) {
        mLatNorth = in.readDouble();
        mLatSouth = in.readDouble();
        mLonEast = in.readDouble();
        mLonWest = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mLatNorth);
        dest.writeDouble(mLatSouth);
        dest.writeDouble(mLonEast);
        dest.writeDouble(mLonWest);
    }

    @SuppressWarnings("unused")
    public static final Creator<BoundsBox> CREATOR = new Creator<BoundsBox>() {
        @Override
        public BoundsBox createFromParcel(Parcel in) {
            return new BoundsBox(in);
        }

        @Override
        public BoundsBox[] newArray(int size) {
            return new BoundsBox[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
