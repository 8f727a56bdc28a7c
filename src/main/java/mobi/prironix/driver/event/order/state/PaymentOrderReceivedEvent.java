package mobi.prironix.driver.event.order.state;

/**
 * Has no fields; receivers respond to its type alone.
 */
public final class PaymentOrderReceivedEvent {
}
