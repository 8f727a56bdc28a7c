package mobi.prironix.driver.ui.listener;

import mobi.prironix.driver.model.logic.ClientRate;

/**
 * Receives the chosen client rating together with the feedback text.
 */
public interface OnUpdateClientRateListener {
    void onUpdateClientRate(ClientRate rating, String feedbackText);
}
