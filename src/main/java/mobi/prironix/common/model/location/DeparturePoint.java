/*
 * TripPoint subtype for the start of a trip. It adds no fields and forwards each constructor to
 * TripPoint.
 */
package mobi.prironix.common.model.location;

import android.os.Parcel;

public class DeparturePoint extends TripPoint {

    /**
     * Its own Creator makes unparcelling go through the DeparturePoint constructor rather than
     * TripPoint's.
     */
    public static final Creator<DeparturePoint> CREATOR = new Creator<DeparturePoint>() {
        @Override
        public DeparturePoint createFromParcel(Parcel source) {
            return new DeparturePoint(source);
        }

        @Override
        public DeparturePoint[] newArray(int size) {
            return new DeparturePoint[size];
        }
    };

    public DeparturePoint(String buildingId, String name, LocationPoint point) {
        super(buildingId, name, point);
    }

    public DeparturePoint(String name, LocationPoint point) {
        super(name, point);
    }

    public DeparturePoint(LocationPoint point) {
        super(point);
    }

    protected DeparturePoint(Parcel in) {
        super(in);
    }
}
