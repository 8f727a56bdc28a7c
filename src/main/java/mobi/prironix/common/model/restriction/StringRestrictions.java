/*
 * Parcelable string restriction holding only a capitalize flag. The flag is set by a chainable
 * setter and stored in a Parcel as a single byte.
 */
package mobi.prironix.common.model.restriction;

import android.os.Parcel;

public class StringRestrictions implements Restrictions {

    public static final Creator<StringRestrictions> CREATOR = new Creator<StringRestrictions>() {
        @Override
        public StringRestrictions createFromParcel(Parcel in) {
            return new StringRestrictions(in);
        }

        @Override
        public StringRestrictions[] newArray(int size) {
            return new StringRestrictions[size];
        }
    };
    private boolean capitalize;

    public StringRestrictions() {
    }

    private StringRestrictions(Parcel in) {
        // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
        capitalize = in.readByte() != 0;
    }

    public boolean isCapitalize() {
        return capitalize;
    }

    /**
     * Returns this, so the call can be chained straight after the no-argument constructor.
     */
    public StringRestrictions setCapitalize(boolean capitalize) {
        this.capitalize = capitalize;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (capitalize ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
