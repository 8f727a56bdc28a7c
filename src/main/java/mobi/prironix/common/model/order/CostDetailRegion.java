/*
 * Distance and cost for one region of an order's price breakdown, filled from JSON by Gson names
 * and passed as a Parcel. The getters return the raw fields, which may be null, and the setters
 * return this so calls can be chained. Both BigDecimals travel as Serializable values, and the
 * read order matches the write order.
 */
package mobi.prironix.common.model.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class CostDetailRegion implements Parcelable {

    @SerializedName("distance")
    private BigDecimal distance;

    @SerializedName("cost")
    private BigDecimal cost;


    public CostDetailRegion() {
    }

    /**
     * Reads distance then cost, the same order writeToParcel uses.
     */
    protected CostDetailRegion(Parcel in) {
        this.distance = (BigDecimal) in.readSerializable();
        this.cost = (BigDecimal) in.readSerializable();
    }


    /**
     * Returns null when no distance was set.
     */
    public BigDecimal getDistance() {
        return distance;
    }

    /**
     * Returns this so that, for example, new CostDetailRegion().setDistance(d).setCost(c) builds a
     * region in one expression.
     */
    public CostDetailRegion setDistance(BigDecimal distance) {
        this.distance = distance;
        return this;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public CostDetailRegion setCost(BigDecimal cost) {
        this.cost = cost;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.distance);
        dest.writeSerializable(this.cost);
    }

    public static final Creator<CostDetailRegion> CREATOR = new Creator<CostDetailRegion>() {
        @Override
        public CostDetailRegion createFromParcel(Parcel source) {
            return new CostDetailRegion(source);
        }

        @Override
        public CostDetailRegion[] newArray(int size) {
            return new CostDetailRegion[size];
        }
    };
}
