/*
 * Builds a ResultReport from one fixed TotalWorkOrders after storing a balance and switching the
 * current tax in WorkSettingsLocalStore. A new report builder is taken from ComponentFactory after
 * each switch, so each report is built with the tax stored at that moment. Profit is compared with
 * compareTo, which ignores BigDecimal scale, so 500 and 500.00 both pass.
 */
package mobi.prironix.driver.component.impl;

import mobi.prironix.driver.AppTest;

import com.google.gson.Gson;

import org.junit.Test;

import java.math.BigDecimal;

import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.driver.ComponentFactory;
import mobi.prironix.driver.model.local.order.ResultReport;
import mobi.prironix.driver.model.logic.taxes.impl.NoTax;
import mobi.prironix.driver.model.logic.taxes.impl.PercentTax;
import mobi.prironix.driver.model.repository.TotalWorkOrders;
import mobi.prironix.driver.model.rest.response.work.BalanceResponse;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.storage.WorkSettingsLocalStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * With "no tax" chosen in the tax settings, the work report shows no tax and the profit keeps the
 * whole cost; with a percent tax the tax is shown and deducted.
 */
public class ResultReportNoTaxTest extends AppTest {

    /**
     * The 500 here is what the asserts expect as the untaxed profit. With a 10 percent tax the
     * expected profit is 500 - 50 = 450.
     */
    private final TotalWorkOrders orders = new TotalWorkOrders(false, 2, new BigDecimal("12"), new BigDecimal("500"), BigDecimal.ZERO);

    @Test
    public void noTaxIsNotChargedInTheReport() {
        // The balance JSON is parsed with Gson into BalanceResponse and stored before any report
        // is built.
        LocalStoreFactory.getLocalStore(WorkLocalStore.class).updateBalance(
                new Gson().fromJson("{\"balance\":100,\"dailyPayment\":20,\"minBalance\":20}", BalanceResponse.class));
        WorkSettingsLocalStore workSettingsLocalStore = LocalStoreFactory.getLocalStore(WorkSettingsLocalStore.class);

        workSettingsLocalStore.setCurrentTax(new NoTax());
        ResultReport report = ComponentFactory.createResultReportBuilder().buildResultReport(orders);
        assertFalse(report.hasTaxes());
        assertEquals(0, new BigDecimal("500").compareTo(report.getProfit()));

        workSettingsLocalStore.setCurrentTax(new PercentTax(new BigDecimal("10")));
        report = ComponentFactory.createResultReportBuilder().buildResultReport(orders);
        assertTrue(report.hasTaxes());
        assertEquals(0, new BigDecimal("450").compareTo(report.getProfit()));
    }
}
