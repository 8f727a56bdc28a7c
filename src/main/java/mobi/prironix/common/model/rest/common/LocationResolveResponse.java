/*
 * Gson-mapped result giving BigDecimal lat and lng coordinates plus country, state, city and
 * locality Domain entries. State, city and locality each have a presence check because they stay
 * null when missing from the JSON. The coordinates and country have no such check.
 */
package mobi.prironix.common.model.rest.common;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

import mobi.prironix.common.model.rest.common.item.Domain;

public class LocationResolveResponse {

    @SerializedName("lat")
    private BigDecimal lat;

    @SerializedName("lng")
    private BigDecimal lng;

    @SerializedName("country")
    private Domain country;

    @SerializedName("state")
    private Domain state;

    @SerializedName("city")
    private Domain city;

    @SerializedName("locality")
    private Domain locality;

    /**
     * BigDecimal keeps the coordinate digits exactly as parsed, without rounding them to a double.
     */
    public BigDecimal getLng() {
        return lng;
    }

    public BigDecimal getLat() {
        return lat;
    }

    public Domain getCountry() {
        return country;
    }

    public boolean isStatePresent() {
        return state != null;
    }

    public Domain getState() {
        return state;
    }

    public boolean isCityPresent() {
        return city != null;
    }

    public Domain getCity() {
        return city;
    }

    public boolean isLocalityPresent() {
        return locality != null;
    }

    public Domain getLocality() {
        return locality;
    }
}
