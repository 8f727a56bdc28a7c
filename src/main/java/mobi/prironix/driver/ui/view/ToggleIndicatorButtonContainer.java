/*
 * Shows a row of indicator buttons that either open filter settings or flip two stored work flags,
 * celebration and bad weather. init inflates the panel and wires the click handlers. The host then
 * passes its fragment through setBaseFragment, which the filter and snackbar paths need, and calls
 * setCurrentValues to copy the stored flags onto the buttons. A flag click reads the flag from
 * WorkLocalStore, writes its inverse straight back, repaints the button and shows a short
 * snackbar, all within the same call.
 */
package mobi.prironix.driver.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import mobi.prironix.common.component.ManagedFragmentComponent;
import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.activity.SettingsChangeActivity;

public class ToggleIndicatorButtonContainer extends LinearLayout implements ManagedFragmentComponent {

    /**
     * Host fragment, set through setBaseFragment and nulled in onDestroy. The filter clicks pass
     * it on, and the flag clicks take their snackbar container from it, so a click before it is
     * set or after onDestroy reaches those calls with null.
     */
    private BaseFragment baseFragment;
    private WorkLocalStore workLocalStore;

    private ToggleIndicatorButton tfbFilterHome;
    private ToggleIndicatorButton tfbCelebration;
    private ToggleIndicatorButton tfbLocationType;
    private ToggleIndicatorButton tfbBadWeather;
    private ToggleIndicatorButton tfbFilterPrice;

    public ToggleIndicatorButtonContainer(Context context) {
        super(context);
        init();
    }

    public ToggleIndicatorButtonContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToggleIndicatorButtonContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public ToggleIndicatorButtonContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the panel's children to the container, so the
        // findViewById calls below search that inflated content.
        inflate(getContext(), R.layout.view_toogle_indicator_button_panel, this);

        tfbFilterHome = (ToggleIndicatorButton) findViewById(R.id.tfb_filter_home);
        tfbFilterHome.setOnClickListener(view -> onTfbFilterHomeClicked());

        tfbCelebration = (ToggleIndicatorButton) findViewById(R.id.tfb_celebration);
        tfbCelebration.setOnClickListener(view -> onTfbCelebrationClicked());

        tfbLocationType = (ToggleIndicatorButton) findViewById(R.id.tfb_location_type);

        tfbBadWeather = (ToggleIndicatorButton) findViewById(R.id.tfb_bad_weather);
        tfbBadWeather.setOnClickListener(view -> onTfbBadWeatherClicked());

        tfbFilterPrice = (ToggleIndicatorButton) findViewById(R.id.tfb_filter_price);
        tfbFilterPrice.setOnClickListener(view -> onTfbFilterPriceClicked());

        // Single store that the flag clicks both read and write, keeping the buttons and the
        // stored flags in step.
        workLocalStore = LocalStoreFactory.getLocalStore(WorkLocalStore.class);
    }

    @Override
    public void setBaseFragment(@NonNull BaseFragment baseFragment) {
        ManagedFragmentComponent.super.setBaseFragment(baseFragment);
        this.baseFragment = baseFragment;
    }

    /**
     * Only the celebration and bad-weather buttons take a state from the store; the filter and
     * location buttons are left as they are.
     */
    public void setCurrentValues() {
        tfbCelebration.setState(workLocalStore.isCelebration() ?
                ToggleIndicatorButton.State.enabled : ToggleIndicatorButton.State.disabled);
        tfbBadWeather.setState(workLocalStore.isBadWeather() ?
                ToggleIndicatorButton.State.enabled : ToggleIndicatorButton.State.disabled);
    }

    @Override
    public void onDestroy() {
        baseFragment = null;
    }

    private void onTfbFilterHomeClicked() {
        SettingsChangeActivity.changeFilters(baseFragment, tfbFilterHome);
    }

    private void onTfbCelebrationClicked() {
        boolean isCelebration = workLocalStore.isCelebration();
        // The progress state lasts only until updateWorkSetting returns, because that call writes
        // the store and sets enabled or disabled synchronously. Example: stored false, then
        // progress, then the store is set to true, the button becomes enabled and the enabled
        // snackbar is shown.
        tfbCelebration.setState(ToggleIndicatorButton.State.progress);
        updateWorkSetting(Type.celebration, isCelebration, !isCelebration);
    }

    private void onTfbBadWeatherClicked() {
        boolean isBadWeather = workLocalStore.isBadWeather();
        tfbBadWeather.setState(ToggleIndicatorButton.State.progress);
        updateWorkSetting(Type.bad_weather, isBadWeather, !isBadWeather);
    }

    private void onTfbFilterPriceClicked() {
        SettingsChangeActivity.changeFilters(baseFragment, tfbFilterPrice);
    }

    /**
     * Picks the flag by settingType; a value other than the two Type constants changes nothing.
     * Each branch saves newValue first, so a later setCurrentValues shows the same state, then
     * repaints the button and reports the new state in a snackbar.
     */
    private void updateWorkSetting(int settingType, boolean oldValue, boolean newValue) {
        if (settingType == Type.bad_weather) {
            workLocalStore.setBadWeather(newValue);
            tfbBadWeather.setState(newValue ?
                    ToggleIndicatorButton.State.enabled : ToggleIndicatorButton.State.disabled);

            if (newValue) {
                SnackbarUtils.showShortSnackbar(baseFragment.getContainer(), R.string.setting_enabled);
            } else {
                SnackbarUtils.showShortSnackbar(baseFragment.getContainer(), R.string.setting_disabled);
            }
        } else if (settingType == Type.celebration) {
            workLocalStore.setCelebration(newValue);
            tfbCelebration.setState(newValue ?
                    ToggleIndicatorButton.State.enabled : ToggleIndicatorButton.State.disabled);

            if (newValue) {
                SnackbarUtils.showShortSnackbar(baseFragment.getContainer(), R.string.setting_enabled);
            } else {
                SnackbarUtils.showShortSnackbar(baseFragment.getContainer(), R.string.setting_disabled);
            }
        }
    }

    public ToggleIndicatorButton getTfbFilterHome() {
        return tfbFilterHome;
    }

    public ToggleIndicatorButton getTfbCelebration() {
        return tfbCelebration;
    }

    public ToggleIndicatorButton getTfbLocationType() {
        return tfbLocationType;
    }

    public ToggleIndicatorButton getTfbBadWeather() {
        return tfbBadWeather;
    }

    public ToggleIndicatorButton getTfbFilterPrice() {
        return tfbFilterPrice;
    }

    public static class UpdateWorkSettingEvent extends AbstractRestResultEvent<EmptyBodyResponse> {
    }

    /**
     * Int tags that updateWorkSetting compares against to choose which flag to write.
     */
    private final static class Type {
        private final static int bad_weather = 1;
        private final static int celebration = 2;
    }
}
