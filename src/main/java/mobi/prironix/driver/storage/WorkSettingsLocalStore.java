/*
 * Stores the driver's work preferences in shared preferences, with a default for every value that
 * was never set. Enum settings are saved by constant name and rebuilt with valueOf; the tax is
 * saved as a type name plus serialized content and rebuilt through TaxFactory. Some defaults
 * depend on a test-environment flag fixed once in the constructor: there the working-city type
 * defaults to work and taximeter debug mode to on. A few getters return constants or reuse another
 * setting instead of reading a key.
 */
package mobi.prironix.driver.storage;

import android.content.Context;
import android.support.annotation.NonNull;

import mobi.prironix.common.storage.AbstractLocalStore;
import mobi.prironix.driver.model.local.order.Navigator;
import mobi.prironix.driver.model.logic.CurrentWorkingCityType;
import mobi.prironix.driver.model.logic.ToPayCostRound;
import mobi.prironix.driver.model.logic.taxes.Tax;
import mobi.prironix.driver.model.logic.taxes.TaxFactory;
import mobi.prironix.driver.model.logic.taxes.impl.PercentTax;
import mobi.prironix.driver.utils.TestUtils;

public class WorkSettingsLocalStore extends AbstractLocalStore {

    private static final String STORE_NAME = "wk_set_store";

    private static final String PREF_CURRENT_WORKING_CITY_TYPE = "cwct";
    private static final String PREF_NAVIGATOR = "nav";

    private static final String PREF_TO_PAY_COST_ROUNDING = "tpcst_rnd";

    private static final String PREF_TAX_TYPE = "tx_tp";
    private static final String PREF_TAX_CONTENT = "tx_cn";

    private static final String PREF_AUTO_QUIT_FROM_IDLE_STATE = "iaq";
    private static final String PREF_AUTO_QUIT_FROM_IDLE_STATE_ACCURACY = "iaqa";
    private static final String PREF_FREE_WAITING_ACCURACY = "fwa";
    private static final String PREF_TAXOMETR_DEBUG_MODE = "txdb_md";
    private static final String PREF_AUTO_DETECT_OUT_CITY_MODE = "adoc";
    private static final String PREF_AUTO_QUIT_FROM_ACCEPTED_ORDER_STATE = "aqaordst";
    private static final String PREF_AUTO_CLIENT_WAIT_WHEN_LAUNCHED = "acwwl";

    /**
     * Computed once at construction, so the test-dependent defaults stay fixed for this instance.
     */
    private final boolean isTestEnv;

    public WorkSettingsLocalStore(@NonNull Context context) {
        super(context);
        isTestEnv = TestUtils.isTestEnv(context);
    }

    @NonNull
    @Override
    protected String getStoreName() {
        return STORE_NAME;
    }

    // WORKING CITY

    @NonNull
    public CurrentWorkingCityType getCurrentWorkingCityType() {
        // A saved name that matches no constant makes valueOf throw IllegalArgumentException.
        String value = prefs.getString(PREF_CURRENT_WORKING_CITY_TYPE, null);
        return value == null ? getDefaultCurrentWorkingCityType() :
                CurrentWorkingCityType.valueOf(value);
    }

    public void setCurrentWorkingCityType(@NonNull CurrentWorkingCityType currentWorkingCityType) {
        prefs.edit()
                .putString(PREF_CURRENT_WORKING_CITY_TYPE, currentWorkingCityType.name())
                .apply();
    }

    private CurrentWorkingCityType getDefaultCurrentWorkingCityType() {
        // WorkLocalStore reads the result to decide when a work start replaces the stored city.
        return isTestEnv ? CurrentWorkingCityType.work : CurrentWorkingCityType.session;
    }

    // NAVIGATION

    public boolean hasNavigator() {
        // Reports whether a navigator was explicitly chosen, while getNavigator falls back to
        // google when none was.
        return prefs.contains(PREF_NAVIGATOR);
    }

    @NonNull
    public Navigator getNavigator() {
        String value = prefs.getString(PREF_NAVIGATOR, null);
        return value != null ? Navigator.valueOf(value) : Navigator.google;
    }

    public void setNavigator(Navigator navigator) {
        prefs.edit().putString(PREF_NAVIGATOR, navigator.name()).apply();
    }

    // TAXOMETR

    @NonNull
    public ToPayCostRound getToPayCostRounding() {
        String value = prefs.getString(PREF_TO_PAY_COST_ROUNDING, null);
        // Without a saved value the rounding defaults to one_middle.
        return value != null ? ToPayCostRound.valueOf(value) : ToPayCostRound.one_middle;
    }

    public void setToPayCostRounding(ToPayCostRound toPayCostRound) {
        prefs.edit()
                .putString(PREF_TO_PAY_COST_ROUNDING, toPayCostRound.name())
                .apply();
    }

    @NonNull
    public Tax getCurrentTax() {
        // Only the type key is checked; if the content key is absent, null is passed to the
        // factory as content. With no saved type, a percent tax with its default percent is
        // returned.
        if (prefs.contains(PREF_TAX_TYPE)) {
            return TaxFactory.buildTax(
                    prefs.getString(PREF_TAX_TYPE, null),
                    prefs.getString(PREF_TAX_CONTENT, null));
        } else {
            return new PercentTax(PercentTax.getDefaultPercent());
        }
    }

    public void setCurrentTax(Tax tax) {
        // Type and content are applied together so a later read gets a matching pair.
        prefs.edit()
                .putString(PREF_TAX_TYPE, tax.getTaxType().name())
                .putString(PREF_TAX_CONTENT, tax.serialize())
                .apply();
    }

    public int getOneMinuteWarningDuringToClientTripDurationInSeconds() {
        // Fixed at 60 seconds; no preference backs it.
        return 60;
    }

    public int getToClientTripNormalIntervalInSeconds(boolean testWorkFlow) {
        // A fixed value; it does not depend on testWorkFlow.
        return 600;
    }

    public boolean isAutoQuitFromIdleState() {
        // Defaults to enabled until the driver changes it.
        return prefs.getBoolean(PREF_AUTO_QUIT_FROM_IDLE_STATE, true);
    }

    public void setAutoQuitFromIdleState(boolean autoQuitFromIdleState) {
        prefs.edit()
                .putBoolean(PREF_AUTO_QUIT_FROM_IDLE_STATE, autoQuitFromIdleState)
                .apply();
    }

    public boolean isAutoClientWaitWhenLaunched() {
        // Also defaults to enabled when never set.
        return prefs.getBoolean(PREF_AUTO_CLIENT_WAIT_WHEN_LAUNCHED, true);
    }

    public void setAutoClientWaitWhenLaunched(boolean autoClientWaitWhenLaunched) {
        prefs.edit()
                .putBoolean(PREF_AUTO_CLIENT_WAIT_WHEN_LAUNCHED, autoClientWaitWhenLaunched)
                .apply();
    }

    public boolean isTaximeterDebugModeAvailable() {
        // When never set, follows the test-environment flag, so debug mode is available by default
        // only in tests.
        return prefs.getBoolean(PREF_TAXOMETR_DEBUG_MODE,
                getDefaultTaximeterDebugModeAvailableMode());
    }

    public void setTaximeterDebugModeAvailable(boolean taximeterDebugModeAvailable) {
        prefs.edit()
                .putBoolean(PREF_TAXOMETR_DEBUG_MODE, taximeterDebugModeAvailable)
                .apply();
    }

    private boolean getDefaultTaximeterDebugModeAvailableMode() {
        return isTestEnv;
    }

    public int getFreeWaitingAccuracyInMeters() {
        // Defaults to 200 meters.
        return prefs.getInt(PREF_FREE_WAITING_ACCURACY, 200);
    }

    public void setFreeWaitingAccuracyInMeters(int freeWaitingAccuracyInMeters) {
        prefs.edit().putInt(PREF_FREE_WAITING_ACCURACY, freeWaitingAccuracyInMeters).apply();
    }

    public int getAutoQuitFromIdleStateAccuracyInMeters() {
        // Defaults to 20 meters.
        return prefs.getInt(PREF_AUTO_QUIT_FROM_IDLE_STATE_ACCURACY, 20);
    }

    public void setAutoQuitFromIdleStateAccuracyInMeters(int accuracyInMeters) {
        prefs.edit().putInt(PREF_AUTO_QUIT_FROM_IDLE_STATE_ACCURACY, accuracyInMeters).apply();
    }

    public boolean isAutoDetectOutCityModeEnabled() {
        // Defaults to enabled.
        return prefs.getBoolean(PREF_AUTO_DETECT_OUT_CITY_MODE, true);
    }

    public void setAutoDetectOutCityModeEnabled(boolean autoDetectOutCityMode) {
        prefs.edit()
                .putBoolean(PREF_AUTO_DETECT_OUT_CITY_MODE, autoDetectOutCityMode)
                .apply();
    }

    public boolean isAutoQuitFromAcceptedOrderState() {
        // Defaults to enabled.
        return prefs.getBoolean(PREF_AUTO_QUIT_FROM_ACCEPTED_ORDER_STATE, true);
    }

    public void setAutoQuitFromAcceptedOrderState(boolean autoQuitFromAcceptedOrderState) {
        prefs.edit()
                .putBoolean(PREF_AUTO_QUIT_FROM_ACCEPTED_ORDER_STATE, autoQuitFromAcceptedOrderState)
                .apply();
    }

    public int getAutoQuitFromAcceptedOrderStateAccuracyInMeters() {
        // Has no key of its own and returns the idle-state accuracy, so changing that setting
        // changes this one too.
        return getAutoQuitFromIdleStateAccuracyInMeters();
    }
}
