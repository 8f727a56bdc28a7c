/*
 * Holds car running costs for sign-up: price, average fuel consumption and an int maintenance
 * cost. The two BigDecimal values go through a Parcel by Java serialization and the int goes
 * directly, in the same order on write and read. The int defaults to 0 when it is never set, while
 * the decimals default to null.
 */
package mobi.prironix.driver.model.rest.request.signup;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class CarUsage implements Parcelable {

    public static final Creator<CarUsage> CREATOR = new Creator<CarUsage>() {
        @Override
        public CarUsage createFromParcel(Parcel parcel) {
            return new CarUsage(parcel);
        }

        @Override
        public CarUsage[] newArray(int i) {
            return new CarUsage[i];
        }
    };

    @SerializedName("price")
    private BigDecimal price;

    @SerializedName("avgFuelConsumption")
    private BigDecimal avgFuelConsumption;

    @SerializedName("maintenanceCost")
    private int maintenanceCost;

    public CarUsage() {
    }

    /**
     * readSerializable gives null for a value written as null, so an unset price or consumption
     * comes back null; the casts rely on the writer having stored BigDecimal values.
     */
    protected CarUsage(Parcel in) {
        price = (BigDecimal) in.readSerializable();
        avgFuelConsumption = (BigDecimal) in.readSerializable();
        maintenanceCost = in.readInt();
    }

    public BigDecimal getAvgFuelConsumption() {
        return avgFuelConsumption;
    }

    public CarUsage setAvgFuelConsumption(BigDecimal avgFuelConsumption) {
        this.avgFuelConsumption = avgFuelConsumption;
        return this;
    }

    public int getMaintenanceCost() {
        return maintenanceCost;
    }

    public CarUsage setMaintenanceCost(int maintenanceCost) {
        this.maintenanceCost = maintenanceCost;
        return this;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public CarUsage setPrice(BigDecimal price) {
        this.price = price;
        return this;
    }

    /**
     * BigDecimal equals also compares scale, so prices of 10.0 and 10.00 make two CarUsage objects
     * unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CarUsage carUsage = (CarUsage) o;

        if (maintenanceCost != carUsage.maintenanceCost) return false;
        if (price != null ? !price.equals(carUsage.price) : carUsage.price != null) return false;
        //noinspection SimplifiableIfStatement
        if (avgFuelConsumption != null ? !avgFuelConsumption.equals(carUsage.avgFuelConsumption) : carUsage.avgFuelConsumption != null)
            return false;

        return true;
    }

    /**
     * The int cost is added after the 31 multiply; for example, with both decimals null and a cost
     * of 5, the result goes 0, then 31*0+0 = 0, then 31*0+5 = 5.
     */
    @Override
    public int hashCode() {
        int result = price != null ? price.hashCode() : 0;
        result = 31 * result + (avgFuelConsumption != null ? avgFuelConsumption.hashCode() : 0);
        result = 31 * result + maintenanceCost;
        return result;
    }

    /**
     * The order must match the Parcel constructor: price, then consumption, then cost.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeSerializable(price);
        parcel.writeSerializable(avgFuelConsumption);
        parcel.writeInt(maintenanceCost);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
