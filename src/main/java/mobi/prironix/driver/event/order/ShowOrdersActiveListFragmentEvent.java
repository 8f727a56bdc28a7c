package mobi.prironix.driver.event.order;

/**
 * Has no fields; receivers act on its type alone.
 */
public final class ShowOrdersActiveListFragmentEvent {
}
