/*
 * Edits the driver's rate. The car comes from CarLocalStore and the current rate from
 * RateLocalStore, and the inherited fragment calls saveChanges with the edited rate. An unchanged
 * rate closes the screen, and a running taximeter blocks the change with a snackbar. Otherwise the
 * rate is sent to the server and also carried in the request args, so the success handler stores
 * exactly what was submitted.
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
import mobi.prironix.driver.model.rest.common.Rate;
import mobi.prironix.driver.model.rest.request.signup.Car;
import mobi.prironix.driver.rest.SettingsRestService;
import mobi.prironix.driver.storage.CarLocalStore;
import mobi.prironix.driver.storage.RateLocalStore;
import mobi.prironix.driver.ui.fragment.input.AbstractRatesFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateRatesFragment extends AbstractRatesFragment
{
    /**
     * Supplies the initial rate and the comparison baseline, and receives the confirmed rate on
     * success.
     */
    private final RateLocalStore rateLocalStore =
            getLocalStore(RateLocalStore.class);

    /**
     * Bundle key that carries the submitted rate from saveChanges to onEvent.
     */
    private static final String RATE = "a";

    @NonNull
    public static UpdateRatesFragment newInstance()
    {
        return new UpdateRatesFragment();
    }

    @NonNull
    @Override
    protected Car getCurrentCar()
    {
        // The car is looked up in CarLocalStore on each call.
        return getLocalStore(CarLocalStore.class).getCar();
    }

    @NonNull
    @Override
    protected Rate getCurrentRate()
    {
        return rateLocalStore.getRate();
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        showCurrentView();
    }

    @Override
    protected void saveChanges(@NonNull final Rate rate)
    {
        final Rate storedRate = rateLocalStore.getRate();

        // Only a rate equal to the stored one skips the request.
        final boolean noChanges = rate.equals(storedRate);
        if (noChanges)
        {
            LogUtils.LOGD(TAG, "No rate changes. Ignore save");
            getActivity().finish();
        }
        else
        {
            // Rate changes are refused while a taximeter exists; the snackbar callback finishes
            // the activity only when the fragment state is still valid.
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
                // The rate rides along with the request so the handler stores the value that was
                // actually sent.
                args.putParcelable(RATE, rate);

                // The rate object itself is the request body for updateRate.
                startActionLoading(
                        RestService.getService(SettingsRestService.class).updateRate(rate),
                        UpdateRateResponseEvent.class, args);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(@NonNull final UpdateRateResponseEvent event)
    {
        if (event.isSuccess())
        {
            // Read back with the same key; the local store changes only after the server confirms.
            final Rate rate = event.getArgs().getParcelable(RATE);

            rateLocalStore.updateRate(rate);
            showSuccessResultMessage(finishCurrentActivity());
        }
        else
        {
            // Failures go to the shared handler and leave the stored rate unchanged.
            handleError(event);
        }
    }

    @Override
    protected final int getButtonActionCaption()
    {
        return R.string.btn_save;
    }

    @Override
    protected boolean hasRate()
    {
        // Always true here, so the base fragment always treats this screen as having a rate.
        return true;
    }

    /**
     * Event type that routes only rate update results to this fragment.
     */
    public static final class UpdateRateResponseEvent extends AbstractRestResultEvent<EmptyBodyResponse>
    {
    }
}
