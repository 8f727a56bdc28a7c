/*
 * Edits the radius selector setting. The car comes from CarLocalStore and the current selector
 * from RadiusSelectorLocalStorage, and the inherited fragment calls saveChanges with the edited
 * selector. An unchanged selector closes the screen, and a running taximeter blocks the change
 * with a snackbar. Otherwise the selector is sent to the server and also carried in the request
 * args, so the success handler stores exactly the submitted value.
 */
package mobi.prironix.driver.ui.fragment.tool.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.component.taximeter.impl.TaximeterFactory;
import mobi.prironix.driver.model.rest.common.RadiusSelector;
import mobi.prironix.driver.model.rest.request.signup.Car;
import mobi.prironix.driver.rest.SettingsRestService;
import mobi.prironix.driver.storage.CarLocalStore;
import mobi.prironix.driver.storage.RadiusSelectorLocalStorage;
import mobi.prironix.driver.ui.fragment.input.AbstractRadiusSelectorFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateRadiusSelectorFragment extends AbstractRadiusSelectorFragment
{
    /**
     * Source of the initial selector, the baseline for change detection, and the target of the
     * success update.
     */
    private final RadiusSelectorLocalStorage radiusSelectorLocalStorage =
            getLocalStore(RadiusSelectorLocalStorage.class);

    /**
     * Bundle key that carries the submitted selector from saveChanges to onEvent.
     */
    private static final String RADIUS_SELECTOR = "a";

    @NonNull
    public static UpdateRadiusSelectorFragment newInstance()
    {
        return new UpdateRadiusSelectorFragment();
    }

    @Override
    protected Car getCurrentCar()
    {
        // The car is looked up in CarLocalStore on every call rather than kept in a field.
        return getLocalStore(CarLocalStore.class).getCar();
    }

    @Override
    protected RadiusSelector getCurrentRadiusSelector()
    {
        return radiusSelectorLocalStorage.getRadiusSelector();
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        showCurrentView();
    }

    @Override
    protected void saveChanges(@NonNull final RadiusSelector radiusSelector)
    {
        final RadiusSelector storedRadiusSelector =
                radiusSelectorLocalStorage.getRadiusSelector();

        // The edited selector is compared with the stored one through its equals; only a match
        // skips the request.
        final boolean noChanges = radiusSelector.equals(storedRadiusSelector);
        if (noChanges)
        {
            LogUtils.LOGD(TAG, "No radius selector changes. Ignore save");
            getActivity().finish();
        }
        else
        {
            // Changes are refused while a taximeter exists; the snackbar callback finishes the
            // activity only if the fragment state is still valid.
            if (TaximeterFactory.isTaximeterExists())
            {
                SnackbarUtils.showMediumSnackbar(
                        getContainer(), R.string.error_change_rate_during_taxometer_work, () -> {
                            if (isFragmentStateValid())
                                getActivity().finish();
                        });
            }
            else
            {
                final Bundle args = new Bundle();
                // Keeps the submitted selector with the request so the handler does not read the
                // form again.
                args.putParcelable(RADIUS_SELECTOR, radiusSelector);

                // The selector object itself is passed to updateRadiusSelector, with no wrapping
                // request class.
                startActionLoading(
                        RestService.getService(SettingsRestService.class).updateRadiusSelector(radiusSelector),
                        UpdateRadiusSelectorResponseEvent.class, args);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(@NonNull final UpdateRadiusSelectorResponseEvent event)
    {
        if (event.isSuccess())
        {
            // Read back with the same key; the local storage is updated only after the server
            // confirms.
            final RadiusSelector radiusSelector = event.getArgs().getParcelable(RADIUS_SELECTOR);

            radiusSelectorLocalStorage.updateSettings(radiusSelector);
            showSuccessResultMessage(finishCurrentActivity());
        }
        else
        {
            // Failures go to the shared handler and leave the stored selector unchanged.
            handleError(event);
        }
    }

    @Override
    protected int getButtonActionCaption()
    {
        return R.string.btn_save;
    }

    @Override
    protected boolean hasRadiusSelector()
    {
        // Always true on this screen, so the base fragment always treats it as having a radius
        // selector.
        return true;
    }

    /**
     * Event type that routes only radius selector update results to this fragment.
     */
    public static final class UpdateRadiusSelectorResponseEvent extends AbstractRestResultEvent<EmptyBodyResponse>
    {
    }
}
