/*
 * Builds the end-of-work ResultReport from order totals plus the stored daily payment, car usage,
 * work time and tax settings. buildResultReport reads the three local stores and rounds distance
 * to one decimal and money to two. From the rounded distance it derives price per km, maintenance
 * and fuel costs, then subtracts the costs from revenue to get profit. Values that cannot be
 * computed are left null and skipped in the profit sum.
 */
package mobi.prironix.driver.component.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;

import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.driver.component.ResultReportBuilder;
import mobi.prironix.driver.model.local.order.ResultReport;
import mobi.prironix.driver.model.repository.TotalWorkOrders;
import mobi.prironix.driver.model.rest.request.signup.CarUsage;
import mobi.prironix.driver.storage.CarLocalStore;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.storage.WorkSettingsLocalStore;

public class DefaultResultReportBuilder implements ResultReportBuilder {
    @Override
    public ResultReport buildResultReport(TotalWorkOrders orders) {
        WorkLocalStore workStore = LocalStoreFactory.getLocalStore(WorkLocalStore.class);
        CarLocalStore carStore = LocalStoreFactory.getLocalStore(CarLocalStore.class);
        WorkSettingsLocalStore workSettingsStore = LocalStoreFactory.getLocalStore(WorkSettingsLocalStore.class);
        BigDecimal dailyPayment = workStore.getDailyPayment();
        CarUsage carUsage = carStore.getCarUsage();
        int orderCount = orders.getOrderCount();
        String workTime = DateTimeUtils.toHourMinuteInterval(workStore.getWorkTime(DateTimeUtils.nowInSeconds()));
        // Rounded to one decimal, half up, then trailing zeros dropped: 12.35 becomes 12.4 and 7.0
        // becomes 7. Every distance-based figure below uses this rounded value.
        BigDecimal distance = orders.getTotalDistance().setScale(1, RoundingMode.HALF_UP).stripTrailingZeros();
        BigDecimal totalCost = toPrice(orders.getTotalCost());
        BigDecimal paymentIncome;
        // Payment income is the payment orders' commission plus the daily payment, rounded. It
        // stays zero when there are no orders or no payment orders, so the daily payment is then
        // not counted.
        if (orderCount != 0 && orders.isPaymentOrdersExist()) {
            paymentIncome = orders.getTotalPaymentOrdersCommission().add(dailyPayment);
            paymentIncome = toPrice(paymentIncome);
        } else {
            paymentIncome = BigDecimal.ZERO;
        }
        BigDecimal pricePerKm;
        // compareTo ignores scale, so a zero distance of any scale yields a null price per km
        // instead of a division by zero.
        if (distance.compareTo(BigDecimal.ZERO) == 0) {
            pricePerKm = null;
        } else {
            pricePerKm = calculatePricePerKm(totalCost, distance);
        }
        BigDecimal maintenanceCost;
        if (carUsage == null) {
            maintenanceCost = null;
        } else {
            maintenanceCost = calculateMaintenanceCost(carUsage.getMaintenanceCost(), distance);
        }
        BigDecimal fuelExpenses;
        if (carUsage == null) {
            fuelExpenses = null;
        } else {
            fuelExpenses = calculateFuelExpenses(carUsage.getAvgFuelConsumption(), distance, carUsage.getPrice());
        }
        // Tax comes from the current tax setting applied to the total cost; calculateProfit
        // accepts a null result.
        BigDecimal tax = workSettingsStore.getCurrentTax().getValue(totalCost);
        BigDecimal profit;
        // With no orders, the profit is zero whatever the costs.
        if (orderCount == 0) {
            profit = BigDecimal.ZERO;

        } else {
            profit = calculateProfit(totalCost, paymentIncome, maintenanceCost, fuelExpenses, tax);
        }
        return new ResultReport(orderCount, workTime, distance, totalCost, paymentIncome, pricePerKm, maintenanceCost, fuelExpenses, tax, profit);
    }

    /**
     * Profit = total cost - payment income - maintenance - fuel - tax, skipping null terms.
     * Example: 1000 - 150 - 10 - 60 - 40 = 740.
     */
    private BigDecimal calculateProfit(BigDecimal totalCost, BigDecimal paymentIncome, BigDecimal maintenanceCost, BigDecimal fuelExpenses, BigDecimal tax) {
        BigDecimal profit = totalCost.subtract(paymentIncome);
        if (maintenanceCost != null) {
            profit = profit.subtract(maintenanceCost);
        }
        if (fuelExpenses != null) {
            profit = profit.subtract(fuelExpenses);
        }
        if (tax != null) {
            profit = profit.subtract(tax);
        }
        return profit;
    }

    private BigDecimal calculateFuelExpenses(BigDecimal avgFuelConsumption, BigDecimal distance, BigDecimal price) {
        // Consumption is per 100 distance units: 8 per 100, a distance of 50 and a price of 1.5
        // give 8 * 50 / 100 * 1.5 = 6. Computed in double arithmetic, then converted and rounded
        // to two decimals.
        return toPrice(BigDecimal.valueOf(avgFuelConsumption.doubleValue() * distance.doubleValue() / 100 * price.doubleValue()));
    }

    private BigDecimal calculateMaintenanceCost(int costPer10000, BigDecimal distance) {
        // The cost is per 10000 distance units: a distance of 50 at 2000 per 10000 gives 10.
        return toPrice(BigDecimal.valueOf(distance.doubleValue() * costPer10000 / 10000.0));
    }

    private BigDecimal calculatePricePerKm(BigDecimal totalCost, BigDecimal totalDistance) {
        // The division rounds to two decimals, half up, so 500 over 12.4 gives 40.32.
        return toPrice(totalCost.divide(totalDistance, 2, RoundingMode.HALF_UP));
    }

    private BigDecimal toPrice(BigDecimal amount) {
        // Two decimals, half up, trailing zeros removed: 3.456 becomes 3.46 and 5.00 becomes 5.
        return amount.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
    }
}
