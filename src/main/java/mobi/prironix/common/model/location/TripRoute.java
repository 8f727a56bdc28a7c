/*
 * Ordered list of route segments, each tagged in-city or out-of-city. It is exposed through
 * JsonArrayWrapper so the whole list can be read or replaced as items, and is Parcelable. The list
 * starts as an immutable empty list and is read-only after the list constructor or setItems.
 * isIntercityRoute reports whether both kinds of segment occur anywhere in the route.
 */
package mobi.prironix.common.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import mobi.prironix.common.annotation.SerializationExclude;
import mobi.prironix.common.config.gson.JsonArrayWrapper;
import mobi.prironix.common.model.logic.TripRouteType;

public class TripRoute
        implements JsonArrayWrapper<TripRouteItem>, Parcelable {

    @SerializationExclude
    public static final Creator<TripRoute> CREATOR = new Creator<TripRoute>() {
        @Override
        public TripRoute createFromParcel(Parcel source) {
            return new TripRoute(source);
        }

        @Override
        public TripRoute[] newArray(int size) {
            return new TripRoute[size];
        }
    };

    /**
     * List of route segments
     */
    @SerializedName("routes")
    private List<TripRouteItem> routes = Collections.emptyList();

    public TripRoute() {
    }

    /**
     * createTypedArrayList returns a mutable list, so unlike the other constructors this one does
     * not wrap it read-only.
     */
    protected TripRoute(Parcel in) {
        routes = in.createTypedArrayList(TripRouteItem.CREATOR);
    }

    /**
     * Collections.unmodifiableList is a view, not a copy, so later additions to the passed list
     * still show up in this route.
     */
    public TripRoute(List<TripRouteItem> routes) {
        this.routes = Collections.unmodifiableList(routes);
    }

    @Override
    public List<TripRouteItem> getItems() {
        return routes;
    }

    @Override
    public void setItems(List<TripRouteItem> items) {
        this.routes = Collections.unmodifiableList(items);
    }

    /**
     * Returns true as soon as at least one in_city and one out_city segment have both been seen,
     * in any order. city_border and null types are skipped. Example: [out_city, city_border,
     * in_city] returns true at the third item, while [in_city, in_city] returns false.
     */
    public boolean isIntercityRoute() {
        int inCities = 0;
        int outCities = 0;
        for (TripRouteItem routeItem : routes) {
            if (routeItem.getType() == TripRouteType.in_city) {
                inCities++;
                if (inCities > 0 && outCities > 0) return true;
            } else if (routeItem.getType() == TripRouteType.out_city) {
                outCities++;
                if (inCities > 0 && outCities > 0) return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.routes);
    }
}
