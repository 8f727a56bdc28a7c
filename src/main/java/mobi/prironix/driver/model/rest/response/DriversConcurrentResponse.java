/*
 * Gson-filled result with lists of costs and distances, a moreExists flag, and a list of
 * ConcurrentDriverItem objects.
 */
package mobi.prironix.driver.model.rest.response;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

import mobi.prironix.driver.model.rest.response.items.ConcurrentDriverItem;

public class DriversConcurrentResponse {

    @SerializedName("costs")
    private List<BigDecimal> costs;

    @SerializedName("distances")
    private List<BigDecimal> distances;

    @SerializedName("moreExists")
    private boolean moreExists;

    @SerializedName("drivers")
    private List<ConcurrentDriverItem> drivers;

    public boolean isMoreExists() {
        return moreExists;
    }

    /**
     * Calls size() straight on drivers. A missing "drivers" key throws NullPointerException, and
     * an empty array gives 0.
     */
    public int getDriversCount() {
        return drivers.size();
    }

    public List<BigDecimal> getDistances() {
        return distances;
    }

    public List<BigDecimal> getCosts() {
        return costs;
    }

    public List<ConcurrentDriverItem> getDrivers() {
        return drivers;
    }
}
