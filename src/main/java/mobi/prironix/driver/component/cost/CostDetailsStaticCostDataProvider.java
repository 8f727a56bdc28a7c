/*
 * Adapts a CostDetails to StaticCostDataProvider by forwarding each getter to the matching getter
 * of the wrapped details. This lets cost helpers such as setInAndOutCityCosts read minimum-cost
 * data from a stored breakdown.
 */
package mobi.prironix.driver.component.cost;

import android.support.annotation.NonNull;

import java.math.BigDecimal;

import mobi.prironix.common.model.order.CostDetails;

public class CostDetailsStaticCostDataProvider implements StaticCostDataProvider {

    private final CostDetails costDetails;

    /**
     * Keeps the reference without copying, so later reads reflect any changes made to the details
     * after construction.
     */
    public CostDetailsStaticCostDataProvider(CostDetails costDetails) {
        this.costDetails = costDetails;
    }

    @Override
    @NonNull
    public BigDecimal getMinCost() {
        return costDetails.getMinCost();
    }

    @Override
    public boolean isKmInMinCostPresent() {
        return costDetails.isKmInMinCostPresent();
    }

    @Override
    @NonNull
    public BigDecimal getKmInMinCost() {
        return costDetails.getKmInMinCost();
    }

    @Override
    public boolean isMinInMinCostPresent() {
        return costDetails.isMinInMinCostPresent();
    }

    @Override
    public int getMinInMinCostInSeconds() {
        return costDetails.getMinInMinCostInSeconds();
    }

    @Override
    public int getFreeWaitingTimeInSeconds() {
        return costDetails.getFreeWaitingTimeInSeconds();
    }
}
