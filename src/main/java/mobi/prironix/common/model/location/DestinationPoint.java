/*
 * Wraps a list of TripPoints as a trip's destination and serves as both a JsonArrayWrapper and a
 * Parcelable. The constructors and setItems pass their input through require. The no-argument
 * constructor leaves items unset until setItems runs.
 */
package mobi.prironix.common.model.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.List;

import mobi.prironix.common.config.gson.JsonArrayWrapper;

import static mobi.prironix.common.utils.DataUtils.require;

public class DestinationPoint implements Parcelable, JsonArrayWrapper<TripPoint> {

    public static final Creator<DestinationPoint> CREATOR = new Creator<DestinationPoint>() {
        @Override
        public DestinationPoint createFromParcel(Parcel source) {
            return new DestinationPoint(source);
        }

        @Override
        public DestinationPoint[] newArray(int size) {
            return new DestinationPoint[size];
        }
    };

    /**
     * Unset only after the no-argument constructor; getItems checks it with require on every read.
     */
    private List<TripPoint> items;

    public DestinationPoint(@NonNull List<TripPoint> points) {
        this.items = require(points);
    }

    /**
     * A single point becomes an immutable one-element list, so later changes must go through
     * setItems.
     */
    public DestinationPoint(@NonNull TripPoint point) {
        this.items = Collections.singletonList(require(point));
    }

    public DestinationPoint() {
    }

    /**
     * Reads the elements back with TripPoint.CREATOR, matching the writeTypedList call in
     * writeToParcel.
     */
    private DestinationPoint(Parcel in) {
        this.items = in.createTypedArrayList(TripPoint.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.items);
    }

    @NonNull
    @Override
    public List<TripPoint> getItems() {
        return require(this.items);
    }

    @Override
    public void setItems(@NonNull List<TripPoint> tripPoints) {
        this.items = require(tripPoints);
    }

    /**
     * A single point gives just its name; otherwise the names are joined by newlines, so A and B
     * give A, a newline, then B, and an empty list gives an empty string.
     */
    public String getAllDestinationNames() {
        if (items.size() == 1) {
            return items.get(0).getName();
        } else {
            StringBuilder sb = new StringBuilder();
            for (TripPoint point : items) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(point.getName());
            }
            return sb.toString();
        }
    }
}
