/*
 * Shows a base visibility radius and a list of extra radius rows, each with a price, and lets the
 * user change the base radius, add rows, delete rows, reset to the recommended setting and save.
 * showCurrentView loads a preset for the current car's category and class, and onEvent then sets
 * the allowed radiuses, the row limit and the shown values. The shown values are the subclass's
 * current selector if it has one, otherwise a recommended selector built from the preset. Each row
 * keeps its RadiusExtraSelector in a ViewHolder tag, and its delete button keeps the row's
 * position. The action button rebuilds a RadiusSelector from the rows and passes it to
 * saveChanges.
 */
package mobi.prironix.driver.ui.fragment.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.model.item.impl.AllowedValueTextItem;
import mobi.prironix.common.model.restriction.AllowedValuesRestrictions;
import mobi.prironix.common.model.ui.InputValueParams;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.dialog.ConfirmDialog;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.ui.view.SettingUnitItem;
import mobi.prironix.common.ui.view.UnitView;
import mobi.prironix.common.utils.DataUtils;
import mobi.prironix.common.utils.FormatUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.common.RadiusExtraSelector;
import mobi.prironix.driver.model.rest.common.RadiusSelector;
import mobi.prironix.driver.model.rest.request.signup.Car;
import mobi.prironix.driver.model.rest.response.RadiusSelectorPresetResponse;
import mobi.prironix.driver.model.restriction.RadiusSelectorRestrictions;
import mobi.prironix.driver.rest.ParamsRestService;
import mobi.prironix.driver.ui.activity.InputValueActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Фрагмент для отображения и ввода дополнительного радиуса радиуса видимости
 */
public abstract class AbstractRadiusSelectorFragment extends BaseDataLoaderFragment implements ConfirmDialog.ConfirmDialogClickListener {

    /**
     * Posted when the preset request finishes; onEvent subscribes to it to fill the screen.
     */
    public static final class RadiusSelectorPresetResponseEvent extends AbstractRestResultEvent<RadiusSelectorPresetResponse> {

    }

    /**
     * Request code for picking the base radius; onActivityResult uses it to tell the two input
     * results apart.
     */
    private static final int SI_RADIUS_VISIBILITY_REQUEST_CODE = 22;

    /**
     * Request code for adding an extra radius row.
     */
    private static final int SI_ADD_RADIUS_EXTRA_SELECTOR_REQUEST_CODE = 23;

    /**
     * Bundle key for the car category ordinal passed to startInitLoading.
     */
    private final static String CAR_CATEGORY = "cc";

    /**
     * Ключ рекомендуемой настройки радиуса
     */
    private final static String RECOMMEND_RADIUS_SELECTOR = "md";

    /**
     * Key for maxCount in the saved instance state.
     */
    private final static String MAX_COUNT = "mc";

    /**
     * Key for a row's position in the delete dialog's params bundle.
     */
    private final static String INDEX = "i";

    /**
     * Dialog ids, built from the class name plus a suffix, let onConfirmDialogOkButtonClicked tell
     * the reset dialog from the delete dialog.
     */
    private final static String CONFIRM_RESET_RADIUS_SELECTOR_DIALOG_ID = AbstractRadiusSelectorFragment.class.getSimpleName() + "1";

    private final static String DELETE_RADIUS_EXTRA_SELECTOR_DIALOG_ID = AbstractRadiusSelectorFragment.class.getSimpleName() + "2";

    private final UnitsLocalStore unitsLocalStore = getLocalStore(UnitsLocalStore.class);

    private SettingUnitItem siRadiusVisibility;

    private LinearLayout llRadiuses;

    private Button btAddRadiusSelector;

    /**
     * Holds only the preset radius and no extras, so resetting to it clears every row. It is null
     * until a preset loads or state is restored.
     */
    private RadiusSelector recommendRadiusSelector;

    private ViewGroup vgBottomControl;

    private ViewGroup vgExtraRadiusContainer;

    private Button btnReset;

    private Button btnAction;

    private LayoutInflater layoutInflater;

    /**
     * Largest number of extra rows allowed, taken from the preset count. While it is 0, for
     * example before loading, the add button stays hidden, because a child count of 0 is already
     * >= 0.
     */
    private int maxCount;

    @Override
    protected void findViews(View rootView) {
        siRadiusVisibility = (mobi.prironix.common.ui.view.SettingUnitItem) rootView.findViewById(R.id.si_radius_visibility);
        llRadiuses = (LinearLayout) rootView.findViewById(R.id.ll_radiuses);
        vgBottomControl = (ViewGroup) rootView.findViewById(R.id.vg_bottom_control);
        btAddRadiusSelector = (Button) rootView.findViewById(R.id.bt_add_radius_selector);
        vgExtraRadiusContainer = (ViewGroup) rootView.findViewById(R.id.vg_extra_radius_container);
        btnReset = (Button) rootView.findViewById(R.id.btn_reset);
        btnAction = (Button) rootView.findViewById(R.id.btn_action);
    }

    @Override
    protected void customizeFragment(boolean isRestored, @NonNull Bundle savedInstanceState) {
        siRadiusVisibility.setOnClickListener(v -> onSiRadiusVisibilityClick());
        layoutInflater = LayoutInflater.from(getContext());
        btnReset.setOnClickListener(v -> onBtnResetClicked());
        // Saves whatever the screen shows now, rebuilt from the base item and the rows.
        btnAction.setOnClickListener(v -> saveChanges(buildNewRadiusSelector()));
        btAddRadiusSelector.setOnClickListener(v -> addExtraRadiusSelector());
        // Registration lets this fragment receive RadiusSelectorPresetResponseEvent.
        eventBus.register(this);
        addFloatActionButtonBehaviour(vgBottomControl);
        btnAction.setText(getButtonActionCaption());
        // On restore, the recommended selector and the row limit come from the bundle rather than
        // a new load, so the add button is updated against the restored limit.
        if(isRestored) {
            recommendRadiusSelector = savedInstanceState.getParcelable(RECOMMEND_RADIUS_SELECTOR);
            maxCount = savedInstanceState.getInt(MAX_COUNT);
            updateAddButtonVisibility();
        }
    }

    /**
     * Добавляет дополнительный радиус видимости
     */
    private void addExtraRadiusSelector() {
        // A new row must have a larger radius than the base and than every existing row, and a
        // price no lower than the highest existing price.
        final String baseRadius = siRadiusVisibility.getValue();
        BigDecimal minPrice = BigDecimal.ZERO;
        final String minRadius;
        if(llRadiuses.getChildCount() > 0) {
            BigDecimal maxRadius = new BigDecimal(baseRadius);
            // Seeds the price search with the first row, and the loop then keeps the largest
            // price. So despite its name, minPrice ends as the highest existing price, which
            // becomes the floor for the new row.
            minPrice = ((ViewHolder)llRadiuses.getChildAt(0).getTag()).selector.getPrice();
            for(int position = 0; position < llRadiuses.getChildCount(); position++) {
                final View row = llRadiuses.getChildAt(position);
                final ViewHolder holder = (ViewHolder)row.getTag();
                if(holder.selector.getRadius().compareTo(maxRadius) > 0) {
                    maxRadius = holder.selector.getRadius();
                }
                if(holder.selector.getPrice().compareTo(minPrice) > 0) {
                    minPrice = holder.selector.getPrice();
                }
            }
            // Example: base "5" with rows (7, price 100) and (10, price 150) gives minRadius "10"
            // and minPrice 150. The plain string form is needed because getSubRestrictions
            // compares it with item codes by exact string equality.
            minRadius = maxRadius.toPlainString();
        } else {
            minRadius = baseRadius;
        }
        List<AllowedValueTextItem> radiuses = getSubRestrictions(minRadius);
        // The list is empty when minRadius is the last allowed radius or matches no code. Then
        // only a warning is shown.
        if(radiuses.isEmpty()) {
            SnackbarUtils.showMediumSnackbar(getContainer(), R.string.warning_max_radius_selected);
        } else {
            final RadiusSelectorRestrictions restrictions  = new RadiusSelectorRestrictions(radiuses, minPrice, null);
            // The entered row comes back through onActivityResult under
            // SI_ADD_RADIUS_EXTRA_SELECTOR_REQUEST_CODE.
            InputValueActivity.startInputRadiusExtraSelector(this, null, restrictions, btAddRadiusSelector,
                    SI_ADD_RADIUS_EXTRA_SELECTOR_REQUEST_CODE);
        }
    }

    /**
     * @param radius радиус, после которого берутся элементы
     * @return элементы список радиусов после заданного радиуса
     */
    @NonNull
    private List<AllowedValueTextItem> getSubRestrictions(final String radius) {
        // Returns the allowed items strictly after the first item whose code equals radius, in
        // list order; the matching item itself is left out. Example: codes [3, 5, 7, 10] and
        // radius "5" give [7, 10]. If no code matches, the result is empty.
        boolean found = false;
        List<AllowedValueTextItem> result = new ArrayList<>();
        AllowedValuesRestrictions restrictions = (AllowedValuesRestrictions)siRadiusVisibility.getRestrictions();
        for (AllowedValueTextItem item : restrictions.getItems()) {
            if(found) {
                result.add(item);
            } else if(radius.equals(item.getCode())) {
                found = true;
            }
        }
        return result;
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The rows are not written here; only the recommended selector and the row limit are
        // saved.
        outState.putParcelable(RECOMMEND_RADIUS_SELECTOR, recommendRadiusSelector);
        outState.putInt(MAX_COUNT, maxCount);
    }

    private void onBtnResetClicked() {
        // Confirming calls onConfirmDialogOkButtonClicked with
        // CONFIRM_RESET_RADIUS_SELECTOR_DIALOG_ID.
        ConfirmDialog.show(this, CONFIRM_RESET_RADIUS_SELECTOR_DIALOG_ID, null, getString(R.string.dialog_reset_radius_selector_question), R.string.btn_reset);
    }

    @Override
    public void onConfirmDialogOkButtonClicked(@NonNull String dialogId, @NonNull Bundle params) {
        if(DELETE_RADIUS_EXTRA_SELECTOR_DIALOG_ID.equals(dialogId)) {
            // The row position was put under INDEX by deleteClickListener when the dialog was
            // opened.
            deleteRadiusSelector(params.getInt(INDEX));
        } else if(CONFIRM_RESET_RADIUS_SELECTOR_DIALOG_ID.equals(dialogId)) {
            // Replaces the base radius and all rows with the recommended setting.
            setValues(recommendRadiusSelector);
        }
    }

    /**
     * loadData необходим показываем данные
     */
    protected final void showCurrentView() {
        hideLoadingIfError();
        // Sends the request only when the base class reports that loading is still needed. The
        // preset depends on the car's category and class.
        if(isRequireDataLoading()) {
            final Car car = getCurrentCar();
            final Bundle bundle = new Bundle();
            bundle.putInt(CAR_CATEGORY, car.getCategory().ordinal());
            startInitLoading(
                    RestService.getService(ParamsRestService.class).radiusSelectorPreset(car.getCategory(), car.getCarClass()),
                    RadiusSelectorPresetResponseEvent.class,
                    bundle);
        }
    }

    /**
     * MAIN_ORDERED delivery keeps all view changes in the handler on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public final void onEvent(RadiusSelectorPresetResponseEvent event) {
        if(event.isSuccess()) {
            hideLoading();
            final RadiusSelector radiusSelector;
            // With no current selector, null is passed on, so the recommended setting is shown
            // instead.
            if(hasRadiusSelector()) {
                radiusSelector = getCurrentRadiusSelector();
            } else {
                radiusSelector = null;
            }
            handleRadiusSelectorPresetResponseSuccess(event.getModel(), radiusSelector);
            // Called only after the views are filled.
            completeDataLoading();
        } else {
            handleError(event);
        }
    }

    private void handleRadiusSelectorPresetResponseSuccess(@NonNull RadiusSelectorPresetResponse response,
                                                           @Nullable RadiusSelector radiusSelector) {
        maxCount = response.getCount();
        recommendRadiusSelector = new RadiusSelector();
        recommendRadiusSelector.setRadius(response.getRadius());
        if(radiusSelector == null) {
            radiusSelector = recommendRadiusSelector;
        }
        setRestrictions(response);
        setValues(radiusSelector);
        // The extra section is hidden only when the preset allows no rows and the shown selector
        // has none. Example: a count of 0 with two saved rows still shows them.
        vgExtraRadiusContainer.setVisibility(response.getCount() <= 0 && !radiusSelector.hasExtra() ? View.GONE : View.VISIBLE);
    }

    /**
     * Устанавливает ограничения
     * @param response ответ с допустимыми радиусами
     */
    private void setRestrictions(@NonNull RadiusSelectorPresetResponse response) {
        Context context = getContext();
        // The allowed radiuses are converted into items labelled in the user's distance unit;
        // their codes are what getSubRestrictions and the spinner compare.
        AllowedValuesRestrictions restrictions = new AllowedValuesRestrictions(DataUtils.toAllowedValueItems(
                context, response.getRadiuses(), unitsLocalStore.getDistanceUnit()));
        siRadiusVisibility.setRestrictions(restrictions);
    }

    /**
     * Устанавливает переданную настройку радиуса в соответствующие поля
     * @param radiusSelector настройка радиуса
     */
    private void setValues(RadiusSelector radiusSelector) {
        siRadiusVisibility.setValue(radiusSelector.getRadius(), unitsLocalStore.getDistanceUnit());
        // Clearing before rebuilding makes each createRowItem tag its row 0, 1, 2 and so on in
        // order.
        llRadiuses.removeAllViews();
        if(radiusSelector.hasExtra()) {
            for (RadiusExtraSelector extraSelector : radiusSelector.getExtra()) {
                final View row = createRowItem(extraSelector);
                llRadiuses.addView(row);
            }
        }
        updateAddButtonVisibility();
    }

    /**
     * Генерирует настройку радиуса по введенным данным
     * @return Настройка радиуса
     */
    private RadiusSelector buildNewRadiusSelector() {
        RadiusSelector radiusSelector = new RadiusSelector();
        // The base value is parsed through FormatUtils with the context. Extras are set only when
        // rows exist, so with no rows the result carries just the radius.
        radiusSelector.setRadius(FormatUtils.parseDecimal(siRadiusVisibility.getValue(), getContext()));
        if(llRadiuses.getChildCount() > 0) {
            List<RadiusExtraSelector> extraSelectors = new ArrayList<>(llRadiuses.getChildCount());
            for(int position = 0; position < llRadiuses.getChildCount(); position++) {
                final View row = llRadiuses.getChildAt(position);
                final ViewHolder holder = (ViewHolder)row.getTag();
                // The selector objects held by the rows themselves are put into the result.
                extraSelectors.add(holder.selector);
            }
            radiusSelector.setExtra(extraSelectors);
        }
        return radiusSelector;
    }

    private void onSiRadiusVisibilityClick() {
        final InputValueParams params = new InputValueParams();
        // Opens a spinner preselected with the current value and limited to the allowed radiuses.
        // The choice returns under SI_RADIUS_VISIBILITY_REQUEST_CODE.
        InputValueActivity.startSelectFromSpinner(this,
                params.setTitleResource(R.string.tv_rate_radius_visibility)
                        .setInputHintResource(R.string.tv_rate_radius_visibility)
                        .setNotesResource(R.string.tv_rate_radius_visibility_desc),
                siRadiusVisibility.getValue(),
                (AllowedValuesRestrictions)siRadiusVisibility.getRestrictions(),
                siRadiusVisibility,
                SI_RADIUS_VISIBILITY_REQUEST_CODE);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == SI_RADIUS_VISIBILITY_REQUEST_CODE) {
            if(resultCode == Activity.RESULT_OK) {
                String code = data.getStringExtra(RESULT);
                // Only the base radius changes here; the rows are left as they are.
                siRadiusVisibility.setValue(code, unitsLocalStore.getDistanceUnit());
            }
        } else if(requestCode == SI_ADD_RADIUS_EXTRA_SELECTOR_REQUEST_CODE) {
            if(resultCode == Activity.RESULT_OK) {
                RadiusExtraSelector extraSelector = data.getParcelableExtra(RESULT);
                // The new row is appended, so its tag, the child count before adding, equals its
                // position.
                View row = createRowItem(extraSelector);
                llRadiuses.addView(row);
                updateAddButtonVisibility();
            }
        } else {
            // Any other request code goes to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void updateAddButtonVisibility() {
        // Example: with maxCount 3, the button hides once 3 rows exist and returns after one is
        // deleted.
        if(llRadiuses.getChildCount() >= maxCount) {
            btAddRadiusSelector.setVisibility(View.GONE);
        } else {
            btAddRadiusSelector.setVisibility(View.VISIBLE);
        }
    }

    private View createRowItem(RadiusExtraSelector extraSelector) {
        final View row = layoutInflater.inflate(R.layout.row_additional_radius_editable, null);
        ((UnitView)row.findViewById(R.id.uv_price)).setValue(extraSelector.getPrice(), unitsLocalStore.getNationalCurrency());
        ((TextView)row.findViewById(R.id.tv_radius)).setText(FormatUtils.format(getContext(), extraSelector.getRadius(), unitsLocalStore.getDistanceUnit()));
        final View btnDelete = row.findViewById(R.id.ib_delete);
        // The position tag equals the current child count, which is correct only because every
        // caller adds the row to llRadiuses right after creating it.
        int tag = llRadiuses.getChildCount();
        btnDelete.setOnClickListener(deleteClickListener);
        btnDelete.setTag(tag);
        // Later code reads the row's data and delete button back from this tag.
        row.setTag(new ViewHolder(extraSelector, btnDelete));
        return row;
    }

    public void deleteRadiusSelector(int id) {
        // A position at or beyond the row count is ignored, but the add button is still updated.
        if(id < llRadiuses.getChildCount()) {
            llRadiuses.removeViewAt(id);
            resetIndexTags();
        }
        updateAddButtonVisibility();
    }

    /**
     * Renumbers the delete buttons to match the positions after a removal. Example: deleting
     * position 1 of three rows moves the old position 2 to 1.
     */
    private void resetIndexTags() {
        for(int id = 0; id < llRadiuses.getChildCount(); id++) {
            ViewHolder holder = (ViewHolder)llRadiuses.getChildAt(id).getTag();
            holder.btnDelete.setTag(id);
        }
    }

    /**
     * One listener is shared by all rows. It reads the row position from the button's tag, and the
     * row is removed only after the user confirms.
     */
    private final View.OnClickListener deleteClickListener = v -> {
        int id = (int)v.getTag();
        Bundle bundle = new Bundle();
        bundle.putInt(INDEX, id);
        ConfirmDialog.show(
                this,
                DELETE_RADIUS_EXTRA_SELECTOR_DIALOG_ID,
                null,
                getString(R.string.question_delete_radius),
                R.string.btn_delete,
                bundle);
    };

    /**
     * Stored as each row's tag: the row's extra selector and its delete button, whose tag holds
     * the row position.
     */
    private static final class ViewHolder {

        private final RadiusExtraSelector selector;

        private final View btnDelete;

        public ViewHolder(RadiusExtraSelector selector, View btnDelete) {
            this.selector = selector;
            this.btnDelete = btnDelete;
        }

    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_input_radius_selector;
    }

    @StringRes
    protected abstract int getButtonActionCaption();

    /**
     * When false, the screen starts from the recommended preset.
     */
    protected abstract boolean hasRadiusSelector();

    /**
     * Its category and class select the preset to load.
     */
    protected abstract Car getCurrentCar();

    protected abstract RadiusSelector getCurrentRadiusSelector();

    /**
     * Receives the selector built from the screen when the action button is pressed.
     */
    protected abstract void saveChanges(@NonNull RadiusSelector radiusSelector);

}
