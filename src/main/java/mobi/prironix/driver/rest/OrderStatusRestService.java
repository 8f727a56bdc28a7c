/*
 * Backend-neutral view of the three status calls sent during a trip. OrderStatusRestManager
 * returns it backed by either a partner client or the regular work-service client, and each call
 * yields a Call with an empty body.
 */
package mobi.prironix.driver.rest;

import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.driver.model.rest.request.work.order.OrderStateRequest;

import retrofit2.Call;

public interface OrderStatusRestService {

    Call<EmptyBodyResponse> leftToClient(OrderStateRequest orderStateRequest);

    Call<EmptyBodyResponse> waitingClient(OrderStateRequest orderStateRequest);

    Call<EmptyBodyResponse> wentToDestination(OrderStateRequest orderStateRequest);

}
