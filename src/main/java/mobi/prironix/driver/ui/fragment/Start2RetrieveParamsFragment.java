/*
 * Loads the location parameters from the server once the activity is created. On success it stores
 * the units and, when the server sent map settings, the map provider, then moves to phone number
 * input. The response arrives on the event bus as LocationParamsResponseEvent, and failures go to
 * the base error handling.
 */
package mobi.prironix.driver.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.model.rest.common.LocationParamsResponse;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.driver.R;
import mobi.prironix.driver.rest.ParamsRestService;
import mobi.prironix.driver.storage.ApplicationSettingsLocalStore;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Start2RetrieveParamsFragment extends BaseDataLoaderFragment {

    public final static class LocationParamsResponseEvent extends AbstractRestResultEvent<LocationParamsResponse> { }

    private final UnitsLocalStore unitsLocalStore = getLocalStore(UnitsLocalStore.class);
    private final ApplicationSettingsLocalStore applicationSettingsLocalStore = getLocalStore(ApplicationSettingsLocalStore.class);

    public static Start2RetrieveParamsFragment newInstance() {
        return new Start2RetrieveParamsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_empty;
    }

    @Override
    protected void customizeFragment(boolean restored, @NonNull Bundle savedInstanceState) {
        // Registration lets onEvent below receive the result of the request started in
        // onActivityCreated.
        eventBus.register(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startInitLoading(getString(R.string.tv_retrieve_location_params),
            RestService.getService(ParamsRestService.class).locationParams(),
            LocationParamsResponseEvent.class);

    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(LocationParamsResponseEvent event) {
        if (event.isSuccess()) {
            final LocationParamsResponse locationParams = event.getModel();

            unitsLocalStore.updateSettings(locationParams);
            // The stored map provider changes only when map settings are present; otherwise the
            // earlier value stays.
            if (locationParams.isMapSettingsPresent()) {
                applicationSettingsLocalStore.setMapProvider(locationParams.getMapSettings().getProvider());
            }

            // The phone number screen opens only after the units have been saved.
            getCurrentActivity().setCurrentFragment(Start3InputPhoneNumberFragment.newInstance());
        }
        else {
            handleError(event);
        }
    }
}
