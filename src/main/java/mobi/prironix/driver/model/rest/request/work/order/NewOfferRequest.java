/*
 * Builds the same body as the accept request, but the price fields are also filled for concurrent
 * orders.
 */
package mobi.prironix.driver.model.rest.request.work.order;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

import mobi.prironix.common.model.order.CostDetails;
import mobi.prironix.driver.model.Order;

public class NewOfferRequest extends OrderStateRequest {

    @SerializedName(value = "cost")
    private final BigDecimal cost;

    @SerializedName(value = "distance")
    private final BigDecimal distance;

    @SerializedName(value = "costDetails")
    private final CostDetails costDetails;

    public NewOfferRequest(@NonNull Order order) {
        super(order.getIdOrder());

        // Read the negation like this: the fields are filled only when the order is of client or
        // concurrent type and is not a taximeter order. For example, concurrent and not taximeter
        // fills all three, while concurrent and taximeter leaves them null. The filling branch
        // needs getCostDetails() to be non-null.
        if(!(order.isClientOrderType() || order.isConcurrentOrderType()) || order.isByTaximeterOrder()){
            cost = null;
            distance = null;
            costDetails = null;
        }else{
            cost = order.getCostDetails().getFinalToPayCost();
            distance = order.getDistance();
            costDetails = order.getCostDetails();
        }
    }
}
