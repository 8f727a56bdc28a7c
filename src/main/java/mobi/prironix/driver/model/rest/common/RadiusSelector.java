/*
 * Describes a base radius plus an optional list of extra radius/price entries, mapped from the
 * JSON keys "radius" and "extra". hasExtra treats a null list and an empty list alike.
 * getRadiusesCount counts the base radius together with the extras. The parcel carries the radius
 * followed by the typed list.
 */
package mobi.prironix.driver.model.rest.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

public class RadiusSelector implements Parcelable{
public static final Creator<RadiusSelector> CREATOR = new Creator<RadiusSelector>() {
    @Override
    public RadiusSelector createFromParcel(Parcel in) {
        return new RadiusSelector(in);
    }

    @Override
    public RadiusSelector[] newArray(int size) {
        return new RadiusSelector[size];
    }
};

@SerializedName("radius")
private BigDecimal radius;

@SerializedName("extra")
private List<RadiusExtraSelector> extra;

public RadiusSelector() {
}

protected RadiusSelector(Parcel in) {
    radius = (BigDecimal) in.readSerializable();
    // Rebuilds each list element through RadiusExtraSelector.CREATOR. A list written as null by
    // writeTypedList reads back as null rather than empty.
    extra = in.createTypedArrayList(RadiusExtraSelector.CREATOR);
}

public BigDecimal getRadius() {
    return radius;
}

public RadiusSelector setRadius(BigDecimal radius) {
    this.radius = radius;
    return this;
}

public boolean hasExtra(){
    // Both a null list and an empty list count as having no extras.
    return (extra != null && !extra.isEmpty());
}

public List<RadiusExtraSelector> getExtra() {
    return extra;
}

public RadiusSelector setExtra(List<RadiusExtraSelector> extra) {
    this.extra = extra;
    return this;
}

public int getRadiusesCount(){
    // The base radius always counts as one. For example, three extras give 4, and a null or empty
    // list gives 1.
    return hasExtra() ? extra.size() + 1 : 1;
}

@Override
public int describeContents() {
    return 0;
}

@Override
public void writeToParcel(Parcel dest, int flags) {
    dest.writeSerializable(radius);
    dest.writeTypedList(extra);
}

@Override
public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    RadiusSelector radiusSelector = (RadiusSelector) o;
    if (!radius.equals(radiusSelector.radius)) return false;
    // List.equals compares elements in order using RadiusExtraSelector.equals, so the same extras
    // in a different order are unequal. The radius must be non-null.
    return extra != null ? extra.equals(radiusSelector.extra) : radiusSelector.extra == null;
}

@Override
public int hashCode() {
    int result = radius.hashCode();
    // A null list contributes 0. Otherwise the list hash is combined with the radius hash using
    // multiplier 31.
    result = 31 * result + (extra != null ? extra.hashCode() : 0);
    return result;
}

}
