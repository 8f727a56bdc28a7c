/*
 * Base for payment records holding a start and end Instant. Gson fills them from the "start" and
 * "end" keys, or the Parcel constructor restores them. The Parcel constructor reads the values in
 * the same order writeToParcel writes them, so any fields a subclass adds must follow these two in
 * both places.
 */
package mobi.prironix.driver.model.rest.response.payment.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.joda.time.Instant;

public abstract class AbstractDailyPaymentDetails implements Parcelable {

    @SerializedName("start")
    private Instant start;
    @SerializedName("end")
    private Instant end;

    protected AbstractDailyPaymentDetails() {
    }

    /**
     * Reads start and then end, matching the order of writeToParcel. writeSerializable keeps
     * nulls, so a missing Instant comes back as null.
     */
    protected AbstractDailyPaymentDetails(Parcel parcel) {
        start = (Instant)parcel.readSerializable();
        end = (Instant)parcel.readSerializable();
    }

    public Instant getStart() {
        return start;
    }

    public Instant getEnd() {
        return end;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeSerializable(start);
        parcel.writeSerializable(end);
    }
}
