/*
 * Describes an invite bonus credited to the balance, as an invite type plus a phone string. It is
 * filled from JSON by Gson and parceled as the type's ordinal followed by the phone.
 */
package mobi.prironix.driver.model.rest.response.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import mobi.prironix.driver.model.logic.payment.InviteType;

public class InviteBonusDetails implements Parcelable {

    public static final Parcelable.Creator<InviteBonusDetails> CREATOR = new Parcelable.Creator<InviteBonusDetails>() {
        @Override
        public InviteBonusDetails createFromParcel(Parcel source) {
            return new InviteBonusDetails(source);
        }

        @Override
        public InviteBonusDetails[] newArray(int size) {
            return new InviteBonusDetails[size];
        }
    };

    @SerializedName("type")
    private InviteType type;

    @SerializedName("phone")
    private String phone;

    public InviteBonusDetails() {
    }

    /**
     * The type ordinal comes first and the phone second, matching writeToParcel. -1 maps back to a
     * null type.
     */
    protected InviteBonusDetails(Parcel in) {
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : InviteType.values()[tmpType];
        this.phone = in.readString();
    }

    public InviteType getType() {
        return type;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Encodes a null type as -1; otherwise writes the ordinal, which is tied to InviteType's
        // declaration order.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.phone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
