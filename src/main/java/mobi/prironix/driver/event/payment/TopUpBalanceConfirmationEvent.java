/*
 * Immutable event that pairs a top-up amount with a balance, both parsed from decimal strings and
 * rounded half-up to two places. Unlike the order events, it extends no base type.
 */
package mobi.prironix.driver.event.payment;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class TopUpBalanceConfirmationEvent {

    private final BigDecimal amount;
    private final BigDecimal balance;

    public TopUpBalanceConfirmationEvent(final String amount, final String balance) {
        // A non-numeric string throws NumberFormatException here, so the event is never built
        // holding an unparsed value; "7.1" is stored as 7.10.
        this.amount = new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP);
        this.balance = new BigDecimal(balance).setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getBalance() {
        return balance;
    }
}
