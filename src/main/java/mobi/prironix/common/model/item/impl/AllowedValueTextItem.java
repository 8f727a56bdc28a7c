/*
 * Parcelable text item that pairs a string code with a display value and an optional description,
 * so it can be passed between Android components.
 */
package mobi.prironix.common.model.item.impl;

import android.os.Parcel;
import android.os.Parcelable;

import mobi.prironix.common.model.item.TextItem;

public class AllowedValueTextItem implements TextItem<String>, Parcelable {

    /**
     * Rebuilds items through the private Parcel constructor, which reads code, value and desc in
     * the order writeToParcel writes them.
     */
    public static final Creator<AllowedValueTextItem> CREATOR = new Creator<AllowedValueTextItem>() {
        @Override
        public AllowedValueTextItem createFromParcel(Parcel source) {
            return new AllowedValueTextItem(source);
        }

        @Override
        public AllowedValueTextItem[] newArray(int size) {
            return new AllowedValueTextItem[size];
        }
    };

    private final String code;

    private final String value;

    private final String desc;

    /**
     * Leaves the description null; a null string is written and read back intact by the parcel
     * methods.
     */
    public AllowedValueTextItem(String code, String value) {
        this(code, value, null);
    }

    public AllowedValueTextItem(String code, String value, String desc) {
        this.code = code;
        this.value = value;
        this.desc = desc;
    }

    private AllowedValueTextItem(Parcel in) {
        this.code = in.readString();
        this.value = in.readString();
        this.desc = in.readString();
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor, or the fields come back swapped.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.value);
        dest.writeString(this.desc);
    }
}
