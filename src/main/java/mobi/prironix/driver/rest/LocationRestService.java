/*
 * Retrofit interface for the location service. It resolves a coordinate pair and lists the sectors
 * of a locality.
 */
package mobi.prironix.driver.rest;

import java.math.BigDecimal;

import mobi.prironix.common.annotation.ServiceEndpoint;
import mobi.prironix.common.annotation.SetHeaders;
import mobi.prironix.common.model.rest.common.LocationResolveResponse;
import mobi.prironix.driver.model.rest.response.CitySectorItemsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

@ServiceEndpoint(headerName = "Location-Service-Endpoint", domain = "location.static.rideapp.example")
public interface LocationRestService {

    /**
     * Longitude and latitude go out as explicit Lng and Lat request headers built from their
     * BigDecimal values, not as query parameters.
     */
    @SetHeaders({"Locale", "Lng;Lat;Country;State;City;Locality"})
    @GET("/common/v2.0/location/resolve")
    Call<LocationResolveResponse> resolveLocation(@Header("Lng") BigDecimal lng, @Header("Lat") BigDecimal lat);

    /**
     * The locality is passed as the idLocality query parameter, and only Locale is named among the
     * headers.
     */
    @SetHeaders({"Locale"})
    @GET("/common/v2.0/location/city-sectors")
    Call<CitySectorItemsResponse> getCitySectors(@Query("idLocality") String idLocality);

}
