/*
 * Adds cost, distance and cost details to the order-id body. They are filled only for client
 * orders that are not taximeter orders; in every other case all three stay null.
 */
package mobi.prironix.driver.model.rest.request.work.order;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

import mobi.prironix.common.model.order.CostDetails;
import mobi.prironix.driver.model.Order;

public class AcceptOrderRequest extends OrderStateRequest {

    @SerializedName(value = "cost")
    private final BigDecimal cost;

    @SerializedName(value = "distance")
    private final BigDecimal distance;

    @SerializedName(value = "costDetails")
    private final CostDetails costDetails;

    public AcceptOrderRequest(@NonNull Order order) {

        super(order.getIdOrder());

        // For example, a client order with isByTaximeterOrder false copies its final to-pay cost,
        // its distance and its CostDetails. A taximeter order, or a non-client order, sends
        // idOrder with three nulls. In the first branch getCostDetails() is dereferenced, so it
        // must not return null.
        if(order.isClientOrderType() && !order.isByTaximeterOrder()) {
            cost = order.getCostDetails().getFinalToPayCost();
            distance = order.getDistance();
            costDetails = order.getCostDetails();
        }else{
            cost = null;
            distance = null;
            costDetails = null;
        }
    }
}
