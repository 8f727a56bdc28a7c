/*
 * Lets the driver change the car photo from the settings screen and send it to the server. The car
 * being edited comes from the fragment arguments when newInstance(Car) was used, and otherwise
 * from CarLocalStore. The inherited photo fragment reads that car through getCurrentCar and calls
 * saveChanges when the action is taken. An unchanged photo just closes the screen, and a running
 * taximeter blocks the change with a snackbar. Otherwise an update request is sent whose result
 * arrives as UpdateCarResponseEvent on the main thread, and the local store is written only on
 * success.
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
import mobi.prironix.driver.model.rest.request.signup.Car;
import mobi.prironix.driver.model.rest.request.update.UpdateCarRequest;
import mobi.prironix.driver.rest.SettingsRestService;
import mobi.prironix.driver.storage.CarLocalStore;
import mobi.prironix.driver.ui.fragment.input.AbstractCarPhotoFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateCarPhotoFragment extends AbstractCarPhotoFragment
{
    /**
     * Bundle key under which newInstance(Car) stores the car argument; customizeFragment reads it
     * back with the same key.
     */
    private static final String CAR = "a";

    /**
     * Car shown and saved here; it stays null until customizeFragment runs, and this same object
     * is sent to the server and written to the local store on success.
     */
    private Car car;
    private final CarLocalStore carLocalStore =
            getLocalStore(CarLocalStore.class);

    @NonNull
    public static UpdateCarPhotoFragment newInstance()
    {
        // Creates the fragment without arguments, so customizeFragment falls back to the car held
        // in CarLocalStore.
        return new UpdateCarPhotoFragment();
    }

    @NonNull
    public static UpdateCarPhotoFragment newInstance(@NonNull final Car item)
    {
        final UpdateCarPhotoFragment fragment = new UpdateCarPhotoFragment();
        final Bundle args = new Bundle();
        // Stored as a fragment argument, which Android keeps when the fragment is recreated, so
        // the passed car survives configuration changes.
        args.putParcelable(CAR, item);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void customizeFragment(final boolean restored,
                                     @NonNull final Bundle savedInstanceState)
    {
        super.customizeFragment(restored, savedInstanceState);

        final Bundle args = getArguments();
        // Arguments are null after the no-argument newInstance; a missing bundle or a missing key
        // both lead to the stored car.
        car = args != null ? args.getParcelable(CAR) : null;
        if (car == null)
            car = carLocalStore.getCar();
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Renders the current car only after the base class has finished its own onActivityCreated
        // work.
        showCurrentView();
    }

    @NonNull
    @Override
    protected Car getCurrentCar()
    {
        return car;
    }

    @Override
    protected void saveChanges()
    {
        // A save is skipped only when the edited car has a photo equal to the stored car's photo;
        // a car without a photo is never treated as unchanged.
        final boolean noChanges = car.hasPhoto()
                && car.getPhoto().equals(carLocalStore.getCar().getPhoto());

        if (noChanges)
        {
            LogUtils.LOGD(TAG, "No car changes. Ignore save");
            // Nothing to send, so the screen closes at once.
            getActivity().finish();
        }
        else
        {
            // While a taximeter exists the car cannot be changed: the snackbar explains this, and
            // its callback finishes the activity only if the fragment state is still valid when it
            // fires.
            if (TaximeterFactory.isTaximeterExists())
            {
                SnackbarUtils.showMediumSnackbar(
                        getContainer(), R.string.error_change_car_during_taxometer_work, () -> {
                            if (isFragmentStateValid())
                                getActivity().finish();
                        });
            }
            else
            {
                // Sends the whole car in the request, not just the photo; no args bundle is needed
                // because the success handler reads the car from the field.
                startActionLoading(RestService.getService(SettingsRestService.class)
                        .updateCar(new UpdateCarRequest(car)), UpdateCarResponseEvent.class);
            }
        }
    }

    /**
     * On success the local car settings are updated only after the server has confirmed, then the
     * success message is shown and the activity finishes; any failure goes to the shared
     * handleError.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(@NonNull final UpdateCarResponseEvent event)
    {
        if (event.isSuccess())
        {
            carLocalStore.updateCarSettings(car);
            showSuccessResultMessage(finishCurrentActivity());
        }
        else
        {
            handleError(event);
        }
    }

    @Override
    protected final int getButtonActionCaption()
    {
        return R.string.btn_save;
    }

    /**
     * Event type that routes only car update results to this fragment's subscriber; the response
     * carries no body.
     */
    public static final class UpdateCarResponseEvent extends AbstractRestResultEvent<EmptyBodyResponse>
    {
    }
}
