/*
 * Represents one top-up entry in the payment history: a typed balance increase with optional
 * gateway, refund or invite-bonus details and a creation time. Gson fills it from JSON, and
 * Parcelable moves it between Android components using one shared field order in the Parcel
 * constructor and writeToParcel. getAmount derives the credited sum from the two balances.
 */
package mobi.prironix.driver.model.rest.response.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.math.RoundingMode;

import mobi.prironix.driver.model.logic.payment.PaymentType;

import org.joda.time.Instant;

public class TopUpHistoryItem implements Parcelable {

    public static final Parcelable.Creator<TopUpHistoryItem> CREATOR = new Parcelable.Creator<TopUpHistoryItem>() {
        @Override
        public TopUpHistoryItem createFromParcel(Parcel source) {
            return new TopUpHistoryItem(source);
        }

        @Override
        public TopUpHistoryItem[] newArray(int size) {
            return new TopUpHistoryItem[size];
        }
    };

    /**
     * Unlike the expense history entry, whose id is a long, this id is a String and is parceled
     * with writeString.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("type")
    private PaymentType type;

    @SerializedName("oldBalance")
    private BigDecimal oldBalance;

    @SerializedName("newBalance")
    private BigDecimal newBalance;

    /**
     * interkassa, refundDaily, refundOrder and inviteBonus are independent nullable slots.
     * writeParcelable and readParcelable carry a null slot through as null.
     */
    @SerializedName("interkassa")
    private InterkassaDetails interkassa;

    @SerializedName("refundDaily")
    private RefundDailyPaymentDetails refundDaily;

    @SerializedName("refundOrder")
    private RefundOrderDetails refundOrder;

    @SerializedName("inviteBonus")
    private InviteBonusDetails inviteBonus;

    @SerializedName("created")
    private Instant created;

    public TopUpHistoryItem() {
    }

    /**
     * Reads fields in the exact sequence of writeToParcel: id, type, both balances, the four
     * detail objects, then created. A change to one method must be repeated in the other.
     */
    protected TopUpHistoryItem(Parcel in) {
        this.id = in.readString();
        int tmpType = in.readInt();
        // -1 stands for a null type. Other values index PaymentType.values(), which ties the
        // parcel to the enum's declaration order.
        this.type = tmpType == -1 ? null : PaymentType.values()[tmpType];
        this.oldBalance = (BigDecimal) in.readSerializable();
        this.newBalance = (BigDecimal) in.readSerializable();
        this.interkassa = in.readParcelable(InterkassaDetails.class.getClassLoader());
        this.refundDaily = in.readParcelable(RefundDailyPaymentDetails.class.getClassLoader());
        this.refundOrder = in.readParcelable(RefundOrderDetails.class.getClassLoader());
        this.inviteBonus = in.readParcelable(InviteBonusDetails.class.getClassLoader());
        this.created = (Instant) in.readSerializable();
    }

    public String getId() {
        return id;
    }

    public PaymentType getType() {
        return type;
    }

    public BigDecimal getOldBalance() {
        return oldBalance;
    }

    public BigDecimal getNewBalance() {
        return newBalance;
    }

    /**
     * Returns new minus old, so a balance increase is positive, rounded half-up to two decimals.
     * For example, old 10.00 and new 60.005 give 50.005, which becomes 50.01. A null balance
     * throws a NullPointerException.
     */
    public BigDecimal getAmount() {
        return getNewBalance().subtract(getOldBalance()).setScale(2, RoundingMode.HALF_UP);
    }

    public InterkassaDetails getInterkassa() {
        return interkassa;
    }

    public RefundDailyPaymentDetails getRefundDaily() {
        return refundDaily;
    }

    public RefundOrderDetails getRefundOrder() {
        return refundOrder;
    }

    public InviteBonusDetails getInviteBonus() {
        return inviteBonus;
    }

    public Instant getCreated() {
        return created;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // Writes the type's ordinal, or -1 when it is null, to match the decoding in the
        // constructor.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeSerializable(this.oldBalance);
        dest.writeSerializable(this.newBalance);
        dest.writeParcelable(this.interkassa, flags);
        dest.writeParcelable(this.refundDaily, flags);
        dest.writeParcelable(this.refundOrder, flags);
        dest.writeParcelable(this.inviteBonus, flags);
        dest.writeSerializable(this.created);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
