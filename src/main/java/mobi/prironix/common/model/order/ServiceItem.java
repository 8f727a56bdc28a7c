/*
 * Mutable pairing of a TravelService code with an optional PriceChange, mapped to the JSON keys
 * "code" and "priceChange" and parcelable for Android. Setters return this so calls chain, as in
 * new ServiceItem().setCode(c).setPriceChange(p). The parcel layout writes code as an ordinal with
 * -1 for null, then the nested PriceChange, and the Parcel constructor reads them back in that
 * order.
 */
package mobi.prironix.common.model.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import mobi.prironix.common.annotation.SerializationExclude;
import mobi.prironix.common.model.logic.TravelService;

public class ServiceItem implements Parcelable {

    @SerializationExclude
    public static final Parcelable.Creator<ServiceItem> CREATOR = new Parcelable.Creator<ServiceItem>() {
        public ServiceItem createFromParcel(Parcel parcel) {
            return new ServiceItem(parcel);
        }

        public ServiceItem[] newArray(int size) {
            return new ServiceItem[size];
        }
    };

    @SerializedName("code")
    private TravelService code;

    @SerializedName("priceChange")
    private PriceChange priceChange;

    /**
     * Leaves both fields null until the setters run.
     */
    public ServiceItem() {
    }

    public ServiceItem(TravelService code, PriceChange priceChange) {
        this.code = code;
        this.priceChange = priceChange;
    }

    protected ServiceItem(Parcel in) {
        int travelServiceTmp = in.readInt();
        // -1 means a null code; other values index TravelService.values(), so the enum order must
        // be the same when writing and reading.
        this.code = travelServiceTmp == -1 ? null : TravelService.values()[travelServiceTmp];
        this.priceChange = in.readParcelable(PriceChange.class.getClassLoader());
    }

    public TravelService getCode() {
        return code;
    }

    public ServiceItem setCode(TravelService code) {
        this.code = code;
        return this;
    }

    public PriceChange getPriceChange() {
        return priceChange;
    }

    public ServiceItem setPriceChange(PriceChange priceChange) {
        this.priceChange = priceChange;
        return this;
    }

    /**
     * Absence is signalled only by null; no default PriceChange is substituted.
     */
    public boolean isPriceChangePresent() {
        return priceChange != null;
    }

    @Override
    public boolean equals(Object o) {
        // Two items are equal when their codes match and their price changes are either both null
        // or equal by PriceChange.equals.
        if (this == o) return true;
        if (!(o instanceof ServiceItem)) return false;

        ServiceItem that = (ServiceItem) o;

        if (!code.equals(that.code)) return false;
        return priceChange != null ? priceChange.equals(that.priceChange) : that.priceChange == null;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combination with null fields counting as 0, so an item with
        // a null priceChange hashes to 31 times its code's hash.
        int result = code != null ? code.hashCode() : 0;
        result = 31 * result + (priceChange != null ? priceChange.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code == null ? -1 : this.code.ordinal());
        dest.writeParcelable(this.priceChange, flags);
    }
}
