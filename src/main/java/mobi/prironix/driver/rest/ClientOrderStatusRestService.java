/*
 * Declares the three status calls a driver sends to the work service for a regular order: left to
 * the client, waiting for the client and heading to the destination. Each one sends an
 * OrderStateRequest body by PUT and gets an empty body back. OrderStatusRestManager wraps this
 * interface behind OrderStatusRestService for every order that is not a partner order.
 */
package mobi.prironix.driver.rest;

import mobi.prironix.common.annotation.ServiceEndpoint;
import mobi.prironix.common.annotation.SetHeaders;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.driver.model.rest.request.work.order.OrderStateRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;

@ServiceEndpoint(headerName = "Work-Service-Endpoint", domain = "work.ua.rideapp.example")
public interface ClientOrderStatusRestService {

    @SetHeaders({"Id-Driver", "Locale"})
    @PUT("/driver/v2.0/order/left-to-client")
    Call<EmptyBodyResponse> leftToClient(@Body OrderStateRequest orderStateRequest);

    @SetHeaders({"Id-Driver", "Locale"})
    @PUT("/driver/v2.0/order/waiting-client")
    Call<EmptyBodyResponse> waitingClient(@Body OrderStateRequest orderStateRequest);

    @SetHeaders({"Id-Driver", "Locale"})
    @PUT("/driver/v2.0/order/went-to-destination")
    Call<EmptyBodyResponse> wentToDestination(@Body OrderStateRequest orderStateRequest);

}
