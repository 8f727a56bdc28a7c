/*
 * Turns one TaximeterSnapshot of trip measurements into a CurrentCost.
 */
package mobi.prironix.driver.component.taximeter;

import android.support.annotation.NonNull;

import mobi.prironix.common.model.order.CurrentCost;

public interface TaximeterCostBuilder {

    @NonNull
    CurrentCost getCurrentCost(@NonNull TaximeterSnapshot snapshot);
}
