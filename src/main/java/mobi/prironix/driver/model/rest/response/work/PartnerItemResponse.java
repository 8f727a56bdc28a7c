/*
 * Gson-filled entry describing one partner: a numeric id, a driver API key and an endpoint string.
 * The id is a boxed Long, so it can be null.
 */
package mobi.prironix.driver.model.rest.response.work;

import com.google.gson.annotations.SerializedName;

public class PartnerItemResponse {

    @SerializedName("id")
    private Long id;

    @SerializedName("driverApiKey")
    private String driverApiKey;

    @SerializedName("endpoint")
    private String endpoint;

    public Long getId() {
        return id;
    }

    public String getDriverApiKey() {
        return driverApiKey;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
