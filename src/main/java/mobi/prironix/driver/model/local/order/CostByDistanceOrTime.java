/*
 * Price paired with a cost type and ordered by price alone, with a shared zero-priced distance
 * instance for the no-cost case.
 */
package mobi.prironix.driver.model.local.order;

import android.support.annotation.NonNull;

import java.math.BigDecimal;
import java.math.RoundingMode;

import mobi.prironix.common.model.order.CostType;

public class CostByDistanceOrTime implements Comparable<CostByDistanceOrTime> {
    public static final CostByDistanceOrTime NULL_COST_INSTANCE = new CostByDistanceOrTime(CostType.distance);

    private final BigDecimal price;
    private final CostType costType;

    public CostByDistanceOrTime(@NonNull BigDecimal price, @NonNull CostType costType) {
        this.price = price;
        this.costType = costType;
    }

    private CostByDistanceOrTime(CostType costType) {
        this(BigDecimal.ZERO, costType);
    }

    /**
     * The compareTo check makes zero at any scale, such as 0.00, count as absent.
     */
    public boolean isPricePresent() {
        return !BigDecimal.ZERO.equals(price) && price.compareTo(BigDecimal.ZERO) != 0;
    }

    @NonNull
    public BigDecimal getPrice() {
        return price;
    }

    @NonNull
    public CostType getCostType() {
        return costType;
    }

    @Override
    public String toString() {
        // Rounds half up to two places, so 12.345 by distance prints 12.35/distance.
        return price.setScale(2, RoundingMode.HALF_UP).toPlainString() + "/" + costType.name();
    }

    @Override
    public int compareTo(@NonNull CostByDistanceOrTime o) {
        return this.price.compareTo(o.price);
    }
}
