/*
 * Immutable event holding a bonus amount and a balance. Each is parsed from a decimal string and
 * rounded half-up to two decimal places when the event is built.
 */
package mobi.prironix.driver.event.payment;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class InviteBonusReceivedEvent {

    private final BigDecimal amount;
    private final BigDecimal balance;

    public InviteBonusReceivedEvent(final String amount, final String balance) {
        // Example: "5" becomes 5.00 and "5.125" becomes 5.13. A non-numeric string throws
        // NumberFormatException.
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
