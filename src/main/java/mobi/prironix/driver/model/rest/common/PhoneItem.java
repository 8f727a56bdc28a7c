/*
 * Holds a phone number and a viber flag. Gson maps them from the JSON keys "phone" and "viber",
 * and the class is passed between components as a Parcelable whose field order is phone then flag.
 * Equality and hashing look only at the number.
 */
package mobi.prironix.driver.model.rest.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import mobi.prironix.common.annotation.SerializationExclude;

public class PhoneItem implements Parcelable {

@SerializationExclude
public static final Parcelable.Creator<PhoneItem> CREATOR = new Parcelable.Creator<PhoneItem>() {
    @Override
    public PhoneItem createFromParcel(Parcel source) {
        return new PhoneItem(source);
    }

    @Override
    public PhoneItem[] newArray(int size) {
        return new PhoneItem[size];
    }
};

@SerializedName("phone")
private String phone;

@SerializedName("viber")
private boolean viber;

public PhoneItem(String phone,
                 boolean viber) {
    this.phone = phone;
    this.viber = viber;
}

public PhoneItem() {
}

protected PhoneItem(Parcel in) {
    this.phone = in.readString();
    this.viber = in.readByte() != 0;
}

public String getPhone() {
    return phone;
}

public void setPhone(String phone) {
    this.phone = phone;
}

public boolean isViber() {
    return viber;
}

public void setViber(boolean viber) {
    this.viber = viber;
}

@Override
public int describeContents() {
    return 0;
}

@Override
public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.phone);
    dest.writeByte(this.viber ? (byte) 1 : (byte) 0);
}

@Override
public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PhoneItem phoneItem = (PhoneItem) o;

    // The viber flag is ignored, so "123" with viber true equals "123" with viber false. Two items
    // whose numbers are both null are equal.
    return phone != null ? phone.equals(phoneItem.phone) : phoneItem.phone == null;
}

@Override
public int hashCode() {
    // A null number hashes to 0, which matches how equals treats two null numbers.
    return phone != null ? phone.hashCode() : 0;
}
}
