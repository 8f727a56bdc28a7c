/*
 * Holds the totals of a work report: order count, work time as text, distance, cost, commission,
 * optional per-kilometre price and expenses, and profit. The public constructor normalizes every
 * decimal to a fixed scale. The class travels between Android components as a Parcelable, writing
 * and reading its fields in the same order. Optional amounts stay null when absent, and the has
 * methods let callers test for them before formatting.
 */
package mobi.prironix.driver.model.local.order;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ResultReport implements Parcelable {

    private final int orderCount;
    private final String totalWorkTime;
    private final BigDecimal totalDistance;
    private final BigDecimal totalCost;
    private final BigDecimal totalCommission;

    /**
     * The four fields below are optional; null means the value is absent, as the matching has
     * methods test.
     */
    private final BigDecimal pricePerKm;
    private final BigDecimal maintenanceCost;
    private final BigDecimal fuelExpenses;
    private final BigDecimal taxes;

    private final BigDecimal profit;

    /**
     * Rounds half up, to three decimals for distance and two for money. For example, a distance of
     * 12.3456 becomes 12.346 and a cost of 10.005 becomes 10.01. The nullable amounts are rounded
     * only when present. Passing null for distance, cost, commission or profit throws
     * NullPointerException at setScale.
     */
    public ResultReport(int orderCount,
                        @NonNull String totalWorkTime,
                        @NonNull BigDecimal totalDistance,
                        @NonNull BigDecimal totalCost,
                        @NonNull BigDecimal totalCommission,
                        @Nullable BigDecimal pricePerKm,
                        @Nullable BigDecimal maintenanceCost,
                        @Nullable BigDecimal fuelExpenses,
                        @Nullable BigDecimal taxes,
                        @NonNull BigDecimal profit) {
        this.orderCount = orderCount;
        this.totalWorkTime = totalWorkTime;
        this.totalDistance = totalDistance.setScale(3, RoundingMode.HALF_UP);
        this.totalCost = totalCost.setScale(2, RoundingMode.HALF_UP);
        this.totalCommission = totalCommission.setScale(2, RoundingMode.HALF_UP);
        this.pricePerKm = pricePerKm != null ? pricePerKm.setScale(2, RoundingMode.HALF_UP) : null;
        this.maintenanceCost = maintenanceCost != null ? maintenanceCost.setScale(2, RoundingMode.HALF_UP) : null;
        this.fuelExpenses = fuelExpenses != null ? fuelExpenses.setScale(2, RoundingMode.HALF_UP) : null;
        this.taxes = taxes != null ? taxes.setScale(2, RoundingMode.HALF_UP) : null;
        this.profit = profit.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch would shift every
     * later value. No rescaling happens here because a serialized BigDecimal keeps its scale, and
     * readSerializable returns null for a null that was written.
     */
    protected ResultReport(Parcel in) {
        orderCount = in.readInt();
        totalWorkTime = in.readString();
        totalDistance = (BigDecimal) in.readSerializable();
        totalCost = (BigDecimal) in.readSerializable();
        totalCommission = (BigDecimal) in.readSerializable();
        pricePerKm = (BigDecimal) in.readSerializable();
        maintenanceCost = (BigDecimal) in.readSerializable();
        fuelExpenses = (BigDecimal) in.readSerializable();
        taxes = (BigDecimal) in.readSerializable();
        profit = (BigDecimal) in.readSerializable();
    }

    public int getOrderCount() {
        return orderCount;
    }

    public String getTotalWorkTime() {
        return totalWorkTime;
    }

    public BigDecimal getTotalDistance() {
        return totalDistance;
    }

    public BigDecimal getTotalCost() {
        return totalCost;
    }

    public BigDecimal getTotalCommission() {
        return totalCommission;
    }

    public BigDecimal getPricePerKm() {
        return pricePerKm;
    }

    public boolean hasPricePerKm() {
        return pricePerKm != null;
    }

    public BigDecimal getMaintenanceCost() {
        return maintenanceCost;
    }

    public boolean hasMaintenanceCost() {
        return maintenanceCost != null;
    }

    public BigDecimal getFuelExpenses() {
        return fuelExpenses;
    }

    public boolean hasFuelExpenses() {
        return fuelExpenses != null;
    }

    public BigDecimal getTaxes() {
        return taxes;
    }

    public boolean hasTaxes() {
        return taxes != null;
    }

    public BigDecimal getProfit() {
        return profit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each BigDecimal goes through writeSerializable, which also accepts the null optional
     * amounts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orderCount);
        dest.writeString(totalWorkTime);
        dest.writeSerializable(totalDistance);
        dest.writeSerializable(totalCost);
        dest.writeSerializable(totalCommission);
        dest.writeSerializable(pricePerKm);
        dest.writeSerializable(maintenanceCost);
        dest.writeSerializable(fuelExpenses);
        dest.writeSerializable(taxes);
        dest.writeSerializable(profit);
    }

    /**
     * Required by Parcelable so the platform can rebuild instances through the Parcel constructor.
     */
    public static final Creator<ResultReport> CREATOR = new Creator<ResultReport>() {
        @Override
        public ResultReport createFromParcel(Parcel in) {
            return new ResultReport(in);
        }

        @Override
        public ResultReport[] newArray(int size) {
            return new ResultReport[size];
        }
    };
}
