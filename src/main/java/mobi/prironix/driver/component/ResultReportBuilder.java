/*
 * Declares turning a TotalWorkOrders summary into a ResultReport.
 */
package mobi.prironix.driver.component;

import mobi.prironix.driver.model.local.order.ResultReport;
import mobi.prironix.driver.model.repository.TotalWorkOrders;

public interface ResultReportBuilder {
    ResultReport buildResultReport(TotalWorkOrders totalWorkOrders);
}
