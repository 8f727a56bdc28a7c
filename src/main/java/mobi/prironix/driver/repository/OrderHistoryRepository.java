/*
 * Declares storage of OrderHistory records keyed by String id, with a per-session detail listing,
 * per-session totals and removal of a single detail entry.
 */
package mobi.prironix.driver.repository;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.util.List;

import mobi.prironix.common.repository.EntityRepository;
import mobi.prironix.driver.model.repository.OrderHistory;
import mobi.prironix.driver.model.repository.OrderHistoryDetails;
import mobi.prironix.driver.model.repository.TotalWorkOrders;

public interface OrderHistoryRepository extends
        EntityRepository<OrderHistory, String> {

    @NonNull
    List<OrderHistoryDetails> getOrderHistoryDetails(@NonNull String session);

    /**
     * Unlike getOrderHistoryDetails, session may be null here; the SQLite implementation then
     * returns zero totals without querying.
     */
    @NonNull
    TotalWorkOrders getTotalWorkOrders(@Nullable String session);

    boolean remove(@NonNull OrderHistoryDetails order);

}
