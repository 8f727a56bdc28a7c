/*
 * Retrofit interface for the driver's personal rating of clients. It reads the rate given to one
 * client and saves a new one.
 */
package mobi.prironix.driver.rest;

import mobi.prironix.common.annotation.ServiceEndpoint;
import mobi.prironix.common.annotation.SetHeaders;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.driver.model.rest.request.DriverPersonalRatingSetRequest;
import mobi.prironix.driver.model.rest.response.DriverPersonalRatingResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

@ServiceEndpoint(headerName = "Rating-Service-Endpoint", domain = "rating.ua.rideapp.example")
public interface RatingRestService {

    /**
     * The client id is placed in the URL path itself, so getClientRate(42) requests the rating
     * path ending in /42.
     */
    @SetHeaders({"Id-Driver", "Locale"})
    @GET("/driver/v2.0/rating/{idClient}")
    Call<DriverPersonalRatingResponse> getClientRate(@Path("idClient") long idClient);

    /**
     * Saving sends the rating as a PUT body and expects an empty response.
     */
    @SetHeaders({"Id-Driver", "Locale"})
    @PUT("/driver/v2.0/rating")
    Call<EmptyBodyResponse> setClientRate(@Body DriverPersonalRatingSetRequest driverPersonalRatingSetRequest);

}
