/*
 * Carries taximeter settings: an optional list of service items and a universal flag. Both are set
 * through chainable setters, and the object is passed between components as a Parcelable.
 */
package mobi.prironix.driver.model.local.order;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.List;

import mobi.prironix.common.model.order.ServiceItem;

public class TaximeterOptions implements Parcelable {

    /**
     * May be null; getServices and isServicesPresent treat null like an empty list.
     */
    private List<ServiceItem> services;
    private boolean universal = false;

    public TaximeterOptions() {
    }

    /**
     * A null list written with writeTypedList reads back as null here. The flag is stored as one
     * byte, 1 for true.
     */
    protected TaximeterOptions(Parcel in) {
        services = in.createTypedArrayList(ServiceItem.CREATOR);
        universal = in.readByte() != 0;
    }

    public boolean isServicesPresent() {
        return services != null && !services.isEmpty();
    }

    /**
     * Returns the stored list itself, not a copy, or an immutable empty list when none is set.
     */
    @NonNull
    public List<ServiceItem> getServices() {
        return services == null ? Collections.emptyList() : services;
    }

    public TaximeterOptions setServices(@Nullable List<ServiceItem> services) {
        this.services = services;
        return this;
    }

    public boolean isUniversal() {
        return universal;
    }

    public TaximeterOptions setUniversal(boolean universal) {
        this.universal = universal;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(services);
        dest.writeByte((byte) (universal ? 1 : 0));
    }

    public static final Creator<TaximeterOptions> CREATOR = new Creator<TaximeterOptions>() {
        @Override
        public TaximeterOptions createFromParcel(Parcel in) {
            return new TaximeterOptions(in);
        }

        @Override
        public TaximeterOptions[] newArray(int size) {
            return new TaximeterOptions[size];
        }
    };
}
