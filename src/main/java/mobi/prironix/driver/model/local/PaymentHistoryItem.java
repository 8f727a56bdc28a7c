/*
 * One row of a payment history: either a top-up or an expense, with its time and the balance
 * before and after. Each public constructor fills exactly one of the two item fields and nulls the
 * other, and isTopUpHistoryItemPresent tells which kind a row is. Two shared marker rows with
 * every field null stand for the current-balance and start-of-work entries. writeToParcel writes
 * both item fields even when one is null.
 */
package mobi.prironix.driver.model.local;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import mobi.prironix.driver.model.rest.response.payment.ExpensesHistoryItem;
import mobi.prironix.driver.model.rest.response.payment.TopUpHistoryItem;

import org.joda.time.LocalDateTime;

public class PaymentHistoryItem implements Parcelable {

    /**
     * Marker row, told apart only by reference because equals is not overridden. The cast picks
     * the top-up constructor, which a bare null would make ambiguous. A marker passed through a
     * Parcel comes back as a new instance with all fields null, no longer identical to this
     * constant.
     */
    public static final PaymentHistoryItem CURRENT_BALANCE = new PaymentHistoryItem((TopUpHistoryItem) null, null, null, null);

    public static final PaymentHistoryItem START_WORK = new PaymentHistoryItem((TopUpHistoryItem) null, null, null, null);

    private final TopUpHistoryItem topUpHistoryItem;

    private final ExpensesHistoryItem expensesHistoryItem;

    private final LocalDateTime created;

    private final BigDecimal oldBalance;

    private final BigDecimal newBalance;

    public PaymentHistoryItem(final TopUpHistoryItem topUpHistoryItem,
                              final LocalDateTime created,
                              final BigDecimal oldBalance,
                              final BigDecimal newBalance
    ) {
        this.topUpHistoryItem = topUpHistoryItem;
        this.created = created;
        this.oldBalance = oldBalance;
        this.newBalance = newBalance;
        this.expensesHistoryItem = null;
    }

    public PaymentHistoryItem(final ExpensesHistoryItem expensesHistoryItem,
                              final LocalDateTime created,
                              final BigDecimal oldBalance,
                              final BigDecimal newBalance
    ) {
        this.created = created;
        this.oldBalance = oldBalance;
        this.newBalance = newBalance;
        this.topUpHistoryItem = null;
        this.expensesHistoryItem = expensesHistoryItem;
    }

    /**
     * Reads in the order writeToParcel writes. readParcelable returns null where a null item was
     * written, which keeps the one-kind-per-row rule.
     */
    protected PaymentHistoryItem(final Parcel in) {
        topUpHistoryItem = in.readParcelable(TopUpHistoryItem.class.getClassLoader());
        expensesHistoryItem = in.readParcelable(ExpensesHistoryItem.class.getClassLoader());
        created = (LocalDateTime) in.readSerializable();
        oldBalance = (BigDecimal) in.readSerializable();
        newBalance = (BigDecimal) in.readSerializable();
    }

    /**
     * False for marker rows and expense rows alike.
     */
    public boolean isTopUpHistoryItemPresent() {
        return topUpHistoryItem != null;
    }

    public TopUpHistoryItem getTopUpHistoryItem() {
        return topUpHistoryItem;
    }

    public ExpensesHistoryItem getExpensesHistoryItem() {
        return expensesHistoryItem;
    }

    public LocalDateTime getCreated() {
        return created;
    }

    public BigDecimal getOldBalance() {
        return oldBalance;
    }

    public BigDecimal getNewBalance() {
        return newBalance;
    }

    //region Parcelable
    public static final Parcelable.Creator<PaymentHistoryItem> CREATOR = new Parcelable.Creator<PaymentHistoryItem>() {
        @Override
        public PaymentHistoryItem createFromParcel(final Parcel in) {
            return new PaymentHistoryItem(in);
        }

        @Override
        public PaymentHistoryItem[] newArray(final int size) {
            return new PaymentHistoryItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(topUpHistoryItem, flags);
        dest.writeParcelable(expensesHistoryItem, flags);
        dest.writeSerializable(created);
        dest.writeSerializable(oldBalance);
        dest.writeSerializable(newBalance);
    }
    //endregion
}
