/*
 * Pairs an integer value with a BigDecimal cost, filled from JSON by Gson or copied through a
 * Parcel; setters return the instance so calls can be chained.
 */
package mobi.prironix.common.model.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class Discount implements Parcelable {
    @SerializedName("value")
    private int value;
    @SerializedName("cost")
    private BigDecimal cost;

    public Discount() {
    }

    public Discount(int value, BigDecimal cost) {
        this.value = value;
        this.cost = cost;
    }

    /**
     * Reads value and then cost, the order writeToParcel writes them; a null cost comes back as
     * null.
     */
    protected Discount(Parcel in) {
        value = in.readInt();
        cost = (BigDecimal) in.readSerializable();
    }

    public int getValue() {
        return value;
    }

    public Discount setValue(int value) {
        this.value = value;
        return this;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public Discount setCost(BigDecimal cost) {
        this.cost = cost;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
        dest.writeSerializable(cost);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable creator that rebuilds a Discount through the parcel constructor.
     */
    public static final Creator<Discount> CREATOR = new Creator<Discount>() {
        @Override
        public Discount createFromParcel(Parcel in) {
            return new Discount(in);
        }

        @Override
        public Discount[] newArray(int size) {
            return new Discount[size];
        }
    };
}
