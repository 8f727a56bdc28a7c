/*
 * Extends the shared order details with an end instant and a daily payment amount, and carries
 * them across Android parcels. Parceling chains to AbstractOrderDetails, which writes and reads
 * its own fields first; this class then appends its two values. The constructor and writeToParcel
 * must stay in the same order, or the fields are read back shifted.
 */
package mobi.prironix.driver.model.rest.response.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

import mobi.prironix.driver.model.rest.response.payment.base.AbstractOrderDetails;

import org.joda.time.Instant;

public class ExpensesDailyCommissionDetails extends AbstractOrderDetails {

    public static final Parcelable.Creator<ExpensesDailyCommissionDetails> CREATOR = new Parcelable.Creator<ExpensesDailyCommissionDetails>() {
        @Override
        public ExpensesDailyCommissionDetails createFromParcel(Parcel source) {
            return new ExpensesDailyCommissionDetails(source);
        }

        @Override
        public ExpensesDailyCommissionDetails[] newArray(int size) {
            return new ExpensesDailyCommissionDetails[size];
        }
    };

    @SerializedName("end")
    private Instant end;

    @SerializedName("dailyPayment")
    private BigDecimal dailyPayment;

    public ExpensesDailyCommissionDetails() {
    }

    /**
     * super(in) must run first because the superclass fields sit at the front of the parcel; end
     * and dailyPayment follow in the order writeToParcel wrote them.
     */
    protected ExpensesDailyCommissionDetails(Parcel in) {
        super(in);
        this.end = (Instant) in.readSerializable();
        this.dailyPayment = (BigDecimal) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the superclass part before the two local fields matches the read order in the
        // Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeSerializable(this.end);
        dest.writeSerializable(this.dailyPayment);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Instant getEnd() {
        return end;
    }

    public BigDecimal getDailyPayment() {
        return dailyPayment;
    }

}
