/*
 * Exposes the order a taximeter was built from; isTestWorkFlow checks the creation flag first, so
 * getOriginalOrder is only consulted when the taximeter came from an order.
 */
package mobi.prironix.driver.component.taximeter;

import android.support.annotation.NonNull;

import mobi.prironix.driver.model.Order;
import mobi.prironix.driver.utils.TestUtils;

public interface TaximeterDataProvider {

    boolean isTaximeterCreatedFromOrder();

    @NonNull
    String getIdOrder();

    @NonNull
    Order getOriginalOrder();

    default boolean isTestWorkFlow() {
        return isTaximeterCreatedFromOrder() && TestUtils.isTestOrder(getOriginalOrder());
    }
}
