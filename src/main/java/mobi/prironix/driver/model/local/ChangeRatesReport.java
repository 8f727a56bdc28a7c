/*
 * Parcelable snapshot of a rates comparison for one driver: an all-drivers flag, the current
 * driver's id, a list of distances and the competing drivers. Both lists are stored as passed, not
 * copied. getNotCurrent picks a driver other than the current one from the drivers list.
 */
package mobi.prironix.driver.model.local;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import mobi.prironix.driver.model.rest.response.items.ConcurrentDriverItem;

public class ChangeRatesReport implements Parcelable {

    private boolean allDrivers;

    private long idCurrentDriver;

    private List<BigDecimal> distances;

    private List<ConcurrentDriverItem> drivers;

    public ChangeRatesReport(boolean allDrivers, long idCurrentDriver,
                             List<BigDecimal> distances, List<ConcurrentDriverItem> drivers) {
        this.allDrivers = allDrivers;
        this.idCurrentDriver = idCurrentDriver;
        this.distances = distances;
        this.drivers = drivers;
    }

    public ChangeRatesReport() {
    }

    public boolean isAllDrivers() {
        return allDrivers;
    }

    public long getIdCurrentDriver() {
        return idCurrentDriver;
    }

    public List<BigDecimal> getDistances() {
        return distances;
    }

    public List<ConcurrentDriverItem> getDrivers() {
        return drivers;
    }

    /**
     * Scans from the end, so it returns the last driver whose id differs from idCurrentDriver.
     * With id 5 and drivers 3, 5, 7 it returns 7; with only driver 5, or an empty list, it throws.
     */
    public ConcurrentDriverItem getNotCurrent() {
        for (int index = drivers.size() - 1; index >= 0; index--) {
            if (idCurrentDriver != drivers.get(index).getId().longValue()) {
                return drivers.get(index);
            }
        }

        //only reached when the list holds no driver other than the current one
        throw new IllegalStateException("Not current driver not found: idCurrentDriver="
                + idCurrentDriver + ", drivers=" + drivers);
    }

    //region Parcelable
    public static final Parcelable.Creator<ChangeRatesReport> CREATOR = new Parcelable.Creator<ChangeRatesReport>() {
        @Override
        public ChangeRatesReport createFromParcel(Parcel in) {
            return new ChangeRatesReport(in);
        }

        @Override
        public ChangeRatesReport[] newArray(int size) {
            return new ChangeRatesReport[size];
        }
    };

    /**
     * Field order must mirror writeToParcel. The boolean travels as a byte, and any non-zero value
     * reads back as true.
     */
    protected ChangeRatesReport(Parcel in) {
        allDrivers = in.readByte() != 0;
        idCurrentDriver = in.readLong();

        // readList appends into an existing list, so a fresh ArrayList is created first.
        distances = new ArrayList<>();
        in.readList(distances, BigDecimal.class.getClassLoader());

        // Rebuilt through ConcurrentDriverItem.CREATOR to match writeTypedList.
        drivers = in.createTypedArrayList(ConcurrentDriverItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (allDrivers ? 1 : 0));
        dest.writeLong(idCurrentDriver);
        dest.writeList(distances);
        dest.writeTypedList(drivers);
    }
    //endregion
}
