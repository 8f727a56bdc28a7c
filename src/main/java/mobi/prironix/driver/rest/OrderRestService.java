/*
 * Retrofit interface for the driver's side of the order lifecycle on the work service. It loads an
 * order, makes and withdraws price offers, polls an offer's status, and accepts, refuses or
 * completes an order. Each call names the Id-Driver and Locale headers. The status updates sent
 * during a trip are declared separately, in ClientOrderStatusRestService.
 */
package mobi.prironix.driver.rest;

import mobi.prironix.common.annotation.ServiceEndpoint;
import mobi.prironix.common.annotation.SetHeaders;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.driver.model.Order;
import mobi.prironix.driver.model.rest.request.work.order.AcceptOrderRequest;
import mobi.prironix.driver.model.rest.request.work.order.NewOfferRequest;
import mobi.prironix.driver.model.rest.response.work.NewOfferResponse;
import mobi.prironix.driver.model.rest.response.work.OfferStatusResponse;
import mobi.prironix.driver.model.rest.response.work.OrderResultResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Query;

@ServiceEndpoint(headerName = "Work-Service-Endpoint", domain = "work.ua.rideapp.example")
public interface OrderRestService {

    @SetHeaders({"Id-Driver", "Locale"})
    @GET("/driver/v2.0/order")
    Call<Order> getOrder(@Query("idOrder") String idOrder);

    /**
     * Looks up an offer by its idOffer query parameter, the same key that cancelOffer uses to
     * withdraw it.
     */
    @SetHeaders({"Id-Driver", "Locale"})
    @GET("/driver/v2.0/order/offer/status")
    Call<OfferStatusResponse> getOfferStatus(@Query("idOffer") String idOffer);

    @SetHeaders({"Id-Driver", "Locale"})
    @PUT("/driver/v2.0/order/offer")
    Call<NewOfferResponse> newOffer(@Body NewOfferRequest newOfferRequest);

    @SetHeaders({"Id-Driver", "Locale"})
    @DELETE("/driver/v2.0/order/offer")
    Call<EmptyBodyResponse> cancelOffer(@Query("idOffer") String idOffer);

    @SetHeaders({"Id-Driver", "Locale"})
    @PUT("/driver/v2.0/order/accept")
    Call<OrderResultResponse> acceptOrder(@Body AcceptOrderRequest acceptParams);

    /**
     * Refusing sends only the order id as a query parameter with no body, even though it is a PUT.
     * completeOrder does the same but returns an OrderResultResponse.
     */
    @SetHeaders({"Id-Driver", "Locale"})
    @PUT("/driver/v2.0/order/refuse")
    Call<EmptyBodyResponse> refuseOrder(@Query("idOrder") String idOrder);

    @SetHeaders({"Id-Driver", "Locale"})
    @PUT("/driver/v2.0/order/complete")
    Call<OrderResultResponse> completeOrder(@Query("idOrder") String idOrder);
}
