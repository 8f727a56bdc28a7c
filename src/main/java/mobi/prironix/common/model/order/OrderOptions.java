/*
 * Collects the options chosen for an order: a universal flag, a list of travel services, in-city
 * and out-city distances, a price change and a custom price. Gson fills the fields from JSON, or
 * the chainable setters set them, and hasAnyData reports whether any of them carries a value. The
 * same fields are copied through a Parcel, and the constructor reads them in the order
 * writeToParcel writes them.
 */
package mobi.prironix.common.model.order;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.model.logic.TravelService;
import mobi.prironix.common.utils.DataUtils;

public class OrderOptions implements Parcelable {
    @SerializedName("universal")
    private boolean universal = false;
    @SerializedName("services")
    private List<TravelService> services;
    @SerializedName("inCityDistance")
    private BigDecimal inCityDistance;
    @SerializedName("outCityDistance")
    private BigDecimal outCityDistance;
    @SerializedName("extra")
    private PriceChange extra;
    @SerializedName("customPrice")
    private BigDecimal customPrice;

    public OrderOptions() {
    }

    protected OrderOptions(Parcel in) {
        // The boolean travels as one byte, 1 for true and 0 for false.
        universal = in.readByte() != 0;
        // A fresh list is allocated before readList fills it, so after unparceling services is
        // never null, though it may be empty.
        services = new ArrayList<>();
        in.readList(services, TravelService.class.getClassLoader());
        inCityDistance = (BigDecimal) in.readSerializable();
        outCityDistance = (BigDecimal) in.readSerializable();
        extra = in.readParcelable(PriceChange.class.getClassLoader());
        customPrice = (BigDecimal) in.readSerializable();
    }

    public boolean hasAnyData(){
        // Each part counts only when present, so an empty service list or a false universal flag
        // adds nothing, and a new instance returns false.
        return universal || isServicesPresent() || isInCityDistancePresent()
                || isOutCityDistancePresent() || isExtraPresent() || isCustomPricePresent();
    }

    public boolean isServicesPresent() {
        return services != null && !services.isEmpty();
    }

    @NonNull
    public List<TravelService> getServices() {
        return DataUtils.require(services);
    }

    public OrderOptions setServices(List<TravelService> services) {
        this.services = services;
        return this;
    }

    public boolean isUniversal() {
        return universal;
    }

    public OrderOptions setUniversal(boolean universal) {
        this.universal = universal;
        return this;
    }

    public boolean isInCityDistancePresent() {
        return inCityDistance != null;
    }

    /**
     * Unlike getServices this may return null, so check isInCityDistancePresent first.
     */
    public BigDecimal getInCityDistance() {
        return inCityDistance;
    }

    public OrderOptions setInCityDistance(BigDecimal inCityDistance) {
        this.inCityDistance = inCityDistance;
        return this;
    }

    public boolean isOutCityDistancePresent() {
        return outCityDistance != null;
    }

    public BigDecimal getOutCityDistance() {
        return outCityDistance;
    }

    public OrderOptions setOutCityDistance(BigDecimal outCityDistance) {
        this.outCityDistance = outCityDistance;
        return this;
    }

    public BigDecimal getTotalDistance() {
        // Absent distances count as zero. Out-city 7.5 alone gives 7.5, in-city 12 and out-city 3
        // give 15, and neither gives 0.
        BigDecimal total = BigDecimal.ZERO;
        if (isInCityDistancePresent()) {
            total = inCityDistance;
        }
        if (isOutCityDistancePresent()) {
            total = total.add(outCityDistance);
        }

        return total;
    }

    public boolean isExtraPresent() {
        return extra != null;
    }

    /**
     * Goes through DataUtils.require like getServices, while the distance and custom price getters
     * return their field as is.
     */
    public PriceChange getExtra() {
        return DataUtils.require(extra);
    }

    public OrderOptions setExtra(PriceChange extra) {
        this.extra = extra;
        return this;
    }

    public boolean isCustomPricePresent() {
        return customPrice != null;
    }

    public BigDecimal getCustomPrice() {
        return customPrice;
    }

    public OrderOptions setCustomPrice(BigDecimal customPrice) {
        this.customPrice = customPrice;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (universal ? 1 : 0));
        dest.writeList(services);
        dest.writeSerializable(inCityDistance);
        dest.writeSerializable(outCityDistance);
        dest.writeParcelable(extra, flags);
        dest.writeSerializable(customPrice);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderOptions> CREATOR = new Creator<OrderOptions>() {
        @Override
        public OrderOptions createFromParcel(Parcel in) {
            return new OrderOptions(in);
        }

        @Override
        public OrderOptions[] newArray(int size) {
            return new OrderOptions[size];
        }
    };
}
