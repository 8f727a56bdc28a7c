/*
 * Gives the shared order details a concrete parcelable type for order refunds in top-up history.
 * Fields and parcel layout are inherited from AbstractOrderDetails.
 */
package mobi.prironix.driver.model.rest.response.payment;

import android.os.Parcel;
import android.os.Parcelable;

import mobi.prironix.driver.model.rest.response.payment.base.AbstractOrderDetails;

public class RefundOrderDetails extends AbstractOrderDetails implements Parcelable {

    public static final Parcelable.Creator<RefundOrderDetails> CREATOR = new Parcelable.Creator<RefundOrderDetails>() {
        @Override
        public RefundOrderDetails createFromParcel(Parcel source) {
            return new RefundOrderDetails(source);
        }

        @Override
        public RefundOrderDetails[] newArray(int size) {
            return new RefundOrderDetails[size];
        }
    };

    public RefundOrderDetails() {
    }

    /**
     * The constructor is private, so only CREATOR can use it. super(in) reads everything the
     * superclass wrote.
     */
    private RefundOrderDetails(Parcel in) {
        super(in);
    }

}
