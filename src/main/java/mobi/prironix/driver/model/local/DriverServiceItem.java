/*
 * Wraps a service for a selection list. The service and its price-change flag are fixed at
 * construction, while the selected state can be changed.
 */
package mobi.prironix.driver.model.local;

import mobi.prironix.common.model.order.ServiceItem;

public class DriverServiceItem {

    private final ServiceItem service;
    private final boolean hasPriceChange;
    private boolean selected;

    public DriverServiceItem(ServiceItem service, boolean selected, boolean hasPriceChange) {
        this.service = service;
        this.selected = selected;
        this.hasPriceChange = hasPriceChange;
    }

    public ServiceItem getService() {
        return service;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Returns this so calls can be chained.
     */
    public DriverServiceItem setSelected(final boolean selected) {
        this.selected = selected;
        return this;
    }

    public boolean hasPriceChange() {
        return hasPriceChange;
    }
}
