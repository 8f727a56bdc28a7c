package mobi.prironix.driver.model.repository;

import java.math.BigDecimal;

/**
 * Summary totals over a set of orders. All fields are final and set once in the constructor.
 */
public class TotalWorkOrders {
    private final boolean paymentOrders;
    private final int orderCount;
    private final BigDecimal totalDistance;
    private final BigDecimal totalCost;
    private final BigDecimal totalPaymentOrdersCommission;

    /**
     * Constructor
     * @param orderCount общее количество заказов
     * @param totalDistance общая дистанция выполненых заказов
     * @param totalCost общая сумма выполненых заказов
     * @param paymentOrders is orders with commission exist
     * @param totalPaymentOrdersCommission total commission from orders with commission
     */
    public TotalWorkOrders(boolean paymentOrders,
                           int orderCount,
                           BigDecimal totalDistance,
                           BigDecimal totalCost,
                           BigDecimal totalPaymentOrdersCommission) {
        this.paymentOrders = paymentOrders;
        this.orderCount = orderCount;
        this.totalDistance = totalDistance;
        this.totalCost = totalCost;
        this.totalPaymentOrdersCommission = totalPaymentOrdersCommission;
    }

    /**
     * Returns the flag exactly as given. It is not checked against totalPaymentOrdersCommission,
     * so the two are not tied together here.
     */
    public boolean isPaymentOrdersExist(){
        return paymentOrders;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public BigDecimal getTotalDistance() {
        return totalDistance;
    }

    public BigDecimal getTotalCost() {
        return totalCost;
    }

    public BigDecimal getTotalPaymentOrdersCommission() {
        return totalPaymentOrdersCommission;
    }
}
