/*
 * One route segment: a TripRouteType plus the points travelled under it. Gson writes "type" before
 * "route", and the Parcelable form stores the type as its ordinal.
 */
package mobi.prironix.common.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.annotation.SerializationOrder;
import mobi.prironix.common.model.logic.TripRouteType;

public class TripRouteItem
        implements Parcelable {

    public static final Creator<TripRouteItem> CREATOR = new Creator<TripRouteItem>() {
        @Override
        public TripRouteItem createFromParcel(Parcel source) {
            return new TripRouteItem(source);
        }

        @Override
        public TripRouteItem[] newArray(int size) {
            return new TripRouteItem[size];
        }
    };

    @SerializedName("type")
    @SerializationOrder(1)
    private TripRouteType type;

    @SerializedName("route")
    @SerializationOrder(2)
    private List<LocationPoint> locationPoints;

    /**
     * Creates the mutable point list that TripRouteBuilder appends to. The no-argument constructor
     * leaves both fields null.
     */
    public TripRouteItem(TripRouteType type) {
        this.type = type;
        this.locationPoints = new ArrayList<>(40);
    }

    public TripRouteItem() {
    }

    /**
     * A stored -1 means a null type; any other value indexes TripRouteType.values(), so reordering
     * or removing enum constants changes what parceled data decodes to.
     */
    protected TripRouteItem(Parcel in) {
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : TripRouteType.values()[tmpType];
        this.locationPoints = in.createTypedArrayList(LocationPoint.CREATOR);
    }

    public TripRouteType getType() {
        return type;
    }

    public List<LocationPoint> getLocationPoints() {
        return locationPoints;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes -1 for a null type so the reading constructor can restore null instead of failing
        // on ordinal().
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeTypedList(this.locationPoints);
    }
}
