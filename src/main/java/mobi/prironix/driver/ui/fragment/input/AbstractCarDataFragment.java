/*
 * Base screen for entering or editing a car's category, class, colour, brand/model and plate
 * number. Subclasses decide whether a car already exists, supply that car, name the action button
 * and save the result. A subclass calls showCurrentView to request the car parameter lists, and
 * the response fills the three spinners and prefills the text fields. Brand/model and number are
 * edited in InputValueActivity and come back through onActivityResult, keyed by request code. The
 * action button validates the two @NotEmpty fields, and onValidationSucceeded then builds a Car
 * from the widgets and hands it to saveChanges.
 */
package mobi.prironix.driver.ui.fragment.input;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.model.logic.CarClass;
import mobi.prironix.common.model.logic.CarColor;
import mobi.prironix.common.model.logic.Category;
import mobi.prironix.common.model.restriction.StringRestrictions;
import mobi.prironix.common.model.ui.InputValueParams;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.ui.adapter.CarColorSpinnerAdapter;
import mobi.prironix.common.ui.adapter.SimpleEnumItemSpinnerAdapter;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.ui.listener.OnItemSelectedListener;
import mobi.prironix.common.ui.listener.ValidationListener;
import mobi.prironix.common.utils.UiUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.local.car.CarLocalModelImpl;
import mobi.prironix.driver.model.local.car.CarModel;
import mobi.prironix.driver.model.rest.request.signup.Car;
import mobi.prironix.driver.model.rest.response.CarParamResponse;
import mobi.prironix.driver.rest.ParamsRestService;
import mobi.prironix.driver.ui.activity.InputValueActivity;
import mobi.prironix.driver.utils.TestUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AbstractCarDataFragment extends BaseDataLoaderFragment implements ValidationListener {

    /**
     * Bundle key under which the chosen car model survives recreation; onSaveInstanceState writes
     * it and customizeFragment reads it back when restored.
     */
    private static final String CAR_MODEL = "fa";
    /**
     * Distinct request codes let onActivityResult tell the brand/model picker's result from the
     * number input's result.
     */
    private static final int CAR_BRAND_MODEL_REQUEST_CODE = 12;
    private static final int CAR_NUMBER_REQUEST_CODE = 16;
    private Spinner spCategory;
    private Spinner spCarClass;
    @NotEmpty(messageResId = R.string.validation_empty, trim = true)
    private TextView tvCarBrandModel;
    private TextView tvCarBrandModelError;
    @NotEmpty(messageResId = R.string.validation_empty, trim = true)
    private TextView tvCarNumber;
    private TextView tvCarNumberError;
    private Spinner spCarColor;
    private ViewGroup vgBottomControl;
    private Button btnAction;
    /**
     * The selected brand/model, set from the existing car, the picker result, saved state or test
     * data; its full code and name are what onValidationSucceeded writes to the Car.
     */
    private CarModel carModel;

    @Override
    protected final void findViews(@NonNull View fragmentRoot) {
        spCategory = fragmentRoot.findViewById(R.id.sp_category);
        spCarClass = fragmentRoot.findViewById(R.id.sp_car_class);
        tvCarBrandModel = fragmentRoot.findViewById(R.id.tv_car_brand_model);
        tvCarBrandModelError = fragmentRoot.findViewById(R.id.tv_car_brand_model_error);
        spCarColor = fragmentRoot.findViewById(R.id.sp_car_color);
        tvCarNumber = fragmentRoot.findViewById(R.id.tv_car_number);
        tvCarNumberError = fragmentRoot.findViewById(R.id.tv_car_number_error);
        vgBottomControl = fragmentRoot.findViewById(R.id.vg_bottom_control);
        btnAction = fragmentRoot.findViewById(R.id.btn_action);
    }

    /**
     * Subclasses overriding this must call super, since it wires the click listeners, registers
     * for CarParamResponseEvent and restores carModel.
     */
    @CallSuper
    @Override
    protected void customizeFragment(boolean restored, @NonNull Bundle savedInstanceState) {
        // The car-class listener is optional; the base hook returns null, and then no listener is
        // set here.
        OnItemSelectedListener onCarClassSelectListener = getCarClassOnItemSelectedListener(spCarClass);
        if (onCarClassSelectListener != null) {
            spCarClass.setOnItemSelectedListener(onCarClassSelectListener);
        }
        tvCarBrandModel.setOnClickListener((v) -> onTvCarBrandClick());
        tvCarNumber.setOnClickListener((v) -> onTvCarNumberClick());
        btnAction.setOnClickListener((v) -> validate(v));
        eventBus.register(this);
        // Each annotated TextView is paired with the separate TextView that shows its validation
        // error.
        UiUtils.bindErrorView(tvCarNumber, tvCarNumberError);
        UiUtils.bindErrorView(tvCarBrandModel, tvCarBrandModelError);
        addFloatActionButtonBehaviour(vgBottomControl);
        btnAction.setText(getButtonActionCaption());
        // carModel is read back only on restore, and it may be null if none had been chosen before
        // the state was saved.
        if (restored) {
            carModel = savedInstanceState.getParcelable(CAR_MODEL);
        }
    }

    @StringRes
    protected abstract int getButtonActionCaption();

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written even when null, matching the read in customizeFragment.
        outState.putParcelable(CAR_MODEL, carModel);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_input_car_data;
    }

    /**
     * Hook for subclasses that react to car-class changes; the spinner is passed in for their use.
     */
    @Nullable
    protected OnItemSelectedListener getCarClassOnItemSelectedListener(Spinner spCarClass) {
        return null;
    }

    /**
     * Hides an earlier error state first, then requests car parameters only when
     * isRequireDataLoading returns true.
     */
    protected final void showCurrentView() {
        hideLoadingIfError();
        if (isRequireDataLoading()) {
            startInitLoading(RestService.getService(ParamsRestService.class).carParams(), CarParamResponseEvent.class);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public final void onEvent(CarParamResponseEvent event) {
        if (event.isSuccess()) {
            hideLoading();
            handleCarParamResponseSuccess(event.getModel());
        } else {
            handleError(event);
        }
    }

    /**
     * Prefill order is as follows: an existing car wins, then a carModel already held from saved
     * state or the picker, then sample values in a test environment, and otherwise the text fields
     * stay blank. Category, class and colour stay null unless an existing car supplies them, and
     * each spinner selection receives that value together with the response's default.
     */
    private void handleCarParamResponseSuccess(@NonNull CarParamResponse carParamResponse) {
        Category category = null;
        CarClass carClass = null;
        CarColor carColor = null;
        if (hasCar()) {
            Car currentCar = getCurrentCar();
            // carModel is rebuilt from the car's code and name, so a later save compares against
            // those same values.
            carModel = new CarLocalModelImpl(currentCar.getCarCode(), currentCar.getCarName());
            category = currentCar.getCategory();
            carClass = currentCar.getCarClass();
            carColor = currentCar.getColor();
            tvCarBrandModel.setText(carModel.getFullName());
            tvCarNumber.setText(currentCar.getNumber());
            tvCarBrandModel.setText(carModel.getFullPrimaryName());
        } else if (carModel != null) {
            tvCarBrandModel.setText(carModel.getFullPrimaryName());
        } else if (TestUtils.isTestEnv(getContext())) {
            tvCarNumber.setText("AA2017BT");
            AbstractCarDataFragment.this.carModel = new CarLocalModelImpl("skoda--octavia", "Skoda Octavia");
            tvCarBrandModel.setText(carModel.getFullPrimaryName());
        }

        spCategory.setAdapter(new SimpleEnumItemSpinnerAdapter(getActivity(), carParamResponse.getCategories()));
        UiUtils.setSpinnerSelectedValue(spCategory, carParamResponse.getCategories(), category, carParamResponse.getDefaultCategory());

        spCarClass.setAdapter(new SimpleEnumItemSpinnerAdapter(getActivity(), carParamResponse.getClasses()));
        UiUtils.setSpinnerSelectedValue(spCarClass, carParamResponse.getClasses(), carClass, carParamResponse.getDefaultClass());

        spCarColor.setAdapter(new CarColorSpinnerAdapter(getActivity(), carParamResponse.getColors()));
        UiUtils.setSpinnerSelectedValue(spCarColor, carParamResponse.getColors(), carColor, carParamResponse.getDefaultColor());

        // Called only after all three spinners are filled, marking the initial load done.
        completeDataLoading();
    }

    private void onTvCarBrandClick() {
        // The picker needs a category; when the spinner has no selection, for example before
        // parameters load, taxi is used.
        Category selectedCategory = (Category) spCategory.getSelectedItem();
        if (selectedCategory == null) {
            selectedCategory = Category.taxi;
        }
        InputValueActivity.startCarBrandModelInput(this, selectedCategory, tvCarBrandModel, CAR_BRAND_MODEL_REQUEST_CODE);
    }

    private void onTvCarNumberClick() {
        // Opens the text input prefilled with the current number and with capitals forced; the
        // result returns under CAR_NUMBER_REQUEST_CODE.
        InputValueActivity.startInputText(
                this,
                new InputValueParams().setTitleResource(R.string.tv_car_no).setInputHintResource(R.string.tv_car_no).setNotesResource(R.string.input_note_car_number),
                tvCarNumber.getText().toString(),
                new StringRestrictions().setCapitalize(true),
                tvCarNumber,
                CAR_NUMBER_REQUEST_CODE
        );
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK updates a field, so a cancelled input leaves the previous value; other
        // request codes go to the superclass.
        if (requestCode == CAR_BRAND_MODEL_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The brand picker returns a CarModel parcelable under RESULT, and it replaces
                // carModel.
                carModel = data.getParcelableExtra(RESULT);
                tvCarBrandModel.setText(carModel.getFullName());
            }
        } else if (requestCode == CAR_NUMBER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                tvCarNumber.setText(data.getStringExtra(RESULT));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onValidationSucceeded() {
        // When a car exists, the object from getCurrentCar is filled; otherwise a new Car is.
        Car car;
        if (hasCar()) {
            car = getCurrentCar();
        } else {
            car = new Car();
        }

        Category category = (Category) spCategory.getSelectedItem();
        CarClass carClass = (CarClass) spCarClass.getSelectedItem();
        CarColor carColor = (CarColor) spCarColor.getSelectedItem();

        // Despite its name the flag also covers colour and category, so keeping the same model but
        // picking another colour makes it true and clears the photo.
        boolean brandNameChanged = (!carModel.getFullCode().equals(car.getCarCode()))
                || (!carModel.getFullName().equals(car.getCarName()))
                || (!carColor.equals(car.getColor()))
                || (!category.equals(car.getCategory()));
        if (brandNameChanged) {
            car.setPhoto(null);
        }
        // The Car stores each spinner selection's code, not the selected item itself.
        car.setCategory(category.getCode());
        car.setCarClass(carClass.getCode());
        car.setCarCode(carModel.getFullCode());
        car.setCarName(carModel.getFullName());
        car.setColor(carColor.getCode());
        car.setNumber(tvCarNumber.getText().toString());
        saveChanges(car);
    }

    /**
     * Receives the fully populated car; what is done with it is up to the subclass.
     */
    protected abstract void saveChanges(Car car);

    /**
     * getCurrentCar is called only after this returns true, both when prefilling and when saving.
     */
    protected abstract boolean hasCar();

    @NonNull
    protected abstract Car getCurrentCar();

    /**
     * Typed wrapper for the car parameter REST result delivered to onEvent.
     */
    public static final class CarParamResponseEvent extends AbstractRestResultEvent<CarParamResponse> {

    }

}
