/*
 * Concrete brand built from a raw string row or restored from a Parcel; all of its fields and
 * matching come from CarItemImpl.
 */
package mobi.prironix.driver.model.local.car;

import android.os.Parcel;

import java.util.List;

public class CarBrandStorageImpl extends CarItemImpl implements CarBrand {

    public CarBrandStorageImpl(List<String> data) {
        super(data);
    }

    protected CarBrandStorageImpl(Parcel in) {
        super(in);
    }

    /**
     * Parcelable creator that rebuilds through the Parcel constructor, which reads fields in the
     * order CarItemImpl writes them.
     */
    public static final Creator<CarBrandStorageImpl> CREATOR = new Creator<CarBrandStorageImpl>() {
        @Override
        public CarBrandStorageImpl createFromParcel(Parcel in) {
            return new CarBrandStorageImpl(in);
        }

        @Override
        public CarBrandStorageImpl[] newArray(int size) {
            return new CarBrandStorageImpl[size];
        }
    };
}
