/*
 * Holds a start and end instant for a refunded daily payment. It is filled from JSON by Gson and
 * parceled as two serializable Joda Instant values, start first.
 */
package mobi.prironix.driver.model.rest.response.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.joda.time.Instant;

public class RefundDailyPaymentDetails implements Parcelable {

    public static final Parcelable.Creator<RefundDailyPaymentDetails> CREATOR = new Parcelable.Creator<RefundDailyPaymentDetails>() {
        @Override
        public RefundDailyPaymentDetails createFromParcel(Parcel source) {
            return new RefundDailyPaymentDetails(source);
        }

        @Override
        public RefundDailyPaymentDetails[] newArray(int size) {
            return new RefundDailyPaymentDetails[size];
        }
    };

    @SerializedName("start")
    private Instant start;

    @SerializedName("end")
    private Instant end;

    public RefundDailyPaymentDetails() {
    }

    /**
     * Reads start before end, the same order writeToParcel uses. Swapping either side would
     * exchange the two values.
     */
    protected RefundDailyPaymentDetails(Parcel in) {
        this.start = (Instant) in.readSerializable();
        this.end = (Instant) in.readSerializable();
    }

    public Instant getStart() {
        return start;
    }

    public Instant getEnd() {
        return end;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Joda Instant is Serializable, so writeSerializable handles both values, including null.
        dest.writeSerializable(this.start);
        dest.writeSerializable(this.end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
