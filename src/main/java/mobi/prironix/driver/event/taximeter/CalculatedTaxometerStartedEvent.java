/*
 * Marker event with no fields, so only its type carries meaning.
 */
package mobi.prironix.driver.event.taximeter;

public final class CalculatedTaxometerStartedEvent {
}
