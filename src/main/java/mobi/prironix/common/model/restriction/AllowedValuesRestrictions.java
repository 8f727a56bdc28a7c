/*
 * Parcelable restriction that carries a list of AllowedValueTextItem entries. The list goes into a
 * Parcel as a typed list, so every element is rebuilt through AllowedValueTextItem.CREATOR when
 * read back.
 */
package mobi.prironix.common.model.restriction;

import android.os.Parcel;

import java.util.Collections;
import java.util.List;

import mobi.prironix.common.model.item.impl.AllowedValueTextItem;

public class AllowedValuesRestrictions implements Restrictions {

    public static final Creator<AllowedValuesRestrictions> CREATOR = new Creator<AllowedValuesRestrictions>() {
        @Override
        public AllowedValuesRestrictions createFromParcel(Parcel in) {
            return new AllowedValuesRestrictions(in);
        }

        @Override
        public AllowedValuesRestrictions[] newArray(int size) {
            return new AllowedValuesRestrictions[size];
        }
    };
    private final List<AllowedValueTextItem> items;

    public AllowedValuesRestrictions(List<AllowedValueTextItem> items) {
        this.items = items;
    }

    private AllowedValuesRestrictions(Parcel in) {
        // Mirrors writeTypedList in writeToParcel by creating each element with
        // AllowedValueTextItem.CREATOR.
        items = in.createTypedArrayList(AllowedValueTextItem.CREATOR);
    }

    /**
     * Returns a read-only view over the stored list. The constructor keeps the caller's list as
     * is, so later changes made through that reference still show here.
     */
    public List<AllowedValueTextItem> getItems() {
        return Collections.unmodifiableList(items);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
