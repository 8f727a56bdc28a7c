/*
 * Represents one expense entry in the payment history: a typed balance change with an optional
 * detail object and a creation time. Gson fills it from JSON, and Parcelable lets it pass between
 * Android components. The Parcel constructor and writeToParcel share one field order. getAmount
 * derives the charged sum from the two balances instead of storing it.
 */
package mobi.prironix.driver.model.rest.response.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.math.RoundingMode;

import mobi.prironix.driver.model.logic.payment.ExpensesType;

import org.joda.time.Instant;

public class ExpensesHistoryItem implements Parcelable {

    public static final Parcelable.Creator<ExpensesHistoryItem> CREATOR = new Parcelable.Creator<ExpensesHistoryItem>() {
        @Override
        public ExpensesHistoryItem createFromParcel(Parcel source) {
            return new ExpensesHistoryItem(source);
        }

        @Override
        public ExpensesHistoryItem[] newArray(int size) {
            return new ExpensesHistoryItem[size];
        }
    };

    @SerializedName("id")
    private long id;

    @SerializedName("type")
    private ExpensesType type;

    @SerializedName("oldBalance")
    private BigDecimal oldBalance;

    @SerializedName("newBalance")
    private BigDecimal newBalance;

    /**
     * dailyPayment, orderCommission and dailyCommission are separate nullable slots. Each is
     * parceled with writeParcelable, so any that are null are restored as null.
     */
    @SerializedName("dailyPayment")
    private ExpensesDailyPaymentDetails dailyPayment;

    @SerializedName("orderCommission")
    private ExpensesOrderDetails orderCommission;

    @SerializedName("dailyCommission")
    private ExpensesDailyCommissionDetails dailyCommission;

    @SerializedName("created")
    private Instant created;

    public ExpensesHistoryItem() {
    }

    /**
     * The fields are read in exactly the order writeToParcel writes them: id, type, both balances,
     * the three detail objects, then created. Adding a field means changing both methods in the
     * same position.
     */
    protected ExpensesHistoryItem(Parcel in) {
        this.id = in.readLong();
        int tmpType = in.readInt();
        // -1 is the marker that writeToParcel writes for a null type. Any other value indexes
        // ExpensesType.values(), so reordering the enum constants changes which type an ordinal
        // maps to.
        this.type = tmpType == -1 ? null : ExpensesType.values()[tmpType];
        this.oldBalance = (BigDecimal) in.readSerializable();
        this.newBalance = (BigDecimal) in.readSerializable();
        // Each detail is read with its own class's loader so the matching CREATOR can be found.
        this.dailyPayment = in.readParcelable(ExpensesDailyPaymentDetails.class.getClassLoader());
        this.orderCommission = in.readParcelable(ExpensesOrderDetails.class.getClassLoader());
        this.dailyCommission = in.readParcelable(ExpensesDailyCommissionDetails.class.getClassLoader());
        this.created = (Instant) in.readSerializable();
    }

    public long getId() {
        return id;
    }

    public ExpensesType getType() {
        return type;
    }

    public BigDecimal getOldBalance() {
        return oldBalance;
    }

    public BigDecimal getNewBalance() {
        return newBalance;
    }

    /**
     * Returns old minus new, so a balance drop gives a positive expense, rounded half-up to two
     * decimals. For example, old 100.00 and new 87.555 give 12.445, which becomes 12.45. Either
     * balance being null throws a NullPointerException.
     */
    public BigDecimal getAmount() {
        return getOldBalance().subtract(getNewBalance()).setScale(2, RoundingMode.HALF_UP);
    }

    public ExpensesDailyPaymentDetails getDailyPayment() {
        return dailyPayment;
    }

    public ExpensesOrderDetails getOrderCommission() {
        return orderCommission;
    }

    public ExpensesDailyCommissionDetails getDailyCommission() {
        return dailyCommission;
    }

    public Instant getCreated() {
        return created;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        // Stores the enum as its ordinal, or -1 for null, which the Parcel constructor decodes
        // back.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeSerializable(this.oldBalance);
        dest.writeSerializable(this.newBalance);
        dest.writeParcelable(this.dailyPayment, flags);
        dest.writeParcelable(this.orderCommission, flags);
        dest.writeParcelable(this.dailyCommission, flags);
        dest.writeSerializable(this.created);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
