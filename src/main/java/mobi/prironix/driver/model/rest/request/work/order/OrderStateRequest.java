/*
 * Base body that carries only the order id under "idOrder". Gson also writes this inherited field
 * when it serializes the subclasses.
 */
package mobi.prironix.driver.model.rest.request.work.order;

import com.google.gson.annotations.SerializedName;

public class OrderStateRequest {

    @SerializedName("idOrder")
    private final String idOrder;

    public OrderStateRequest(String idOrder) {
        this.idOrder = idOrder;
    }
}
