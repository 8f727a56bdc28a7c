/*
 * Gives the shared order details a concrete parcelable type for order commissions in expense
 * history. All fields and parcel handling are inherited from AbstractOrderDetails.
 */
package mobi.prironix.driver.model.rest.response.payment;

import android.os.Parcel;
import android.os.Parcelable;

import mobi.prironix.driver.model.rest.response.payment.base.AbstractOrderDetails;

public class ExpensesOrderDetails extends AbstractOrderDetails implements Parcelable {

    public static final Parcelable.Creator<ExpensesOrderDetails> CREATOR = new Parcelable.Creator<ExpensesOrderDetails>() {
        @Override
        public ExpensesOrderDetails createFromParcel(Parcel source) {
            return new ExpensesOrderDetails(source);
        }

        @Override
        public ExpensesOrderDetails[] newArray(int size) {
            return new ExpensesOrderDetails[size];
        }
    };

    public ExpensesOrderDetails() {
    }

    /**
     * The constructor is private, so only CREATOR builds instances from a parcel. It delegates
     * entirely to the superclass's reader.
     */
    private ExpensesOrderDetails(Parcel in) {
        super(in);
    }

}
