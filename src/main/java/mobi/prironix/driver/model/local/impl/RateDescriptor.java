/*
 * Immutable description of a rate that can travel between Android components as a Parcelable: its
 * RateType plus four int values used as icon, header text, notes and recommendation. writeToParcel
 * and the Parcel constructor must write and read the same five ints in the same order, with the
 * rate type stored by its enum ordinal.
 */
package mobi.prironix.driver.model.local.impl;

import android.os.Parcel;
import android.os.Parcelable;

import mobi.prironix.common.model.item.IconableItem;
import mobi.prironix.common.model.logic.RateType;

public class RateDescriptor implements IconableItem, Parcelable {
    private final RateType rateType;
    private final int icon;
    private final int header;
    private final int notes;
    private final int recommend;

    public RateDescriptor(RateType rateType, int icon, int header, int notes, int recommend) {
        this.rateType = rateType;
        this.icon = icon;
        this.header = header;
        this.notes = notes;
        this.recommend = recommend;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; the -1 marker restores a
     * null rate type, and any other value is taken as an ordinal.
     */
    protected RateDescriptor(Parcel in) {
        int tmpRateType = in.readInt();
        rateType = tmpRateType == -1 ? null : RateType.values()[tmpRateType];
        icon = in.readInt();
        header = in.readInt();
        notes = in.readInt();
        recommend = in.readInt();
    }

    /**
     * Requires a non-null rate type; the index is the enum ordinal, so it shifts if RateType
     * constants are reordered.
     */
    public int getIndex() {
        return rateType.ordinal();
    }

    public RateType getRateType() {return rateType;}

    @Override
    public int getIcon() {
        return icon;
    }

    @Override
    public int getText() {
        return header;
    }

    public int getHeader() {
        return header;
    }

    public int getNotes() {
        return notes;
    }

    public int getRecommend() {
        return recommend;
    }

    public static final Creator<RateDescriptor> CREATOR = new Creator<RateDescriptor>() {
        @Override
        public RateDescriptor createFromParcel(Parcel in) {
            return new RateDescriptor(in);
        }

        @Override
        public RateDescriptor[] newArray(int size) {
            return new RateDescriptor[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rateType == null ? -1 : rateType.ordinal());
        dest.writeInt(icon);
        dest.writeInt(header);
        dest.writeInt(notes);
        dest.writeInt(recommend);
    }
}
