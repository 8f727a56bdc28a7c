/*
 * Supplies taximeter data when no order backs the meter: it builds its own id once, reports not
 * being created from an order, and throws when asked for the original order.
 */
package mobi.prironix.driver.component.taximeter.provider;

import android.support.annotation.NonNull;

import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.driver.component.taximeter.TaximeterDataProvider;
import mobi.prironix.driver.model.Order;
import mobi.prironix.driver.storage.DriverLocalStore;

public class CalculatorTaximeterDataProvider implements TaximeterDataProvider {

    private final String idOrder;

    public CalculatorTaximeterDataProvider() {

        // The id is "tx", the stored account id, a dash and the current time in hex; for example,
        // account 7 at 4096 ms gives "tx7-1000".
        idOrder = "tx" +
                LocalStoreFactory.getLocalStore(DriverLocalStore.class).getIdAccount() +
                '-' +
                Long.toHexString(DateTimeUtils.nowInMillis());

    }

    @Override
    @NonNull
    public String getIdOrder() {

        return idOrder;
    }

    @Override
    @NonNull
    public Order getOriginalOrder() {
        throw new UnsupportedOperationException("Order not found");
    }

    @Override
    public boolean isTaximeterCreatedFromOrder() {
        return false;
    }
}
