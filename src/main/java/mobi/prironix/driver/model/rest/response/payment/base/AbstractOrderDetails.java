/*
 * Base for order records holding an order id, a route as a list of strings and an optional cost.
 * Gson fills these from JSON keys, or the Parcel constructor restores them. The Parcel constructor
 * reads the fields in the same order writeToParcel writes them: id, route, cost.
 */
package mobi.prironix.driver.model.rest.response.payment.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

public abstract class AbstractOrderDetails implements Parcelable {

    @SerializedName("idOrder")
    private String idOrder;

    @SerializedName("route")
    private List<String> route;

    @SerializedName("cost")
    private BigDecimal cost;

    protected AbstractOrderDetails() {
    }

    /**
     * createStringArrayList pairs with writeStringList. A null route written there reads back as
     * null rather than an empty list.
     */
    protected AbstractOrderDetails(Parcel parcel) {
        idOrder = parcel.readString();
        route = parcel.createStringArrayList();
        cost = (BigDecimal) parcel.readSerializable();
    }

    public String getIdOrder() {
        return idOrder;
    }

    public List<String> getRoute() {
        return route;
    }

    /**
     * A null cost means the key was absent or a null was parcelled. Callers check this before
     * using getCost.
     */
    public boolean isCostPresent() {
        return cost != null;
    }

    public BigDecimal getCost() {
        return cost;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(idOrder);
        parcel.writeStringList(route);
        parcel.writeSerializable(cost);
    }
}
