/*
 * A model held only as a code and a name, with no brand attached. Because getCarBrand returns
 * null, each full-name and full-code method that CarModel derives from the brand is overridden
 * here to return the plain values instead. The names list is empty, so strictMatch and
 * appropriateMatch never match, while isComplete still reports true through CarModel.
 */
package mobi.prironix.driver.model.local.car;

import android.os.Parcel;
import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.List;

import mobi.prironix.common.utils.DataUtils;

public class CarLocalModelImpl implements CarModel {

    private final String code;
    private final String name;

    public CarLocalModelImpl(@NonNull String code, @NonNull String name) {
        this.code = DataUtils.require(code);
        this.name = DataUtils.require(name);
    }

    protected CarLocalModelImpl(Parcel in) {
        this.code = in.readString();
        this.name = in.readString();
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getPrimaryName() {
        return name;
    }

    /**
     * Null brand; callers of getCarBrand on this type must handle it.
     */
    @Override
    public CarBrand getCarBrand() {
        return null;
    }

    @Override
    public String getAlternativeName() {
        return null;
    }

    @Override
    public List<String> getNames() {
        return Collections.emptyList();
    }

    @Override
    public String getFullCode() {
        return code;
    }

    @Override
    public String getFullPrimaryName() {
        return name;
    }

    @Override
    public String getFullAlternativeName() {
        return null;
    }

    @Override
    public String getFullName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the code and name are written, and the Parcel constructor reads them back in this same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
    }

    public static final Creator<CarLocalModelImpl> CREATOR = new Creator<CarLocalModelImpl>() {
        @Override
        public CarLocalModelImpl createFromParcel(Parcel in) {
            return new CarLocalModelImpl(in);
        }

        @Override
        public CarLocalModelImpl[] newArray(int size) {
            return new CarLocalModelImpl[size];
        }
    };
}
