/*
 * Carries no fields; receivers act on its type alone.
 */
package mobi.prironix.driver.event;

public final class ClientLikedEvent {
}
