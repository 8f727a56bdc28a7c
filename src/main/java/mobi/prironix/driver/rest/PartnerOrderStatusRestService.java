/*
 * Partner-side counterpart of the three status calls sent during a trip, each a PUT under the
 * partner path prefix. It has no @ServiceEndpoint, so OrderStatusRestManager builds its base URL
 * from the partner's stored endpoint.
 */
package mobi.prironix.driver.rest;

import mobi.prironix.common.annotation.SetHeaders;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.driver.model.rest.request.work.order.OrderStateRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;

public interface PartnerOrderStatusRestService {

    /**
     * An interface constant is implicitly public static final, so it can be used inside the
     * annotations below. The manager's interceptor fills this header when a request lacks it.
     */
    String ApiKey = "Api-Key";

    @PUT("/rest/partner/v2.0/order/left-to-client")
    @SetHeaders({ApiKey, "Id-Driver"})
    Call<EmptyBodyResponse> leftToClient(@Body OrderStateRequest orderStateRequest);

    @PUT("/rest/partner/v2.0/order/waiting-client")
    @SetHeaders({ApiKey, "Id-Driver"})
    Call<EmptyBodyResponse> waitingClient(@Body OrderStateRequest orderStateRequest);

    @PUT("/rest/partner/v2.0/order/went-to-destination")
    @SetHeaders({ApiKey, "Id-Driver"})
    Call<EmptyBodyResponse> wentToDestination(@Body OrderStateRequest orderStateRequest);

}
