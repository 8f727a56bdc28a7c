/*
 * Holds the driver's balance, daily payment and minimum balance as BigDecimal. Gson fills them
 * from JSON, the three-argument constructor sets them directly, or the Parcel constructor restores
 * them. WorkStartResponse and WorkStopResponse nest it, and PaymentRequiredResponse extends it.
 */
package mobi.prironix.driver.model.rest.response.work;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BalanceResponse implements Parcelable {

    public static final Parcelable.Creator<BalanceResponse> CREATOR = new Parcelable.Creator<BalanceResponse>() {
        @Override
        public BalanceResponse createFromParcel(Parcel source) {
            return new BalanceResponse(source);
        }

        @Override
        public BalanceResponse[] newArray(int size) {
            return new BalanceResponse[size];
        }
    };

    @SerializedName("balance")
    private BigDecimal balance;

    @SerializedName("dailyPayment")
    private BigDecimal dailyPayment;

    @SerializedName("minBalance")
    private BigDecimal minBalance;

    public BalanceResponse() {
    }

    public BalanceResponse(BigDecimal balance, BigDecimal dailyPayment, BigDecimal minBalance) {
        this.balance = balance;
        this.dailyPayment = dailyPayment;
        this.minBalance = minBalance;
    }

    /**
     * Reads balance, dailyPayment and then minBalance, in exactly the order writeToParcel writes
     * them. Swapping any two would silently exchange values.
     */
    protected BalanceResponse(Parcel in) {
        this.balance = (BigDecimal) in.readSerializable();
        this.dailyPayment = (BigDecimal) in.readSerializable();
        this.minBalance = (BigDecimal) in.readSerializable();
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public BigDecimal getDailyPayment() {
        return dailyPayment;
    }

    /**
     * Divides at the scale of balance, rounding half up, then truncates to int. For example,
     * 250.00 / 100 gives 2.50, which yields 2. By contrast, 250 / 100 at scale 0 rounds 2.5 to 3.
     * Throws ArithmeticException if dailyPayment is zero and NullPointerException if either field
     * is null.
     */
    public int getWorkDayCount() {
        return balance.divide(dailyPayment, RoundingMode.HALF_UP).intValue();
    }

    public BigDecimal getMinBalance() {
        return minBalance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.balance);
        dest.writeSerializable(this.dailyPayment);
        dest.writeSerializable(this.minBalance);
    }
}
