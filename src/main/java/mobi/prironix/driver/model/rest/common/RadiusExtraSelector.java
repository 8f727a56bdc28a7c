/*
 * Pairs a radius with a price, both BigDecimal, mapped from the JSON keys "radius" and "price".
 * Each setter returns this for chaining. Both values are parcelled as Java-serialized objects,
 * radius first and then price.
 */
package mobi.prironix.driver.model.rest.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class RadiusExtraSelector implements Parcelable{

public static final  Creator<RadiusExtraSelector> CREATOR = new Creator<RadiusExtraSelector>() {
    @Override
    public RadiusExtraSelector createFromParcel(Parcel source) {
        return new RadiusExtraSelector(source);
    }

    @Override
    public RadiusExtraSelector[] newArray(int size) {
        return new RadiusExtraSelector[size];
    }
};

@SerializedName("radius")
private BigDecimal radius;

@SerializedName("price")
private BigDecimal price;

/**
 * Constructor
 */
public RadiusExtraSelector() {
}

protected RadiusExtraSelector(Parcel in) {
    // Reads radius before price, matching the write order in writeToParcel. Swapping either side
    // would exchange the two values.
    radius = (BigDecimal) in.readSerializable();
    price =  (BigDecimal) in.readSerializable();
}

public BigDecimal getRadius() {
    return radius;
}

public RadiusExtraSelector setRadius(BigDecimal radius) {
    this.radius = radius;
    return this;
}

public BigDecimal getPrice() {
    return price;
}

public RadiusExtraSelector setPrice(BigDecimal price) {
    this.price = price;
    return this;
}

@Override
public int describeContents() {
    return 0;
}

@Override
public void writeToParcel(Parcel dest, int flags) {
    dest.writeSerializable(radius);
    dest.writeSerializable(price);
}

@Override
public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    RadiusExtraSelector radiusExtraSelector = (RadiusExtraSelector) o;
    // BigDecimal.equals also compares scale, so a radius of 5.0 does not equal 5.00. Both fields
    // must be non-null here and in hashCode.
    if (!radius.equals(radiusExtraSelector.radius)) return false;
    return price.equals(radiusExtraSelector.price);
}

@Override
public int hashCode() {
    // Combines the two hashes as 31 * hash(radius) + hash(price). For example, radius hash 2 and
    // price hash 3 give 65.
    int result = radius.hashCode();
    result = 31 * result + price.hashCode();
    return result;
}
}
