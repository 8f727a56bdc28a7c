/*
 * Immutable longitude and latitude pair that can be built from strings, BigDecimals, an Android
 * Location, a Google Maps LatLng or an osmdroid point, and converted back to LatLng, GeoPoint or
 * comma-separated text. Coordinates are kept as full doubles. The decimal getters round them to
 * the shared coordinate scale only when text is produced. As a Parcelable it writes longitude,
 * then latitude. Equality and hashing compare the exact double values, so two points that print
 * alike can still be unequal.
 */
package mobi.prironix.common.model.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.math.BigDecimal;
import java.math.RoundingMode;

import mobi.prironix.common.annotation.SerializationExclude;

import mobi.prironix.common.model.DataScale;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;

public class LocationPoint
        implements Parcelable {

    @SerializationExclude
    public static final Creator<LocationPoint> CREATOR = new Creator<LocationPoint>() {
        @Override
        public LocationPoint createFromParcel(Parcel source) {
            return new LocationPoint(source);
        }

        @Override
        public LocationPoint[] newArray(int size) {
            return new LocationPoint[size];
        }
    };

    private final double lng;
    private final double lat;

    /**
     * Every constructor takes longitude first, which is the reverse of LatLng and GeoPoint.
     * Double.parseDouble throws NumberFormatException on malformed text and NullPointerException
     * on null.
     */
    public LocationPoint(String lng, String lat) {
        this(Double.parseDouble(lng), Double.parseDouble(lat));
    }

    public LocationPoint(BigDecimal lng, BigDecimal lat) {
        this(lng.doubleValue(), lat.doubleValue());
    }

    public LocationPoint(double lng, double lat) {
        this.lng = lng;
        this.lat = lat;
    }

    public LocationPoint(Location location) {
        this(location.getLongitude(), location.getLatitude());
    }

    public LocationPoint(LatLng latLng) {
        this(latLng.longitude, latLng.latitude);
    }

    public LocationPoint(IGeoPoint geoPoint) {
        this(geoPoint.getLongitude(), geoPoint.getLatitude());
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; swapping these two lines would
     * silently swap the coordinates.
     */
    protected LocationPoint(Parcel in) {
        lng = in.readDouble();
        lat = in.readDouble();
    }

    public double getLng() {
        return lng;
    }

    /**
     * BigDecimal.valueOf starts from the double's shortest decimal string, and HALF_UP then rounds
     * ties away from zero.
     */
    public BigDecimal getLngAsDecimal() {
        return BigDecimal.valueOf(lng).setScale(DataScale.COORDINATE_SCALE, RoundingMode.HALF_UP);
    }

    public double getLat() {
        return lat;
    }

    public BigDecimal getLatAsDecimal() {
        return BigDecimal.valueOf(lat).setScale(DataScale.COORDINATE_SCALE, RoundingMode.HALF_UP);
    }

    @Override
    public String toString() {
        return toLngLatString();
    }

    /**
     * Latitude comes first here, the reverse of toLngLatString and toString. toPlainString keeps
     * tiny values such as 0.0000001 from printing in exponent form.
     */
    public String toLatLngString() {
        return String.format("%s,%s", getLatAsDecimal().toPlainString(), getLngAsDecimal().toPlainString());
    }

    /**
     * Swaps the stored order because the LatLng and GeoPoint constructors take latitude first.
     * Unlike the text forms, this keeps full double precision.
     */
    public LatLng toLatLng() {
        return new LatLng(lat, lng);
    }

    public GeoPoint toGeoPoint() {
        return new GeoPoint(lat, lng);
    }

    public String toLngLatString() {
        return String.format("%s,%s", getLngAsDecimal().toPlainString(), getLatAsDecimal().toPlainString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.lng);
        dest.writeDouble(this.lat);
    }

    /**
     * Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This matches the
     * bit-based hashCode, so equal points hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LocationPoint that = (LocationPoint) o;

        if (Double.compare(that.lng, lng) != 0) {
            return false;
        }
        return Double.compare(that.lat, lat) == 0;

    }

    /**
     * Each coordinate's 64 bits are folded to 32 by XOR-ing the high and low halves, then combined
     * as 31 * lngHash + latHash, the same fold Double.hashCode uses.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(lng);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lat);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
