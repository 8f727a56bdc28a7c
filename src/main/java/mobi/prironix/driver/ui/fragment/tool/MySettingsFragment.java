/*
 * Shows a settings menu of fifteen buttons and routes each tap to the screen or dialog for that
 * setting. findViews looks up the buttons, customizeFragment makes this fragment the click
 * listener for all of them, and onClick dispatches on the view id. Most buttons open a
 * SettingsChangeActivity flow, passing this fragment and the tapped button. The update button
 * opens the store page, and the about button builds an info dialog from the installed package
 * data. The sync button is wired like the rest but hidden.
 */
package mobi.prironix.driver.ui.fragment.tool;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import mobi.prironix.common.ui.dialog.InfoDialog;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.common.utils.ExternalAppUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.ui.activity.SettingsChangeActivity;
import mobi.prironix.driver.ui.fragment.work.MainActivityFragment;

/**
 * Implements View.OnClickListener itself so one onClick can serve every button through a switch on
 * the view id.
 */
public class MySettingsFragment extends BaseDataLoaderFragment implements MainActivityFragment, View.OnClickListener {

    /**
     * The button fields are filled only by findViews; customizeFragment dereferences every one, so
     * it needs findViews to have run first or it throws a NullPointerException.
     */
    private Button btnFilters;

    private Button btnNotifications;

    private Button btnContacts;

    private Button btnCarUsage;

    private Button btnRates;

    private Button btnRadiusSelector;

    private Button btnServices;

    private Button btnTaximeter;

    private Button btnTaxSettings;

    private Button btnCar;

    private Button btnCarPhoto;

    private Button btnApplication;

    private Button btnSync;

    private Button btnCheckUpdates;

    private Button btnAboutApp;

    /**
     * Plain factory with no arguments; the fragment takes no Bundle state of its own.
     */
    public static MySettingsFragment newInstance() {
        return new MySettingsFragment();
    }

    @Override
    protected void findViews(final View container) {
        // The buttons are looked up inside the R.id.container child, not the root view passed in,
        // so every button id must sit under that child in the layout.
        View view = container.findViewById(R.id.container);
        btnFilters = view.findViewById(R.id.btn_filters);
        btnNotifications = view.findViewById(R.id.btn_notifications);
        btnContacts = view.findViewById(R.id.btn_contacts);
        btnCarUsage = view.findViewById(R.id.btn_car_usage);
        btnRates = view.findViewById(R.id.btn_rates);
        btnRadiusSelector = view.findViewById(R.id.btn_radius_selector);
        btnServices = view.findViewById(R.id.btn_services);
        btnTaximeter = view.findViewById(R.id.btn_taximeter);
        btnTaxSettings = view.findViewById(R.id.btn_tax_settings);
        btnCar = view.findViewById(R.id.btn_car);
        btnCarPhoto = view.findViewById(R.id.btn_car_photo);
        btnApplication = view.findViewById(R.id.btn_application);
        btnSync = view.findViewById(R.id.btn_sync);
        btnCheckUpdates = view.findViewById(R.id.btn_check_update);
        btnAboutApp = view.findViewById(R.id.btn_about_app);
    }

    @Override
    protected void customizeFragment(final boolean recreated, @NonNull final Bundle savedInstanceState) {
        // The same listener goes on every button, and onClick tells them apart by id, so a new
        // button needs both a setOnClickListener line here and a case below.
        btnFilters.setOnClickListener(this);
        btnNotifications.setOnClickListener(this);
        btnContacts.setOnClickListener(this);
        btnCarUsage.setOnClickListener(this);
        btnRates.setOnClickListener(this);
        btnRadiusSelector.setOnClickListener(this);
        btnServices.setOnClickListener(this);
        btnTaximeter.setOnClickListener(this);
        btnTaxSettings.setOnClickListener(this);
        btnCar.setOnClickListener(this);
        btnCarPhoto.setOnClickListener(this);
        btnApplication.setOnClickListener(this);
        btnSync.setOnClickListener(this);
        btnCheckUpdates.setOnClickListener(this);
        btnAboutApp.setOnClickListener(this);

        // The sync button is registered like the others but then set to GONE, so its case in
        // onClick is unreachable unless this line changes.
        btnSync.setVisibility(View.GONE);
    }

    @Override
    public void onClick(final View v) {
        // Each settings case hands SettingsChangeActivity this fragment and the button that was
        // tapped. A view id with no case does nothing.
        switch (v.getId()) {
            case R.id.btn_filters:
                SettingsChangeActivity.changeFilters(this, btnFilters);
                break;
            case R.id.btn_notifications:
                SettingsChangeActivity.changeSoundNotification(this, btnNotifications);
                break;
            case R.id.btn_car_usage:
                SettingsChangeActivity.changeCarUsage(this, btnCarUsage);
                break;
            case R.id.btn_contacts:
                SettingsChangeActivity.changeContacts(this, btnContacts);
                break;
            case R.id.btn_rates:
                SettingsChangeActivity.changeRates(this, btnRates);
                break;
            case R.id.btn_radius_selector:
                SettingsChangeActivity.changeRadiusSelector(this, btnRadiusSelector);
                break;
            case R.id.btn_services:
                SettingsChangeActivity.changeServices(this, btnServices);
                break;
            case R.id.btn_car:
                SettingsChangeActivity.changeCar(this, btnCar);
                break;
            case R.id.btn_car_photo:
                SettingsChangeActivity.changeCarPhoto(this, btnCarPhoto);
                break;
            case R.id.btn_taximeter:
                SettingsChangeActivity.changeTaximeterSettings(this, btnTaximeter);
                break;
            case R.id.btn_tax_settings:
                SettingsChangeActivity.changeTaxSettings(this, btnTaxSettings);
                break;
            case R.id.btn_application:
                SettingsChangeActivity.changeApplicationSettings(this, btnApplication);
                break;
            case R.id.btn_sync:
                // Shows a fixed "not available" message instead of syncing.
                InfoDialog.show(this, getString(R.string.tv_feature_temporary_not_available));
                break;
            case R.id.btn_check_update:
                ExternalAppUtils.gotoPlayMarket(this);
                break;
            case R.id.btn_about_app:
                // The message template gets three arguments in order: package name, version name,
                // and version code turned to a string. The template's placeholders must match that
                // order.
                final PackageInfo packageInfo = AndroidUtils.getAppPackageInfo(getContext());
                final String message = getString(
                        R.string.message_about_app_template,
                        getContext().getPackageName(),
                        packageInfo.versionName,
                        String.valueOf(packageInfo.versionCode));
                InfoDialog.show(this, message);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        // Layout that must contain R.id.container and every button id looked up in findViews.
        return R.layout.fragment_tool_my_settings;
    }
}
