/*
 * Holds the driver section of sign-up: name, phone, a viber flag, a code and a list of extra
 * PhoneItem entries. The list starts as a shared empty list and is swapped for a real ArrayList on
 * the first addPhone, so a driver with no extra phones allocates no list. Over a Parcel the flag
 * travels as one byte and the list goes through writeList.
 */
package mobi.prironix.driver.model.rest.request.signup;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.prironix.common.annotation.SerializationExclude;
import mobi.prironix.driver.model.rest.common.PhoneItem;

public class Driver implements Parcelable {

    @SerializationExclude
    public static final Creator<Driver> CREATOR = new Creator<Driver>() {
        @Override
        public Driver createFromParcel(Parcel parcel) {
            return new Driver(parcel);
        }

        @Override
        public Driver[] newArray(int i) {
            return new Driver[i];
        }
    };

    @SerializedName("name")
    private String name;

    @SerializedName("phone")
    private String phone;

    @SerializedName("viber")
    private boolean viber;

    @SerializedName("code")
    private String code;

    @SerializedName("phones")
    private List<PhoneItem> phones = Collections.emptyList();

    public Driver() {
    }

    /**
     * The flag comes back from a byte, where any nonzero value means true; phones is always a
     * fresh ArrayList here, filled by readList with the PhoneItem class loader.
     */
    protected Driver(Parcel in) {
        name = in.readString();
        phone = in.readString();
        viber = in.readByte() != 0;
        code = in.readString();
        phones = new ArrayList<>();
        in.readList(phones, PhoneItem.class.getClassLoader());
    }

    public String getName() {
        return name;
    }

    public Driver setName(String name) {
        this.name = name;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public Driver setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public boolean isViber() {
        return viber;
    }

    public Driver setViber(boolean viber) {
        this.viber = viber;
        return this;
    }

    public String getCode() {
        return code;
    }

    public Driver setCode(String code) {
        this.code = code;
        return this;
    }

    public List<PhoneItem> getPhones() {
        return phones;
    }

    public Driver setPhones(List<PhoneItem> phones) {
        this.phones = phones;
        return this;
    }

    /**
     * Any empty list, including the initial one, is replaced by a new ArrayList with room for 3
     * before the add. For example, the first call on a new Driver swaps the list and adds one
     * item, and the second call appends to that same list.
     */
    public Driver addPhone(PhoneItem phone) {
        if (phones.isEmpty())
            phones = new ArrayList<>(3);
        phones.add(phone);
        return this;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(phone);
        parcel.writeByte(viber ? (byte) 1 : (byte) 0);
        parcel.writeString(code);
        parcel.writeList(phones);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
