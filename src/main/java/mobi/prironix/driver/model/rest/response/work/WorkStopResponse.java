/*
 * Reply to stopping work that wraps a single BalanceResponse. It can be filled by Gson from the
 * "balance" key or restored from a Parcel, where the nested balance travels as its own Parcelable.
 */
package mobi.prironix.driver.model.rest.response.work;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import mobi.prironix.common.annotation.SerializationExclude;

public class WorkStopResponse implements Parcelable {

    @SerializationExclude
    public static final Parcelable.Creator<WorkStopResponse> CREATOR = new Parcelable.Creator<WorkStopResponse>() {
        @Override
        public WorkStopResponse createFromParcel(Parcel source) {
            return new WorkStopResponse(source);
        }

        @Override
        public WorkStopResponse[] newArray(int size) {
            return new WorkStopResponse[size];
        }
    };

    @SerializedName("balance")
    private BalanceResponse balance;

    public WorkStopResponse() {
    }

    /**
     * Passes BalanceResponse's class loader so readParcelable can locate the nested CREATOR. A
     * null balance written by writeParcelable reads back as null.
     */
    protected WorkStopResponse(Parcel in) {
        this.balance = in.readParcelable(BalanceResponse.class.getClassLoader());
    }

    public BalanceResponse getBalance() {
        return balance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the nested class name and then calls
        // BalanceResponse.writeToParcel with the same flags. The constructor above reverses this.
        dest.writeParcelable(this.balance, flags);
    }
}
