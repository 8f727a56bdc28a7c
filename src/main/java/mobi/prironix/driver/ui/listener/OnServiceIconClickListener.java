/*
 * Callback that receives the type of the service icon the user tapped.
 */
package mobi.prironix.driver.ui.listener;

import mobi.prironix.driver.model.local.ServiceIconType;

public interface OnServiceIconClickListener {
    void onClick(ServiceIconType serviceIconType);
}
