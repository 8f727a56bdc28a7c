package mobi.prironix.driver.ui.listener;

import mobi.prironix.driver.model.logic.ClientRate;

/**
 * Receives the client's rating together with the id of the order it belongs to.
 */
public interface OnUpdateClientRateListener {
    void onUpdateClientRate(ClientRate rating, String idOrder);
}
