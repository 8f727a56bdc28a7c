/*
 * Edits the car's fuel and usage settings, with the current values taken from CarLocalStore. The
 * inherited fragment calls saveChanges with the chosen fuel and the optional usage. Unchanged
 * values close the screen. Otherwise both values go to the server in one request and are also
 * packed into an args bundle that travels with the request and comes back on
 * UpdateCarUsageFuelResponseEvent. On success the values from that bundle, not the form, are
 * written to the local store.
 */
package mobi.prironix.driver.ui.fragment.tool.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.utils.DataUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.request.signup.Car;
import mobi.prironix.driver.model.rest.request.signup.CarFuel;
import mobi.prironix.driver.model.rest.request.signup.CarUsage;
import mobi.prironix.driver.model.rest.request.update.UpdateCarUsageFuelRequest;
import mobi.prironix.driver.rest.SettingsRestService;
import mobi.prironix.driver.storage.CarLocalStore;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.fragment.input.AbstractCarUsageFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateCarUsageFragment extends AbstractCarUsageFragment
{
    /**
     * Bundle keys that carry the submitted fuel and usage from saveChanges to the response
     * handler; they must match on both sides.
     */
    private static final String CAR_FUEL = "fa";
    private static final String CAR_USAGE = "fb";

    /**
     * Supplies the stored car, fuel and usage and is both the comparison baseline and the target
     * of the success update.
     */
    private final CarLocalStore carLocalStore =
            getLocalStore(CarLocalStore.class);

    private final WorkLocalStore workLocalStore =
            getLocalStore(WorkLocalStore.class);

    @NonNull
    public static UpdateCarUsageFragment newInstance()
    {
        return new UpdateCarUsageFragment();
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        showCurrentView();
    }

    @NonNull
    @Override
    protected Car getCurrentCar()
    {
        // Always the stored car; unlike the photo screen there is no argument variant.
        return carLocalStore.getCar();
    }

    @Nullable
    @Override
    protected CarFuel getCarFuel()
    {
        return carLocalStore.getCarFuel();
    }

    @Nullable
    @Override
    protected CarUsage getCarUsage()
    {
        return carLocalStore.getCarUsage();
    }

    @Override
    protected void saveChanges(@NonNull final CarFuel currentCarFuel,
                               @Nullable final CarUsage currentCarUsage)
    {
        final CarFuel storedCarFuel = carLocalStore.getCarFuel();
        final CarUsage storedCarUsage = carLocalStore.getCarUsage();

        // Fuel is compared with its own equals because it is required, usage through
        // DataUtils.equals because either side may be null; both must match for the save to be
        // skipped.
        final boolean noChanges = storedCarFuel.equals(currentCarFuel)
                && DataUtils.equals(storedCarUsage, currentCarUsage);

        if (noChanges)
        {
            LogUtils.LOGD(TAG, "No car usage changes. Ignore save");
            getActivity().finish();
        }
        else
        {
            // The submitted values go into a bundle that rides along with the request, so the
            // handler stores exactly what was sent instead of reading the form again.
            final Bundle args = new Bundle();
            args.putParcelable(CAR_FUEL, currentCarFuel);
            args.putParcelable(CAR_USAGE, currentCarUsage);

            // Fuel and usage are sent together in one request, and the args bundle is handed over
            // with it.
            startActionLoading(RestService.getService(SettingsRestService.class)
                    .updateCarUsageFuel(new UpdateCarUsageFuelRequest(
                            currentCarFuel,
                            currentCarUsage)),
                    UpdateCarUsageFuelResponseEvent.class, args);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(@NonNull final UpdateCarUsageFuelResponseEvent event)
    {
        if (event.isSuccess())
        {
            // Read back with the same keys used in saveChanges; usage may come back null when none
            // was chosen.
            final CarFuel carFuel = event.getArgs().getParcelable(CAR_FUEL);
            final CarUsage carUsage = event.getArgs().getParcelable(CAR_USAGE);

            carLocalStore.updateCarSettings(carFuel, carUsage);

            // The local store changes only after the server accepts the update; then the screen
            // closes with a success message.
            showSuccessResultMessage(finishCurrentActivity());
        }
        else
        {
            // Any failed response goes to the shared error handling and leaves the local store
            // unchanged.
            handleError(event);
        }
    }

    @Override
    protected final int getButtonActionCaption()
    {
        return R.string.btn_save;
    }

    /**
     * Event type that routes only fuel and usage update results to this fragment; the response
     * carries no body.
     */
    public static final class UpdateCarUsageFuelResponseEvent extends AbstractRestResultEvent<EmptyBodyResponse>
    {
    }
}
