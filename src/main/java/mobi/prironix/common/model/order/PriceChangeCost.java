/*
 * Extends PriceChange with a cost amount, which is parcelled after the parent's fields; reader and
 * writer keep that same order.
 */
package mobi.prironix.common.model.order;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class PriceChangeCost extends PriceChange {
    @SerializedName("cost")
    private BigDecimal cost;

    /**
     * Copies type, vector and value from the given change; cost stays null until setCost is
     * called.
     */
    public PriceChangeCost(PriceChange priceChange) {
        this.setType(priceChange.getType());
        this.setVector(priceChange.getVector());
        this.setValue(priceChange.getValue());
    }

    public PriceChangeCost() {
    }

    protected PriceChangeCost(Parcel in) {
        super(in);
        cost = (BigDecimal) in.readSerializable();
    }

    public BigDecimal getCost() {
        return cost;
    }

    public PriceChangeCost setCost(BigDecimal cost) {
        this.cost = cost;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(cost);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Has its own creator, so unparceling yields a PriceChangeCost with its cost rather than a
     * plain PriceChange.
     */
    public static final Creator<PriceChangeCost> CREATOR = new Creator<PriceChangeCost>() {
        @Override
        public PriceChangeCost createFromParcel(Parcel in) {
            return new PriceChangeCost(in);
        }

        @Override
        public PriceChangeCost[] newArray(int size) {
            return new PriceChangeCost[size];
        }
    };
}
