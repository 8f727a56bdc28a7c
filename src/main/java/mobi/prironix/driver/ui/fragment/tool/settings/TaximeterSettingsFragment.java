/*
 * Shows and edits the taximeter work settings kept in WorkSettingsLocalStore, with distances
 * labelled by the unit from UnitsLocalStore. findViews binds the ten setting rows, and
 * customizeFragment then wires their click handlers and fills each row from the stores. An edit
 * leaves through one of three routes: a single-choice enum dialog for the navigator, a rounding
 * dialog, or InputValueActivity started with a request code. The matching callback
 * (onSingleChoiceEnumDialogItemClicked, onToPayCostRoundSelected or onActivityResult) updates the
 * row and writes the store. Every checkbox row and both distance rows refuse to open while a
 * taximeter exists.
 */
package mobi.prironix.driver.ui.fragment.tool.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import java.util.Arrays;

import mobi.prironix.common.model.item.impl.AllowedValueTextItem;
import mobi.prironix.common.model.restriction.AllowedValuesRestrictions;
import mobi.prironix.common.model.ui.InputValueParams;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.dialog.SingleChoiceEnumDialog;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.common.ui.view.SettingCheckboxItem;
import mobi.prironix.common.ui.view.SettingTextItem;
import mobi.prironix.common.ui.view.SettingUnitItem;
import mobi.prironix.common.utils.DataUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.component.taximeter.impl.TaximeterFactory;
import mobi.prironix.driver.model.local.order.Navigator;
import mobi.prironix.driver.model.logic.CurrentWorkingCityType;
import mobi.prironix.driver.model.logic.ToPayCostRound;
import mobi.prironix.driver.storage.WorkSettingsLocalStore;
import mobi.prironix.driver.ui.activity.InputValueActivity;
import mobi.prironix.driver.ui.dialog.ToPayCostRoundingDialog;

public class TaximeterSettingsFragment extends BaseFragment implements ToPayCostRoundingDialog.ToPayCostRoundingDialogClickListener,
        SingleChoiceEnumDialog.SingleChoiceEnumClickListener {

    /**
     * Id handed to SingleChoiceEnumDialog and compared with equals in the callback, so choices
     * from a dialog shown under any other id are ignored here.
     */
    private static final String NAVIGATOR_SETUP_SINGLE_CHOICE_DIALOG_ID = TaximeterSettingsFragment.class.getSimpleName() + "2";


    /**
     * Request codes for InputValueActivity. onActivityResult dispatches on them, so each must stay
     * distinct from the others and from any code the base class handles (the values used are 8,
     * 10, 12, 14, 16, 18, 20, 22).
     */
    private static final int SI_AUTO_CLIENT_WAIT_WHEN_LAUNCHED_REQUEST_CODE = 12;
    private static final int SI_CURRENT_CITY_DETECT_MODE_REQUEST_CODE = 14;


    private static final int SI_LEFT_TO_CLIENT_AUTO_CLICK_REQUEST_CODE = 8;

    private static final int SI_IDLE_AUTO_QUIT_REQUEST_CODE = 10;

    private static final int SI_TAXOMETR_DEBUG_MODE_REQUEST_CODE = 16;

    private static final int SI_AUTO_DETECT_OUT_CITY_MODE_REQUEST_CODE = 18;

    private static final int SI_IDLE_AUTO_QUIT_ACCURACY_REQUEST_CODE = 20;

    private static final int SI_FREE_WAITING_ACCURACY_REQUEST_CODE = 22;


    /**
     * Row views assigned in findViews. They stay null until then, and customizeFragment and every
     * handler dereference them.
     */
    private SettingTextItem siNavigator;
    private SettingTextItem siToPayCostRounding;
    private SettingTextItem siCurrentCityDetectMode;
    private SettingCheckboxItem siAutoDetectOutCityMode;

    private SettingCheckboxItem siLeftToClientAutoClick;
    private SettingCheckboxItem siIdleAutoQuit;
    private SettingUnitItem siIdleAutoQuitAccuracy;
    private SettingCheckboxItem siAutoClientWaitWhenLaunched;
    private SettingUnitItem siFreeWaitingAccuracy;
    private SettingCheckboxItem siTaximeterDebugMode;


    /**
     * Both stores are fetched once, when the fragment is constructed, and are shared by the
     * initial fill, the handlers and the result callbacks.
     */
    private final UnitsLocalStore unitsLocalStore = getLocalStore(UnitsLocalStore.class);
    private final WorkSettingsLocalStore workSettingsLocalStore = getLocalStore(WorkSettingsLocalStore.class);



    /**
     * Takes no arguments and sets no argument bundle; all state comes from the stores.
     */
    public static TaximeterSettingsFragment newInstance() {
        return new TaximeterSettingsFragment();
    }


    @Override
    protected void findViews(View rootView) {
        // Each cast must match the view type declared in
        // R.layout.fragment_tool_settings_taximeter, or it throws ClassCastException. An id absent
        // from the layout leaves the field null, and the setOnClickListener calls in
        // customizeFragment then fail.
        siNavigator = (SettingTextItem) rootView.findViewById(R.id.si_navigator);
        siToPayCostRounding = (SettingTextItem) rootView.findViewById(R.id.si_to_pay_cost_rounding);
        siCurrentCityDetectMode = (SettingTextItem) rootView.findViewById(R.id.si_current_city_detect_mode);
        siAutoDetectOutCityMode = (SettingCheckboxItem) rootView.findViewById(R.id.si_auto_detect_out_city_mode);
        siLeftToClientAutoClick =  (SettingCheckboxItem) rootView.findViewById(R.id.si_left_to_client_auto_click);
        siIdleAutoQuit =  (SettingCheckboxItem) rootView.findViewById(R.id.si_idle_auto_quit);
        siIdleAutoQuitAccuracy =  (SettingUnitItem) rootView.findViewById(R.id.si_idle_auto_quit_accuracy);
        siAutoClientWaitWhenLaunched = (SettingCheckboxItem) rootView.findViewById(R.id.si_auto_client_wait_when_launched);
        siFreeWaitingAccuracy = (SettingUnitItem) rootView.findViewById(R.id.si_free_waiting_accuracy);
        siTaximeterDebugMode = (SettingCheckboxItem) rootView.findViewById(R.id.si_taximeter_debug_mode);


    }

    @Override
    protected void customizeFragment(boolean restored, @NonNull Bundle savedInstanceState) {

        // Each row's click goes to its own handler; the handlers open an editor and never write
        // the store directly.
        siNavigator.setOnClickListener(v -> onSiNavigatorChangeClicked());
        siToPayCostRounding.setOnClickListener(v -> onSiToPayCostRoundingChangeClicked());
        siTaximeterDebugMode.setOnClickListener(v -> onSiTaximeterDebugModeClicked());
        siIdleAutoQuitAccuracy.setOnClickListener(v -> onSiIdleAutoQuitAccuracyClicked());
        siIdleAutoQuit.setOnClickListener(v -> onSiIdleAutoQuitClicked());
        siLeftToClientAutoClick.setOnClickListener(v -> onSiLeftToClientAutoClicked());
        siAutoClientWaitWhenLaunched.setOnClickListener(v -> onSiAutoClientWaitWhenLaunchedClicked());
        siAutoDetectOutCityMode.setOnClickListener(v -> onSiAutoDetectOutCityModeClicked());
        siFreeWaitingAccuracy.setOnClickListener(v -> onSiFreeWaitingAccuracyClicked());
        siCurrentCityDetectMode.setOnClickListener(v -> onSiCurrentCityDetectModeClicked());

        // getCaption yields a string resource id that getString resolves to the text shown.
        siNavigator.setValue(getString(workSettingsLocalStore.getNavigator().getCaption()));
        // The rounding label also depends on the national currency, so it is rebuilt from both
        // stores here and again after every selection.
        siToPayCostRounding.setValue(workSettingsLocalStore.getToPayCostRounding().getLabel(getContext(), unitsLocalStore.getNationalCurrency()));
        siLeftToClientAutoClick.setChecked(workSettingsLocalStore.isAutoQuitFromAcceptedOrderState());
        siIdleAutoQuit.setChecked(workSettingsLocalStore.isAutoQuitFromIdleState());
        // Both accuracies are stored as plain numbers of meters and displayed with the sub-unit of
        // the current distance unit.
        siIdleAutoQuitAccuracy.setValue(
                workSettingsLocalStore.getAutoQuitFromIdleStateAccuracyInMeters(),
                unitsLocalStore.getDistanceUnit().getSubDistanceUnit());
        siFreeWaitingAccuracy.setValue(
                workSettingsLocalStore.getFreeWaitingAccuracyInMeters(),
                unitsLocalStore.getDistanceUnit().getSubDistanceUnit());
        siAutoClientWaitWhenLaunched.setChecked(workSettingsLocalStore.isAutoClientWaitWhenLaunched());
        siCurrentCityDetectMode.setValue(getString(workSettingsLocalStore.getCurrentWorkingCityType().getCaption()));
        siAutoDetectOutCityMode.setChecked(workSettingsLocalStore.isAutoDetectOutCityModeEnabled());
        siTaximeterDebugMode.setChecked(workSettingsLocalStore.isTaximeterDebugModeAvailable());
    }


    /**
     * Opens the enum picker with the stored navigator preselected; the pick arrives later in
     * onSingleChoiceEnumDialogItemClicked, not as a return value. No taximeter check is made here.
     */
    private void onSiNavigatorChangeClicked() {
        Navigator currentValue = workSettingsLocalStore.getNavigator();
        SingleChoiceEnumDialog.show(this,
                NAVIGATOR_SETUP_SINGLE_CHOICE_DIALOG_ID,
                getString(R.string.tv_navigator_select),
                Navigator.class,
                currentValue);
    }

    @Override
    public void onSingleChoiceEnumDialogItemClicked(@NonNull String dialogId, int which) {
        if (NAVIGATOR_SETUP_SINGLE_CHOICE_DIALOG_ID.equals(dialogId)) {
            // which is used directly as an index into Navigator.values(), so it must follow the
            // enum's declaration order; an index outside that range throws
            // ArrayIndexOutOfBoundsException.
            Navigator newValue = Navigator.values()[which];
            // The store is written before the row text changes, so the row never shows a value
            // that was not saved.
            workSettingsLocalStore.setNavigator(newValue);
            siNavigator.setValue(getString(newValue.getCaption()));
        }
    }

    /**
     * Opens the rounding dialog preselected with the stored value; the choice comes back through
     * onToPayCostRoundSelected, and no taximeter check is made.
     */
    private void onSiToPayCostRoundingChangeClicked() {
        ToPayCostRoundingDialog.show(this, workSettingsLocalStore.getToPayCostRounding());
    }

    @Override
    public void onToPayCostRoundSelected(@NonNull ToPayCostRound toPayCostRound) {
        // Persists the chosen rounding, then relabels the row with the current national currency.
        workSettingsLocalStore.setToPayCostRounding(toPayCostRound);
        siToPayCostRounding.setValue(toPayCostRound.getLabel(getContext(), unitsLocalStore.getNationalCurrency()));
    }

    /**
     * Checkbox rows share one pattern. Bail out while a taximeter exists, otherwise open
     * InputValueActivity with the row's current checked state. The new boolean returns under
     * RESULT with this request code and is applied only in onActivityResult.
     */
    private void onSiTaximeterDebugModeClicked() {//NOSONAR
        if (isTaximeterWorking()) {
            return;
        }
        InputValueActivity.startCheckFromCheckbox(this,
                new InputValueParams()
                        .setTitleResource(R.string.settings_taximeter)
                        .setInputHintResource(R.string.tv_taximeter_debug_mode)
                        .setNotesResource(R.string.tv_taximeter_debug_mode_desc),
                siTaximeterDebugMode.isChecked(),
                null,
                siTaximeterDebugMode,
                SI_TAXOMETR_DEBUG_MODE_REQUEST_CODE
        );
    }

    /**
     * Same checkbox pattern, backed by the accepted-order auto-quit flag in the store.
     */
    private void onSiLeftToClientAutoClicked() {//NOSONAR
        if (isTaximeterWorking()) {
            return;
        }
        InputValueActivity.startCheckFromCheckbox(this,
                new InputValueParams()
                        .setTitleResource(R.string.settings_taximeter)
                        .setInputHintResource(R.string.tv_left_to_client_auto_click)
                        .setNotesResource(R.string.tv_left_to_client_auto_click_desc),
                siLeftToClientAutoClick.isChecked(),
                null,
                siLeftToClientAutoClick,
                SI_LEFT_TO_CLIENT_AUTO_CLICK_REQUEST_CODE
        );
    }

    /**
     * Same checkbox pattern, backed by the idle-state auto-quit flag.
     */
    private void onSiIdleAutoQuitClicked() {//NOSONAR
        if (isTaximeterWorking()) {
            return;
        }
        InputValueActivity.startCheckFromCheckbox(this,
                new InputValueParams()
                        .setTitleResource(R.string.settings_taximeter)
                        .setInputHintResource(R.string.tv_idle_auto_quit)
                        .setNotesResource(R.string.tv_idle_auto_quit_desc),
                siIdleAutoQuit.isChecked(),
                null,
                siIdleAutoQuit,
                SI_IDLE_AUTO_QUIT_REQUEST_CODE
        );
    }

    /**
     * Same checkbox pattern for the auto client wait flag.
     */
    private void onSiAutoClientWaitWhenLaunchedClicked() {//NOSONAR
        if (isTaximeterWorking()) {
            return;
        }
        InputValueActivity.startCheckFromCheckbox(this,
                new InputValueParams()
                        .setTitleResource(R.string.settings_taximeter)
                        .setInputHintResource(R.string.tv_auto_client_wait_when_launched)
                        .setNotesResource(R.string.tv_auto_client_wait_when_launched_desc),
                siAutoClientWaitWhenLaunched.isChecked(),
                null,
                siAutoClientWaitWhenLaunched,
                SI_AUTO_CLIENT_WAIT_WHEN_LAUNCHED_REQUEST_CODE
        );
    }


    /**
     * Same checkbox pattern for the out-of-city auto detection flag.
     */
    private void onSiAutoDetectOutCityModeClicked() {//NOSONAR
        if (isTaximeterWorking()) {
            return;
        }
        InputValueActivity.startCheckFromCheckbox(this,
                new InputValueParams()
                        .setTitleResource(R.string.settings_taximeter)
                        .setInputHintResource(R.string.tv_auto_detect_out_city_mode)
                        .setNotesResource(R.string.tv_auto_detect_out_city_mode_desc),
                siAutoDetectOutCityMode.isChecked(),
                null,
                siAutoDetectOutCityMode,
                SI_AUTO_DETECT_OUT_CITY_MODE_REQUEST_CODE
        );
    }


    /**
     * Offers a fixed list of 21 meter values, 5 to 500, each labelled in the sub distance unit.
     * The stored value is passed as a string (for example 25 becomes "25") as the current choice.
     * The selected value returns as a string that onActivityResult parses with Integer.parseInt,
     * so every entry must stay a whole number.
     */
    private void onSiIdleAutoQuitAccuracyClicked() {//NOSONAR
        if (isTaximeterWorking()) {
            return;
        }
        InputValueActivity.startSelectFromSpinner(this,
                new InputValueParams()
                        .setTitleResource(R.string.settings_taximeter)
                        .setInputHintResource(R.string.tv_idle_auto_quit_accuracy)
                        .setNotesResource(R.string.tv_idle_auto_quit_accuracy_desc)
                ,
                String.valueOf(workSettingsLocalStore.getAutoQuitFromIdleStateAccuracyInMeters()),
                new AllowedValuesRestrictions(DataUtils.toAllowedValueItems(
                        getContext(),
                        Arrays.asList(
                                5,
                                10,
                                15,
                                20,
                                25,
                                30,
                                35,
                                40,
                                50,
                                60,
                                70,
                                80,
                                100,
                                150,
                                200,
                                250,
                                300,
                                350,
                                400,
                                450,
                                500
                        ),
                        unitsLocalStore.getDistanceUnit().getSubDistanceUnit()
                )
                )
                ,
                siIdleAutoQuitAccuracy,
                SI_IDLE_AUTO_QUIT_ACCURACY_REQUEST_CODE);

    }

    /**
     * Same spinner flow as the idle accuracy, with 20 meter values from 50 to 1000 that are parsed
     * back the same way.
     */
    private void onSiFreeWaitingAccuracyClicked() {//NOSONAR
        if (isTaximeterWorking()) {
            return;
        }
        InputValueActivity.startSelectFromSpinner(this,
                new InputValueParams()
                        .setTitleResource(R.string.settings_taximeter)
                        .setInputHintResource(R.string.tv_free_waiting_distance_accuracy)
                        .setNotesResource(R.string.tv_free_waiting_distance_accuracy_desc)
                ,
                String.valueOf(workSettingsLocalStore.getFreeWaitingAccuracyInMeters()),
                new AllowedValuesRestrictions(DataUtils.toAllowedValueItems(
                        getContext(),
                        Arrays.asList(
                                50,
                                75,
                                100,
                                125,
                                150,
                                175,
                                200,
                                250,
                                300,
                                350,
                                400,
                                450,
                                500,
                                550,
                                600,
                                650,
                                700,
                                800,
                                900,
                                1000
                        ),
                        unitsLocalStore.getDistanceUnit().getSubDistanceUnit()
                )
                )
                ,
                siFreeWaitingAccuracy,
                SI_FREE_WAITING_ACCURACY_REQUEST_CODE);
    }

    /**
     * Despite the name, this only checks whether a taximeter exists. When true, it also shows the
     * snackbar, so callers just return without launching anything.
     */
    private boolean isTaximeterWorking() {
        if (TaximeterFactory.isTaximeterExists()) {
            SnackbarUtils.showMediumSnackbar(getContainer(), R.string.tv_taximeter_should_stop_before_change_error);
            return true;
        }
        return false;
    }

    /**
     * No taximeter check here. Each choice is keyed by its CurrentWorkingCityType name(), and the
     * stored type's name() is the current value, so onActivityResult can map the result back with
     * valueOf. Only the session and work constants are offered.
     */
    private void onSiCurrentCityDetectModeClicked() {//NOSONAR
        InputValueActivity.startSelectFromSpinner(this,
                new InputValueParams()
                        .setTitleResource(R.string.settings_taximeter)
                ,
                workSettingsLocalStore.getCurrentWorkingCityType().name(),
                new AllowedValuesRestrictions(
                        Arrays.asList(
                            new AllowedValueTextItem(
                                    CurrentWorkingCityType.session.name(),
                                    getString(CurrentWorkingCityType.session.getCaption()),
                                    getString(R.string.current_city_is_open_new_session_city_desc)),
                            new AllowedValueTextItem(
                                    CurrentWorkingCityType.work.name(),
                                    getString(CurrentWorkingCityType.work.getCaption()),
                                    getString(R.string.current_city_is_start_work_city_desc))
                        )
                ),
                siCurrentCityDetectMode,
                SI_CURRENT_CITY_DETECT_MODE_REQUEST_CODE
        );
    }

    /**
     * Only RESULT_OK writes anything. A cancelled editor leaves both the row and the store
     * unchanged. In every handled branch the row is updated before the store.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SI_LEFT_TO_CLIENT_AUTO_CLICK_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing extra reads as false, which would switch the setting off.
                boolean newVal = data.getBooleanExtra(RESULT, false);
                siLeftToClientAutoClick.setChecked(newVal);
                workSettingsLocalStore.setAutoQuitFromAcceptedOrderState(newVal);
            }
        } else if (requestCode == SI_IDLE_AUTO_QUIT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                boolean newVal = data.getBooleanExtra(RESULT, false);
                siIdleAutoQuit.setChecked(newVal);
                workSettingsLocalStore.setAutoQuitFromIdleState(newVal);
            }
        } else if (requestCode == SI_AUTO_CLIENT_WAIT_WHEN_LAUNCHED_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                boolean newVal = data.getBooleanExtra(RESULT, false);
                siAutoClientWaitWhenLaunched.setChecked(newVal);
                workSettingsLocalStore.setAutoClientWaitWhenLaunched(newVal);
            }
        } else if (requestCode == SI_CURRENT_CITY_DETECT_MODE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // valueOf throws IllegalArgumentException for a string that is not a constant
                // name; the offered keys all come from name().
                CurrentWorkingCityType newVal = CurrentWorkingCityType
                        .valueOf(data.getStringExtra(RESULT));
                siCurrentCityDetectMode.setValue(getString(newVal.getCaption()));
                workSettingsLocalStore.setCurrentWorkingCityType(newVal);
            }
        } else if (requestCode == SI_TAXOMETR_DEBUG_MODE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                boolean newVal = data.getBooleanExtra(RESULT, false);
                siTaximeterDebugMode.setChecked(newVal);
                workSettingsLocalStore.setTaximeterDebugModeAvailable(newVal);
            }
        } else if (requestCode == SI_AUTO_DETECT_OUT_CITY_MODE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                boolean newVal = data.getBooleanExtra(RESULT, false);
                siAutoDetectOutCityMode.setChecked(newVal);
                workSettingsLocalStore.setAutoDetectOutCityModeEnabled(newVal);
            }
        } else if (requestCode == SI_IDLE_AUTO_QUIT_ACCURACY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The string is one of the spinner values built from the integer list, so parseInt
                // gets a plain number (for example "150" becomes 150 meters).
                int newVal = Integer.parseInt(data.getStringExtra(RESULT));
                siIdleAutoQuitAccuracy.setValue(newVal, unitsLocalStore.getDistanceUnit().getSubDistanceUnit());
                workSettingsLocalStore.setAutoQuitFromIdleStateAccuracyInMeters(newVal);
            }
        } else if (requestCode == SI_FREE_WAITING_ACCURACY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                int newVal = Integer.parseInt(data.getStringExtra(RESULT));
                siFreeWaitingAccuracy.setValue(newVal, unitsLocalStore.getDistanceUnit().getSubDistanceUnit());
                workSettingsLocalStore.setFreeWaitingAccuracyInMeters(newVal);
            }
        } else {
            // Request codes not listed above go to the base class so its own results are still
            // handled.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Layout inflated by BaseFragment, whose ids findViews looks up.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tool_settings_taximeter;
    }
}
