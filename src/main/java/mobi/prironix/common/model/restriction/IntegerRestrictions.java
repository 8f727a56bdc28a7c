/*
 * Parcelable integer restriction with an optional minimum and maximum. They are set through
 * chainable setters and written to a Parcel as min, then max.
 */
package mobi.prironix.common.model.restriction;

import android.os.Parcel;

public class IntegerRestrictions implements Restrictions {
    public static final Creator<IntegerRestrictions> CREATOR = new Creator<IntegerRestrictions>() {
        @Override
        public IntegerRestrictions createFromParcel(Parcel in) {
            return new IntegerRestrictions(in);
        }

        @Override
        public IntegerRestrictions[] newArray(int size) {
            return new IntegerRestrictions[size];
        }
    };
    /**
     * Boxed so either bound may be null, meaning it is not set.
     */
    private Integer min;

    private Integer max;
    public IntegerRestrictions() {
    }

    /**
     * Reads min before max to match writeToParcel; readValue returns null wherever a null was
     * written.
     */
    private IntegerRestrictions(Parcel in) {
        min = (Integer) in.readValue(Integer.class.getClassLoader());
        max = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public Integer getMin() {
        return min;
    }

    public IntegerRestrictions setMin(Integer min) {
        this.min = min;
        return this;
    }

    public Integer getMax() {
        return max;
    }

    public IntegerRestrictions setMax(Integer max) {
        this.max = max;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, so a null bound survives the round trip.
        dest.writeValue(min);
        dest.writeValue(max);
    }

    @Override
    public int describeContents() {
        return 0;
    }


}
