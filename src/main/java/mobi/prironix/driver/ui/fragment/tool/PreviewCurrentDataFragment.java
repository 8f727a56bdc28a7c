/*
 * Shows a read-only summary of the driver's car, car usage, rates, radius selector and services,
 * all read from local stores. When the activity is created, the car and fuel data are read, the
 * host toolbar title is set, the car photo is loaded if there is one, and displayInfo fills the
 * five section containers. onResume and onPause resume and pause ImageDownloader to match the
 * fragment lifecycle. The single action button closes the host activity.
 */
package mobi.prironix.driver.ui.fragment.tool;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import mobi.prironix.common.rest.ImageDownloader;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.utils.URLUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.request.signup.Car;
import mobi.prironix.driver.model.rest.request.signup.CarFuel;
import mobi.prironix.driver.rest.MediaRestService;
import mobi.prironix.driver.storage.CarLocalStore;
import mobi.prironix.driver.storage.RadiusSelectorLocalStorage;
import mobi.prironix.driver.storage.RateLocalStore;
import mobi.prironix.driver.storage.ServicesLocalStore;
import mobi.prironix.driver.ui.base.BaseToolbarActivity;
import mobi.prironix.driver.ui.module.Resume2CarDataContainer;
import mobi.prironix.driver.ui.module.Resume4CarUsageContainer;
import mobi.prironix.driver.ui.module.Resume5RadiusSelectorContainer;
import mobi.prironix.driver.ui.module.Resume6RatesContainer;
import mobi.prironix.driver.ui.module.Resume7ServicesContainer;
import mobi.prironix.driver.utils.AppUtils;

public class PreviewCurrentDataFragment extends BaseDataLoaderFragment {

    /**
     * The stores are fetched in field initializers, so they are fixed when the instance is
     * constructed and reused for every read below.
     */
    private final CarLocalStore carLocalStore = getLocalStore(CarLocalStore.class);

    private final RateLocalStore rateLocalStore = getLocalStore(RateLocalStore.class);

    private final ServicesLocalStore servicesLocalStore = getLocalStore(ServicesLocalStore.class);

    private final RadiusSelectorLocalStorage radiusSelectorLocalStorage = getLocalStore(RadiusSelectorLocalStorage.class);

    private ImageView ivCarPhoto;

    private Resume2CarDataContainer signUp2CarData;

    private Resume4CarUsageContainer signUp4CarUsage;

    private Resume6RatesContainer signUp5Rate;

    private Resume5RadiusSelectorContainer signUp6RadiusSelector;

    private Resume7ServicesContainer signUp7Services;

    private Button btAction;

    public static PreviewCurrentDataFragment newInstance() {
        return new PreviewCurrentDataFragment();
    }

    @Override
    protected void findViews(final View container) {
        ivCarPhoto = container.findViewById(R.id.iv_car_photo);
        signUp2CarData = container.findViewById(R.id.sign_up_2_car_data);
        signUp4CarUsage = container.findViewById(R.id.sign_up_4_car_usage);
        signUp5Rate = container.findViewById(R.id.sign_up_5_rate);
        signUp6RadiusSelector = container.findViewById(R.id.sign_up_6_radius_selector);
        signUp7Services = container.findViewById(R.id.sign_up_7_services);
        btAction = container.findViewById(R.id.btn_action);
    }

    @Override
    protected void customizeFragment(final boolean recreated, @NonNull final Bundle savedInstanceState) {
        // The button only finishes the host activity; nothing on this screen is edited or saved.
        btAction.setOnClickListener(v -> getActivity().finish());
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Casting the host to BaseToolbarActivity means this fragment must live in such an
        // activity. The title becomes "number - car name".
        Car car = carLocalStore.getCar();
        CarFuel carFuel = carLocalStore.getCarFuel();

        ((BaseToolbarActivity) getActivity()).getToolbar()
                .setToolbarTitle(String.format("%s - %s", car.getNumber(), car.getCarName()));

        // A photo load is started only when the car has one. The stored URL is resolved against
        // the MediaRestService base URL, and the category placeholder shows while loading and on
        // error.
        if (car.hasPhoto()) {
            int placeholder = AppUtils.getPlaceholderByCategory(car.getCategory());

            String url = car.getPhoto();
            ImageDownloader.getPicasso(getContext())
                    .load(URLUtils.getAbsoluteUrl(url, RestService.getBaseUrl(MediaRestService.class)))
                    .placeholder(placeholder)
                    .tag(ImageDownloader.DEFAULT_IMAGE_TAG)
                    .error(placeholder)
                    .into(ivCarPhoto);
        }
        displayInfo(car, carFuel);
    }

    /**
     * Each section gets its own store data. Rates also take the car category and usage also takes
     * the fuel data, so the car must be read first.
     */
    private void displayInfo(final Car car, final CarFuel carFuel) {
        signUp2CarData.setData(car);
        signUp4CarUsage.setData(carLocalStore.getCarUsage(), carFuel);
        signUp5Rate.setData(rateLocalStore.getRate(), car.getCategory());
        signUp6RadiusSelector.setData(radiusSelectorLocalStorage.getRadiusSelector());
        signUp7Services.setData(servicesLocalStore.getServices());
    }

    /**
     * Downloads are resumed here and paused in onPause so image loading follows the fragment's
     * visibility.
     */
    @Override
    public void onResume() {
        super.onResume();
        ImageDownloader.resumeDownload(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        ImageDownloader.pauseDownload(getContext());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tool_preview_current_data;
    }
}
