/*
 * Holds the payment-gateway details of a top-up: invoice, transaction and payment type. Gson fills
 * it from JSON, and it is parceled as two strings followed by the type's ordinal. The Parcel
 * constructor and writeToParcel must keep this same order.
 */
package mobi.prironix.driver.model.rest.response.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import mobi.prironix.driver.model.logic.payment.InterkassaPaymentType;

public class InterkassaDetails implements Parcelable {

    public static final Parcelable.Creator<InterkassaDetails> CREATOR = new Parcelable.Creator<InterkassaDetails>() {
        @Override
        public InterkassaDetails createFromParcel(Parcel source) {
            return new InterkassaDetails(source);
        }

        @Override
        public InterkassaDetails[] newArray(int size) {
            return new InterkassaDetails[size];
        }
    };

    @SerializedName("invoice")
    private String invoice;

    @SerializedName("transaction")
    private String transaction;

    @SerializedName("type")
    private InterkassaPaymentType type;

    public InterkassaDetails() {
    }

    /**
     * Reads the values in the order writeToParcel wrote them: invoice, transaction, then type.
     */
    protected InterkassaDetails(Parcel in) {
        this.invoice = in.readString();
        this.transaction = in.readString();
        int tmpType = in.readInt();
        // -1 restores a null type. Any other value is an index into
        // InterkassaPaymentType.values(), so it depends on the enum's declaration order.
        this.type = tmpType == -1 ? null : InterkassaPaymentType.values()[tmpType];
    }

    public String getInvoice() {
        return invoice;
    }

    public String getTransaction() {
        return transaction;
    }

    public InterkassaPaymentType getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.invoice);
        dest.writeString(this.transaction);
        // Writes the ordinal, or -1 when type is null, as the marker the constructor checks.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
