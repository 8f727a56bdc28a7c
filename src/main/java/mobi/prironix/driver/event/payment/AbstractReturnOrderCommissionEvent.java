/*
 * Base for order-status events that also carry a commission and a balance. Both arrive as decimal
 * strings and are parsed to BigDecimal rounded half-up to two places, so subclasses only forward
 * their arguments.
 */
package mobi.prironix.driver.event.payment;

import java.math.BigDecimal;
import java.math.RoundingMode;

import mobi.prironix.driver.event.order.AbstractOrderStatusEvent;

public abstract class AbstractReturnOrderCommissionEvent extends AbstractOrderStatusEvent {

    private final BigDecimal commission;
    private final BigDecimal balance;

    public AbstractReturnOrderCommissionEvent(final String orderId, final String commission, final String balance) {
        super(orderId);
        // A malformed string makes new BigDecimal throw NumberFormatException, and null throws
        // NullPointerException. HALF_UP turns "10.005" into 10.01 and "10.004" into 10.00; the
        // balance on the next line is rounded the same way.
        this.commission = new BigDecimal(commission).setScale(2, RoundingMode.HALF_UP);
        this.balance = new BigDecimal(balance).setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal getCommission() {
        return commission;
    }

    public BigDecimal getBalance() {
        return balance;
    }
}
