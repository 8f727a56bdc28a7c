/*
 * Parcelable decimal restriction with an optional minimum, maximum and scale plus a trim flag. It
 * is configured through chainable setters that each return this. Fields are written to a Parcel in
 * the fixed order min, max, scale, trim, and the private constructor reads them back in the same
 * order.
 */
package mobi.prironix.common.model.restriction;

import android.os.Parcel;
import android.support.annotation.Nullable;

import java.math.BigDecimal;

public class DecimalRestrictions implements Restrictions {

    public static final Creator<DecimalRestrictions> CREATOR = new Creator<DecimalRestrictions>() {
        @Override
        public DecimalRestrictions createFromParcel(Parcel in) {
            return new DecimalRestrictions(in);
        }

        @Override
        public DecimalRestrictions[] newArray(int size) {
            return new DecimalRestrictions[size];
        }
    };
    private BigDecimal min;
    private BigDecimal max;
    /**
     * Boxed so the scale may stay null when it is not set; writeValue and readValue carry that
     * null through a Parcel.
     */
    private Integer scale;
    private boolean trim;

    public DecimalRestrictions() {
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them, or values land in the
     * wrong fields. A null BigDecimal written with writeSerializable comes back as null.
     */
    private DecimalRestrictions(Parcel in) {
        min = (BigDecimal) in.readSerializable();
        max = (BigDecimal) in.readSerializable();
        scale = (Integer) in.readValue(Integer.class.getClassLoader());
        trim = in.readByte() != 0;
    }

    @Nullable
    public BigDecimal getMin() {
        return min;
    }

    public DecimalRestrictions setMin(@Nullable BigDecimal min) {
        this.min = min;
        return this;
    }

    @Nullable
    public BigDecimal getMax() {
        return max;
    }

    public DecimalRestrictions setMax(@Nullable BigDecimal max) {
        this.max = max;
        return this;
    }

    @Nullable
    public Integer getScale() {
        return scale;
    }

    public DecimalRestrictions setScale(@Nullable Integer scale) {
        this.scale = scale;
        return this;
    }

    public boolean isTrim() {
        return trim;
    }

    /**
     * Takes no argument and only switches trimming on; no method here sets it back to false.
     */
    public DecimalRestrictions setTrim() {
        this.trim = true;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(min);
        dest.writeSerializable(max);
        dest.writeValue(scale);
        // Stores the boolean as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (trim ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
