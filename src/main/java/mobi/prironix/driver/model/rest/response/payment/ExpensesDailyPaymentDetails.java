/*
 * Gives the daily payment details a concrete, parcelable type for expense history entries. It
 * declares no fields and overrides neither writeToParcel nor describeContents, so both its JSON
 * content and its parcel layout come entirely from AbstractDailyPaymentDetails.
 */
package mobi.prironix.driver.model.rest.response.payment;

import android.os.Parcel;
import android.os.Parcelable;

import mobi.prironix.driver.model.rest.response.payment.base.AbstractDailyPaymentDetails;

public class ExpensesDailyPaymentDetails extends AbstractDailyPaymentDetails implements Parcelable {

    public static final Parcelable.Creator<ExpensesDailyPaymentDetails> CREATOR = new Parcelable.Creator<ExpensesDailyPaymentDetails>() {
        @Override
        public ExpensesDailyPaymentDetails createFromParcel(Parcel source) {
            return new ExpensesDailyPaymentDetails(source);
        }

        @Override
        public ExpensesDailyPaymentDetails[] newArray(int size) {
            return new ExpensesDailyPaymentDetails[size];
        }
    };

    public ExpensesDailyPaymentDetails() {
    }

    /**
     * Delegates all reading to the superclass, which must mirror the superclass's own
     * writeToParcel.
     */
    protected ExpensesDailyPaymentDetails(Parcel in) {
        super(in);
    }

}
