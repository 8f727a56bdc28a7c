/*
 * Drawer entries with menu resource ids; negative ids mark entries without one.
 */
package mobi.prironix.driver.model.local;

import mobi.prironix.driver.R;

public enum NavigationDrawerItem {

    work(R.id.nav_work),
    current_balance(-1),
    active_order_canceled(-2),
    service_message(R.id.nav_service_messages);

    private final int menuId;

    NavigationDrawerItem(final int menuId) {
        this.menuId = menuId;
    }

    /**
     * Ids of zero or less throw, as for current_balance and active_order_canceled.
     */
    public int getMenuId() {
        if (menuId <= 0) {
            throw new IllegalStateException("Invalid menu item id");
        }
        return menuId;
    }
}
