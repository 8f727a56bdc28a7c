/*
 * Stores a car item's code and names, taken from a raw row or a Parcel, and writes them back in
 * the same field order.
 */
package mobi.prironix.driver.model.local.car;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public abstract class CarItemImpl implements CarItem, Parcelable {

    private final String code;
    private final String primaryName;
    private final String alternativeName;
    private final List<String> names;

    /**
     * Row layout: index 0 is the code, 1 the primary name and an optional 2 the alternative name,
     * so at least two entries are needed. For example [c1, Alpha, Beta] gives alternative name
     * Beta and names [alpha, beta].
     */
    protected CarItemImpl(List<String> data) {
        code = data.get(0);
        primaryName = data.get(1);
        alternativeName = data.size() > 2 ? data.get(2) : null;
        names = buildNames(data);
    }

    private List<String> buildNames(List<String> data) {
        List<String> allNames = new ArrayList<>(data.size() - 1);
        // Starts at 1 to skip the code; entries past index 2 still join the lowercased search
        // names.
        for (int i = 1; i < data.size(); i++) {
            allNames.add(data.get(i).toLowerCase());
        }
        return allNames;
    }

    /**
     * Reads in the order writeToParcel writes: code, primary, alternative, names. Changing one
     * side without the other breaks restoring.
     */
    protected CarItemImpl(Parcel in) {
        code = in.readString();
        primaryName = in.readString();
        alternativeName = in.readString();
        names = in.createStringArrayList();
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getPrimaryName() {
        return primaryName;
    }

    @Override
    public String getAlternativeName() {
        return alternativeName;
    }

    @Override
    public List<String> getNames() {
        return names;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(primaryName);
        dest.writeString(alternativeName);
        dest.writeStringList(names);
    }
}
