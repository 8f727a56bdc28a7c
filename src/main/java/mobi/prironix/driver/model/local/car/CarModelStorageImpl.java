/*
 * A model built from a raw row plus its brand, parcelled with the brand nested after the base
 * fields.
 */
package mobi.prironix.driver.model.local.car;

import android.os.Parcel;

import java.util.List;

public class CarModelStorageImpl extends CarItemImpl implements CarModel {

    private final CarBrand carBrand;

    public CarModelStorageImpl(CarBrand brand, List<String> data) {
        super(data);
        carBrand = brand;
    }

    /**
     * Base fields are read first and then the brand, matching writeToParcel; the CarBrand class
     * loader is passed so the brand's concrete class can be resolved.
     */
    private CarModelStorageImpl(Parcel in) {
        super(in);
        carBrand = in.readParcelable(CarBrand.class.getClassLoader());
    }

    @Override
    public CarBrand getCarBrand() {
        return carBrand;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: the base fields must come before the brand for the Parcel constructor to
        // read them correctly.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(carBrand, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CarModelStorageImpl> CREATOR = new Creator<CarModelStorageImpl>() {
        @Override
        public CarModelStorageImpl createFromParcel(Parcel in) {
            return new CarModelStorageImpl(in);
        }

        @Override
        public CarModelStorageImpl[] newArray(int size) {
            return new CarModelStorageImpl[size];
        }
    };
}
