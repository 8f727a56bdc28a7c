/*
 * Carries two BigDecimal amounts, daily and cross, that Gson fills from JSON. The same object can
 * also be written to and read back from an Android Parcel.
 */
package mobi.prironix.driver.model.rest.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class InitPaymentResponse implements Parcelable {

    @SerializedName("daily")
    private BigDecimal daily;

    @SerializedName("cross")
    private BigDecimal cross;

    public BigDecimal getDaily() {
        return daily;
    }

    public BigDecimal getCross() {
        return cross;
    }

    public InitPaymentResponse() {
    }

    /**
     * Reads daily first and cross second, in the same order writeToParcel writes them. Changing
     * the order on only one side would swap the two amounts.
     */
    protected InitPaymentResponse(Parcel in) {
        this.daily = (BigDecimal) in.readSerializable();
        this.cross = (BigDecimal) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeSerializable accepts null, so a missing amount comes back as null after a round
        // trip through the Parcel.
        dest.writeSerializable(daily);
        dest.writeSerializable(cross);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InitPaymentResponse> CREATOR = new Creator<InitPaymentResponse>() {
        @Override
        public InitPaymentResponse createFromParcel(Parcel source) {
            return new InitPaymentResponse(source);
        }

        @Override
        public InitPaymentResponse[] newArray(int size) {
            return new InitPaymentResponse[size];
        }
    };
}
