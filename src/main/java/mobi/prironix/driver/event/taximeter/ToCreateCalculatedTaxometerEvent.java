/*
 * Immutable holder that passes one TaximeterOptions instance to the receiver of the event. The
 * reference is stored as given, with no copy or null check.
 */
package mobi.prironix.driver.event.taximeter;

import mobi.prironix.driver.model.local.order.TaximeterOptions;

public final class ToCreateCalculatedTaxometerEvent {

    private final TaximeterOptions options;

    public ToCreateCalculatedTaxometerEvent(final TaximeterOptions options) {
        this.options = options;
    }

    public TaximeterOptions getOptions() {
        return options;
    }
}
