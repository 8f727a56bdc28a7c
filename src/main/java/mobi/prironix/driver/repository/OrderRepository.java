/*
 * Declares Order storage keyed by String id: active-order listing and counting driven by a
 * secondsAgo value, optionally skipping given ids, plus bulk and single removal.
 */
package mobi.prironix.driver.repository;

import android.support.annotation.NonNull;

import java.util.List;

import mobi.prironix.common.repository.EntityRepository;
import mobi.prironix.driver.model.Order;

public interface OrderRepository extends EntityRepository<Order, String> {
    Order findById(String orderId);

    @NonNull
    List<Order> listActiveOrders(int secondsAgo);

    @NonNull
    List<Order> listActiveOrders(int secondsAgo, List<String> except);

    long countActiveOrders(int secondsAgo);

    @Override
    int removeAll();

    int removeAllExcept(@NonNull String except);

    boolean remove(@NonNull String orderId);

}
