/*
 * Edits the driver's saved car through the form in AbstractCarDataFragment, which is prefilled
 * from CarLocalStore. On save, an unchanged car just closes the activity, and a change is refused
 * while a taximeter exists. Otherwise a car with a photo is sent to the server, and one without a
 * photo goes on to the photo step first. The edited car rides in the request's argument bundle and
 * is written to the local store only when the response event reports success.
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
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.component.taximeter.impl.TaximeterFactory;
import mobi.prironix.driver.model.rest.request.signup.Car;
import mobi.prironix.driver.model.rest.request.update.UpdateCarRequest;
import mobi.prironix.driver.rest.SettingsRestService;
import mobi.prironix.driver.storage.CarLocalStore;
import mobi.prironix.driver.ui.fragment.input.AbstractCarDataFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateCarDataFragment extends AbstractCarDataFragment {

    /**
     * Bundle key carrying the edited car from saveChanges to the matching response event.
     */
    private static final String CAR = "c";

    private final CarLocalStore carLocalStore = getLocalStore(CarLocalStore.class);


    public static UpdateCarDataFragment newInstance() {
        return new UpdateCarDataFragment();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super so the base class has set up its views before they are filled.
        showCurrentView();
    }

    @Override
    @NonNull
    protected Car getCurrentCar() {
        return carLocalStore.getCar();
    }


    @Override
    protected void saveChanges(Car car) {
        // Equality with the stored car decides whether anything changed; no request is sent for an
        // unchanged car.
        if (carLocalStore.getCar().equals(car)) {
            LogUtils.LOGD(TAG, "No car changes. Ignore save");
            getActivity().finish();
        } else if (TaximeterFactory.isTaximeterExists()) {
            SnackbarUtils.showMediumSnackbar(getContainer(), R.string.error_change_car_during_taxometer_work,
                    () -> {
                        // The snackbar may finish after the fragment is gone, so the activity is
                        // closed only if the fragment is still valid.
                        if (isFragmentStateValid()) {
                            getActivity().finish();
                        }
                    }
            );

        } else {
            if (car.hasPhoto()) {
                final Bundle bundle = new Bundle();
                bundle.putParcelable(CAR, car);
                startActionLoading(
                        RestService.getService(SettingsRestService.class).updateCar(
                                new UpdateCarRequest(car)
                        ),
                        UpdateCarResponseEvent.class,
                        bundle
                );
            } else {
                // Without a photo, the car is handed to the photo step instead of being sent.
                getCurrentActivity().setCurrentFragment(UpdateCarPhotoFragment.newInstance(car));
            }
        }
    }

    @Override
    protected final int getButtonActionCaption() {
        return R.string.btn_save;
    }

    @Override
    protected final boolean hasCar() {
        return true;
    }


    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(UpdateCarResponseEvent event) {
        if (event.isSuccess()) {
            // The store is updated from the car saved in the bundle, since the response body is
            // empty; a failure leaves the stored car untouched.
            carLocalStore.updateCarSettings(DataUtils.require((Car)event.getArgs().getParcelable(CAR)));
            showSuccessResultMessage(
                    finishCurrentActivity());
        } else {
            handleError(event);
        }
    }

    /**
     * Event type that ties the updateCar response to this fragment's subscriber.
     */
    public static final class UpdateCarResponseEvent extends AbstractRestResultEvent<EmptyBodyResponse> {
    }

}
