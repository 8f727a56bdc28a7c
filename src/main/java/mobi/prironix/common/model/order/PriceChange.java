/*
 * Describes one price adjustment by a direction, an amount and a kind, and calculatePriceChange
 * turns it into a signed money amount. The fixed kind uses the amount as money, and any other kind
 * treats it as a percentage of a base value. Enum fields are parcelled as ordinals, with -1 for
 * null, and equals and hashCode compare all three fields.
 */
package mobi.prironix.common.model.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.math.RoundingMode;

import mobi.prironix.common.model.logic.PriceChangeType;
import mobi.prironix.common.model.logic.VectorChangeType;

public class PriceChange implements Parcelable {
    @SerializedName("vector")
    private VectorChangeType vector;
    @SerializedName("value")
    private BigDecimal value;
    @SerializedName("type")
    private PriceChangeType type;

    public PriceChange() {
    }

    protected PriceChange(Parcel in) {
        int vectorNumber = in.readInt();
        // Ordinals index into values(), so writer and reader must share the same order of enum
        // constants; -1 restores null.
        vector = vectorNumber == -1 ? null : VectorChangeType.values()[vectorNumber];

        value = (BigDecimal) in.readSerializable();

        int typeNumber = in.readInt();
        type = typeNumber != -1 ? PriceChangeType.values()[typeNumber] : null;
    }

    public VectorChangeType getVector() {
        return vector;
    }

    public PriceChange setVector(VectorChangeType vector) {
        this.vector = vector;
        return this;
    }

    public BigDecimal getValue() {
        return value;
    }

    public PriceChange setValue(BigDecimal value) {
        this.value = value;
        return this;
    }

    public PriceChangeType getType() {
        return type;
    }

    public PriceChange setType(PriceChangeType type) {
        this.type = type;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(vector == null ? -1 : vector.ordinal());
        dest.writeSerializable(value);
        dest.writeInt(type != null ? type.ordinal() : -1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PriceChange)) return false;

        PriceChange that = (PriceChange) o;

        if (vector != that.vector) return false;
        // Compares value with BigDecimal.equals, so 10 and 10.0 count as different here.
        if (value != null ? !value.equals(that.value) : that.value != null) return false;
        return type == that.type;
    }

    @Override
    public int hashCode() {
        int result = vector != null ? vector.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    public BigDecimal calculatePriceChange(BigDecimal baseValue) {
        // Only the fixed type skips the base; any other type, null included, takes the percentage
        // path and needs a non-null baseValue. For example, base 250 with value 10 and a surcharge
        // gives 25.00, and a fixed 15.555 surcharge gives 15.56.
        if (type == PriceChangeType.fixed) {
            return withVector(value).setScale(2, RoundingMode.HALF_UP);
        } else {
            return withVector(baseValue.multiply(value).divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP));
        }
    }

    private BigDecimal withVector(BigDecimal changeValue) {
        // A surcharge returns the magnitude, so -5 becomes 5 and 5 stays 5. Any other vector, null
        // included, returns minus the magnitude, so 5 becomes -5. Zero stays zero either way.
        if (vector == VectorChangeType.surcharge) {
            if (changeValue.compareTo(BigDecimal.ZERO) > 0) {
                return changeValue;
            } else {
                return changeValue.negate();
            }
        }

        if (changeValue.compareTo(BigDecimal.ZERO) < 0) {
            return changeValue;
        }

        return changeValue.negate();
    }

    public static final Creator<PriceChange> CREATOR = new Creator<PriceChange>() {
        @Override
        public PriceChange createFromParcel(Parcel in) {
            return new PriceChange(in);
        }

        @Override
        public PriceChange[] newArray(int size) {
            return new PriceChange[size];
        }
    };
}
