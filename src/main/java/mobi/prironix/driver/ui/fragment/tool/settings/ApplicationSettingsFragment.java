/*
 * Shows the application settings screen and saves each change to ApplicationSettingsLocalStore.
 * The two checkbox rows are not toggled in place: a click opens InputValueActivity with the
 * current value and a request code, and onActivityResult uses that code to pick which checkbox and
 * store flag receive the returned boolean. The map provider row opens a SingleChoiceEnumDialog
 * over the MapProvider constants, and the chosen index comes back through
 * onSingleChoiceEnumDialogItemClicked. All three rows take their first displayed values from the
 * store in customizeFragment.
 */
package mobi.prironix.driver.ui.fragment.tool.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import mobi.prironix.common.map.MapProvider;
import mobi.prironix.common.model.ui.InputValueParams;
import mobi.prironix.common.ui.dialog.SingleChoiceEnumDialog;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.common.ui.view.SettingCheckboxItem;
import mobi.prironix.common.ui.view.SettingTextItem;
import mobi.prironix.driver.R;
import mobi.prironix.driver.storage.ApplicationSettingsLocalStore;
import mobi.prironix.driver.ui.activity.InputValueActivity;

@SuppressWarnings("WeakerAccess")
public class ApplicationSettingsFragment extends BaseFragment
        implements View.OnClickListener, SingleChoiceEnumDialog.SingleChoiceEnumClickListener {
    /**
     * Request codes tell onActivityResult which checkbox an InputValueActivity result belongs to,
     * so the two values must differ; any other code goes to the base class.
     */
    private static final int SI_SHOW_WORK_WIDGET_REQUEST_CODE = 10;
    private static final int SI_DEBUG_MODE_REQUEST_CODE = 11;

    /**
     * The dialog callback compares against this id, so picks from any other single-choice dialog
     * this fragment listens to are ignored.
     */
    private static final String MAP_PROVIDER_SETUP_SINGLE_CHOICE_DIALOG_ID =
            ApplicationSettingsFragment.class.getSimpleName() + "2";

    private SettingTextItem siMapProvider;
    private SettingCheckboxItem siShowWorkWidget;
    private SettingCheckboxItem siDebugMode;

    /**
     * Obtained once when the fragment is constructed and shared by every read and write below.
     */
    private final ApplicationSettingsLocalStore applicationSettingsLocalStore =
            getLocalStore(ApplicationSettingsLocalStore.class);

    public static ApplicationSettingsFragment newInstance() {
        return new ApplicationSettingsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tool_settings_application;
    }

    @Override
    protected void findViews(View view) {
        siMapProvider = view.findViewById(R.id.si_map_provider);
        siShowWorkWidget = view.findViewById(R.id.si_show_work_widget);
        siDebugMode = view.findViewById(R.id.si_debug_mode);
    }

    /**
     * Registers this fragment as the click listener for all three rows, then shows the stored
     * values.
     */
    @Override
    protected void customizeFragment(boolean restored, @NonNull Bundle savedInstanceState) {
        siShowWorkWidget.setOnClickListener(this);
        siDebugMode.setOnClickListener(this);
        siMapProvider.setOnClickListener(this);


        // Values come from the store each time the view is set up, so the screen matches the saved
        // settings rather than any earlier on-screen state.
        siShowWorkWidget.setChecked(applicationSettingsLocalStore.isWorkingWidgetEnabled());
        siDebugMode.setChecked(applicationSettingsLocalStore.isDebugModeEnabled(getContext()));
        siMapProvider.setValue(getString(applicationSettingsLocalStore.getMapProvider().getCaption()));

    }

    /**
     * The checkbox item and its current value are passed to InputValueActivity, and requestCode
     * lets onActivityResult route the answer back to the matching setting.
     */
    private void showSetupBottomSheet(int requestCode, int hintResId, int notesResId,
                                      boolean currentValue, SettingCheckboxItem settingCheckboxItem) {
        InputValueActivity.startCheckFromCheckbox(this,
                new InputValueParams()
                        .setTitleResource(R.string.tv_settings_application)
                        .setInputHintResource(hintResId)
                        .setNotesResource(notesResId),
                currentValue, null, settingCheckboxItem, requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.si_show_work_widget:
                showSetupBottomSheet(SI_SHOW_WORK_WIDGET_REQUEST_CODE,
                        R.string.tv_work_widget, R.string.tv_work_widget_desc,
                        siShowWorkWidget.isChecked(), siShowWorkWidget);
                break;
            case R.id.si_debug_mode:
                showSetupBottomSheet(SI_DEBUG_MODE_REQUEST_CODE,
                        R.string.tv_debug_mode, R.string.tv_debug_mode_desc,
                        siDebugMode.isChecked(), siDebugMode);
                break;
            case R.id.si_map_provider:
                MapProvider mapProvider = applicationSettingsLocalStore.getMapProvider();
                SingleChoiceEnumDialog
                        .show(this, MAP_PROVIDER_SETUP_SINGLE_CHOICE_DIALOG_ID,
                                getString(R.string.tv_map_provider_select), MapProvider.class, mapProvider);
                break;
            default:
                // Only the three rows above have this listener, so any other id means a view was
                // wired by mistake.
                throw new IllegalArgumentException("Invalid id: " + v.getId());

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SI_SHOW_WORK_WIDGET_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // If the RESULT extra is absent the setting becomes false; the checkbox and the
                // store are always updated together, so they stay in sync.
                boolean result = data.getBooleanExtra(RESULT, false);
                siShowWorkWidget.setChecked(result);
                applicationSettingsLocalStore.setWorkingWidgetEnabled(result);
            }
        } else if (requestCode == SI_DEBUG_MODE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                boolean result = data.getBooleanExtra(RESULT, false);
                siDebugMode.setChecked(result);
                applicationSettingsLocalStore.setDebugModeEnabled(result);
            }
        } else {
            // Only RESULT_OK changes a setting; a cancelled result for either known code is
            // dropped without reaching the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSingleChoiceEnumDialogItemClicked(@NonNull String dialogId, int itemInd) {
        if (MAP_PROVIDER_SETUP_SINGLE_CHOICE_DIALOG_ID.equals(dialogId)) {
            // itemInd is taken as an index into MapProvider.values() in declaration order, e.g. 0
            // selects the first constant; the dialog is shown over the same enum class, so the
            // orders match.
            MapProvider mapProvider = MapProvider.values()[itemInd];
            applicationSettingsLocalStore.setMapProvider(mapProvider);
            // The store is written before the label is refreshed, and the label uses the
            // provider's caption string resource.
            siMapProvider.setValue(getString(mapProvider.getCaption()));
        }
    }
}
