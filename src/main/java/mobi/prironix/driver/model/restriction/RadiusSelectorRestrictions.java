/*
 * Immutable set of limits for a radius selector: a list of allowed radius items plus a minimum and
 * maximum price. It is built either from values or from a Parcel. The Parcel constructor reads the
 * list, then minPrice, then maxPrice, in the same order writeToParcel writes them.
 */
package mobi.prironix.driver.model.restriction;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.List;

import mobi.prironix.common.model.item.impl.AllowedValueTextItem;
import mobi.prironix.common.model.restriction.Restrictions;

public class RadiusSelectorRestrictions implements Restrictions {

    public static final Parcelable.Creator<RadiusSelectorRestrictions> CREATOR = new Parcelable.Creator<RadiusSelectorRestrictions>() {
        @Override
        public RadiusSelectorRestrictions createFromParcel(Parcel source) {
            return new RadiusSelectorRestrictions(source);
        }

        @Override
        public RadiusSelectorRestrictions[] newArray(int size) {
            return new RadiusSelectorRestrictions[size];
        }
    };

    /**
     * Final, but the list is stored by reference, so the object is only as immutable as the list
     * it is given.
     */
    private final List<AllowedValueTextItem> radiuses;

    private final BigDecimal minPrice;

    private final BigDecimal maxPrice;

    /**
     * Stores the list as passed without copying, so later changes the caller makes to it show
     * through getRadiuses.
     */
    public RadiusSelectorRestrictions(List<AllowedValueTextItem> radiuses, BigDecimal minPrice, BigDecimal maxPrice) {
        this.radiuses = radiuses;
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
    }

    protected RadiusSelectorRestrictions(Parcel in) {
        // createTypedArrayList pairs with writeTypedList and rebuilds each item through
        // AllowedValueTextItem.CREATOR. A null list comes back as null.
        this.radiuses = in.createTypedArrayList(AllowedValueTextItem.CREATOR);
        this.minPrice = (BigDecimal) in.readSerializable();
        this.maxPrice = (BigDecimal) in.readSerializable();
    }

    public List<AllowedValueTextItem> getRadiuses() {
        return radiuses;
    }

    public BigDecimal getMinPrice() {
        return minPrice;
    }

    public BigDecimal getMaxPrice() {
        return maxPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each item is written without its class name. This is why the reader must supply
        // AllowedValueTextItem.CREATOR explicitly.
        dest.writeTypedList(this.radiuses);
        dest.writeSerializable(this.minPrice);
        dest.writeSerializable(this.maxPrice);
    }
}
