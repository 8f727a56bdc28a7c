/*
 * Retrofit interface with a single POST that sends driver order history to the history service as
 * an OrderHistoryCreateRequest body. It names the Id-Driver, Locale and Region headers, and
 * success returns an empty body.
 */
package mobi.prironix.driver.rest;

import mobi.prironix.common.annotation.ServiceEndpoint;
import mobi.prironix.common.annotation.SetHeaders;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.driver.model.rest.request.OrderHistoryCreateRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

@ServiceEndpoint(headerName = "History-Service-Endpoint", domain = "history.ua.rideapp.example")
public interface HistoryRestService {

    @SetHeaders({"Id-Driver", "Locale", "Region"})
    @POST("/driver/v2.0/history/order")
    Call<EmptyBodyResponse> saveHistoryOrders(@Body OrderHistoryCreateRequest orderHistoryCreateRequest);

}
