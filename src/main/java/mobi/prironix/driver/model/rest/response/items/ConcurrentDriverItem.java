/*
 * Describes a driver entry with coordinates, car details and a list of costs, received as JSON and
 * passed between Android components as a Parcelable. Gson fills the fields by their
 * @SerializedName keys, other code can build or change an item through the chaining setters, and
 * writeToParcel and the Parcel constructor flatten and rebuild it. Those two methods must handle
 * the same fields in the same order: id, lng, lat, category, carClass, color, carName, costs. The
 * coordinates have no getters of their own and come out only as a LocationPoint.
 */
package mobi.prironix.driver.model.rest.response.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.common.model.logic.CarClass;
import mobi.prironix.common.model.logic.CarColor;
import mobi.prironix.common.model.logic.Category;

public class ConcurrentDriverItem implements Parcelable {

    @SerializedName("id")
    private Long id;

    @SerializedName("lng")
    private BigDecimal lng;

    @SerializedName("lat")
    private BigDecimal lat;

    @SerializedName("category")
    private Category category;

    @SerializedName("carClass")
    private CarClass carClass;

    @SerializedName("color")
    private CarColor color;

    @SerializedName("carName")
    private String carName;

    @SerializedName("costs")
    private List<BigDecimal> costs;

    /**
     * The public no-argument constructor lets Gson and callers create an empty item, which can
     * then be filled through the setters.
     */
    public ConcurrentDriverItem() {
    }

    /**
     * Rebuilds an item from a parcel written by writeToParcel, reading each value in the order it
     * was written. Swapping two reads would put bytes into the wrong field.
     */
    protected ConcurrentDriverItem(android.os.Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        lng = (BigDecimal) in.readSerializable();
        lat = (BigDecimal) in.readSerializable();
        // enums are stored by ordinal, -1 stands for null
        int tmpCategory = in.readInt();
        // For example, a stored 2 becomes Category.values()[2], the third constant. This only
        // works while the enum keeps the same constants in the same order as when the parcel was
        // written.
        category = tmpCategory == -1 ? null : Category.values()[tmpCategory];
        int tmpCarClass = in.readInt();
        carClass = tmpCarClass == -1 ? null : CarClass.values()[tmpCarClass];
        int tmpColor = in.readInt();
        color = tmpColor == -1 ? null : CarColor.values()[tmpColor];
        carName = in.readString();
        // A fresh list is allocated here as the target for readList, so the rebuilt item holds a
        // new list with the same elements.
        costs = new ArrayList<BigDecimal>();
        in.readList(costs, BigDecimal.class.getClassLoader());
    }

    public Long getId() {
        return id;
    }

    /**
     * Setters return this so calls can be chained, for example new
     * ConcurrentDriverItem().setId(1L).setLat(a).setLng(b).
     */
    public ConcurrentDriverItem setId(final Long id) {
        this.id = id;
        return this;
    }

    /**
     * Builds a new LocationPoint on each call, passing longitude first and latitude second. If no
     * coordinates were received, both arguments are null.
     */
    public LocationPoint getLocationPoint() {
        return new LocationPoint(lng, lat);
    }

    public Category getCategory() {
        return category;
    }

    public ConcurrentDriverItem setCategory(final Category category) {
        this.category = category;
        return this;
    }

    public CarColor getColor() {
        return color;
    }

    public ConcurrentDriverItem setColor(final CarColor color) {
        this.color = color;
        return this;
    }

    public String getCarName() {
        return carName;
    }

    public ConcurrentDriverItem setCarName(final String carName) {
        this.carName = carName;
        return this;
    }

    /**
     * Returns the stored list itself, so changes a caller makes show up in this item and in a
     * later writeToParcel.
     */
    public List<BigDecimal> getCosts() {
        return costs;
    }

    public ConcurrentDriverItem setCosts(final List<BigDecimal> costs) {
        this.costs = costs;
        return this;
    }

    public ConcurrentDriverItem setLng(BigDecimal lng) {
        this.lng = lng;
        return this;
    }

    public ConcurrentDriverItem setLat(BigDecimal lat) {
        this.lat = lat;
        return this;
    }

    public CarClass getCarClass() {
        return carClass;
    }

    public ConcurrentDriverItem setCarClass(CarClass carClass) {
        this.carClass = carClass;
        return this;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // writeValue tags the value with its type, which lets a null Long make the round trip. The
        // matching readValue must sit at the same position in the constructor.
        dest.writeValue(id);
        dest.writeSerializable(lng);
        dest.writeSerializable(lat);
        // These three ints must stay in this order to match the three readInt calls in the
        // constructor.
        dest.writeInt(category == null ? -1 : category.ordinal());
        dest.writeInt(carClass == null ? -1 : carClass.ordinal());
        dest.writeInt(color == null ? -1 : color.ordinal());
        dest.writeString(carName);
        // writeList writes each element with writeValue, so the BigDecimal costs are stored as
        // Serializable values.
        dest.writeList(costs);
    }

    @Override
    public String toString() {
        // Prints every field, including both raw coordinates.
        return "ConcurrentDriverItem{" +
                "id=" + id +
                ", lng=" + lng +
                ", lat=" + lat +
                ", category=" + category +
                ", carClass=" + carClass +
                ", color=" + color +
                ", carName='" + carName + '\'' +
                ", costs=" + costs +
                '}';
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild items from a parcel, so it
     * must keep this name and stay public static final.
     */
    public static final Creator<ConcurrentDriverItem> CREATOR = new Creator<ConcurrentDriverItem>() {
        @Override
        public ConcurrentDriverItem createFromParcel(android.os.Parcel in) {
            return new ConcurrentDriverItem(in);
        }

        @Override
        public ConcurrentDriverItem[] newArray(int size) {
            // Allocates an array of nulls of the requested size, which the framework fills.
            return new ConcurrentDriverItem[size];
        }
    };

}
