/*
 * Immutable value holding a RatePriceChangeType, a PriceChange and a BigDecimal cost, filled from
 * JSON by Gson field names and passed between Android components as a Parcelable. The parcel
 * layout is fixed: the type as an ordinal int (-1 for null), then priceChange as a nested
 * Parcelable, then cost as a Serializable. The Parcel constructor must read in the same order that
 * writeToParcel writes.
 */
package mobi.prironix.common.model.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

import mobi.prironix.common.annotation.SerializationExclude;

public class RatePriceChange implements Parcelable {

    /**
     * Kept out of serialization by the project annotation; Android calls it to rebuild instances
     * through the Parcel constructor.
     */
    @SerializationExclude
    public static final Parcelable.Creator<RatePriceChange> CREATOR = new Parcelable.Creator<RatePriceChange>() {
        @Override
        public RatePriceChange createFromParcel(Parcel source) {
            return new RatePriceChange(source);
        }

        @Override
        public RatePriceChange[] newArray(int size) {
            return new RatePriceChange[size];
        }
    };

    @SerializedName("type")
    private final RatePriceChangeType type;

    @SerializedName("priceChange")
    private final PriceChange priceChange;

    @SerializedName("cost")
    private final BigDecimal cost;

    public RatePriceChange(RatePriceChangeType type, PriceChange priceChange, BigDecimal cost) {
        this.type = type;
        this.priceChange = priceChange;
        this.cost = cost;
    }

    protected RatePriceChange(Parcel in) {
        int tmpType = in.readInt();
        // -1 marks a null type; any other value indexes values(), so the enum order must be the
        // same when writing and reading.
        this.type = tmpType == -1 ? null : RatePriceChangeType.values()[tmpType];
        this.priceChange = in.readParcelable(PriceChange.class.getClassLoader());
        this.cost = (BigDecimal) in.readSerializable();
    }

    public RatePriceChangeType getType() {
        return type;
    }

    public PriceChange getPriceChange() {
        return priceChange;
    }

    public BigDecimal getCost() {
        return cost;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal is written, not the name; for example night is written as 3.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeParcelable(this.priceChange, flags);
        dest.writeSerializable(this.cost);
    }
}
