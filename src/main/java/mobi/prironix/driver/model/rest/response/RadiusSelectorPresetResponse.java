/*
 * Gson-filled preset with one radius, a list of radius options and a count. The count is a
 * primitive int and reads 0 when absent, while the radius fields read null.
 */
package mobi.prironix.driver.model.rest.response;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

public class RadiusSelectorPresetResponse {

    @SerializedName(value = "radius")
    private BigDecimal radius;

    @SerializedName(value = "radiuses")
    private List<BigDecimal> radiuses;

    @SerializedName(value = "count")
    private int count;

    public BigDecimal getRadius() {
        return radius;
    }

    public List<BigDecimal> getRadiuses() {
        return radiuses;
    }

    public int getCount() {
        return count;
    }
}
