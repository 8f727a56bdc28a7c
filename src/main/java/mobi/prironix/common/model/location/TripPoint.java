/*
 * A stop on a trip: an optional name and comment attached to a LocationPoint. It is serialized by
 * Gson under one-letter keys and passed between Android components as a Parcelable. getFullName
 * joins the name and comment into one display string.
 */
package mobi.prironix.common.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import mobi.prironix.common.utils.ToStringUtils;

public class TripPoint
        implements Parcelable {

    public static final Creator<TripPoint> CREATOR = new Creator<TripPoint>() {
        @Override
        public TripPoint createFromParcel(Parcel source) {
            return new TripPoint(source);
        }

        @Override
        public TripPoint[] newArray(int size) {
            return new TripPoint[size];
        }
    };

    /**
     * The JSON keys are these strings, not the field names, so renaming a field keeps the wire
     * format but editing "n", "c" or "p" breaks it.
     */
    @SerializedName("n")
    private String name;
    @SerializedName("c")
    private String comment;
    @SerializedName("p")
    private LocationPoint locationPoint;

    public TripPoint(String name, String comment, LocationPoint locationPoint) {
        this.name = name;
        this.comment = comment;
        this.locationPoint = locationPoint;
    }

    public TripPoint(String name, LocationPoint locationPoint) {
        this.name = name;
        this.locationPoint = locationPoint;
    }

    public TripPoint(LocationPoint locationPoint) {
        this.locationPoint = locationPoint;
    }

    /**
     * Reads name, comment and point in the order writeToParcel writes them. The LocationPoint
     * class loader is needed to rebuild the nested Parcelable.
     */
    protected TripPoint(Parcel in) {
        name = in.readString();
        comment = in.readString();
        locationPoint = in.readParcelable(LocationPoint.class.getClassLoader());
    }

    /**
     * Only null counts as absent, so an empty comment still makes getFullName append ", " with
     * nothing after it.
     */
    public boolean isCommentPresent() {
        return comment != null;
    }

    public String getComment() {
        return comment;
    }

    public String getName() {
        return name;
    }

    /**
     * Example: name "Airport" and comment "Gate 3" give "Airport, Gate 3". A null name with that
     * comment gives "null, Gate 3", because String.format prints null as text.
     */
    public String getFullName() {
        return !isCommentPresent() ? getName() : String.format("%s, %s", getName(), getComment());
    }

    /**
     * Stricter than isCommentPresent: a blank or whitespace-only name also counts as missing.
     */
    public boolean isNamePresent() {
        return name != null && !name.trim().isEmpty();
    }

    public LocationPoint getLocationPoint() {
        return locationPoint;
    }

    @Override
    public String toString() {
        return ToStringUtils.toString(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.comment);
        dest.writeParcelable(this.locationPoint, flags);
    }
}
