/*
 * Holds the list of service items under the JSON key "services" and can also be written to and
 * read from an Android Parcel. The default constructor and setServices both keep the list non-null
 * by using an immutable empty list in its place, which lets hasServices call isEmpty without a
 * null check. writeToParcel and the Parcel constructor must stay in step, since both move the one
 * typed list through ServiceItem.CREATOR.
 */
package mobi.prironix.driver.model.rest.request.signup;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import mobi.prironix.common.annotation.SerializationExclude;
import mobi.prironix.common.model.order.ServiceItem;

public class Services implements Parcelable {

    public Services() {
        services = Collections.emptyList();
    }

    @SerializedName(value = "services")
    private List<ServiceItem> services;

    @SerializationExclude
    public static final Creator<Services> CREATOR = new Creator<Services>() {
        @Override
        public Services createFromParcel(Parcel in) {
            return new Services(in);
        }

        @Override
        public Services[] newArray(int size) {
            return new Services[size];
        }
    };

    /**
     * Rebuilds the list with ServiceItem.CREATOR in the same form that writeToParcel writes it
     * with writeTypedList.
     */
    protected Services(Parcel in) {
        services = in.createTypedArrayList(ServiceItem.CREATOR);
    }

    /**
     * True only when the list has at least one item, so an empty list from the default constructor
     * gives false.
     */
    public boolean hasServices(){
        return !this.services.isEmpty();
    }

    public List<ServiceItem> getServices() {
        return services;
    }

    public Services setServices(List<ServiceItem> services) {
        // A null argument becomes an immutable empty list, so later calls that add to the returned
        // list would throw. Returning this allows chained calls.
        this.services = (services == null) ? Collections.<ServiceItem>emptyList() : services;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.services);
    }
}
