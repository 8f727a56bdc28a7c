/*
 * Opens one settings screen chosen by the caller. Each static launcher puts a single integer code
 * from Type into a Bundle under TYPE and hands it, with the calling fragment and an origin view,
 * to the base class's startActivity or startActivityForResult helper. On first creation, onCreate
 * reads that code back from the intent and installs the matching fragment with its title through
 * setTitledFragment. The launchers and the onCreate chain must stay in step: a code written by a
 * launcher but not handled in onCreate makes the activity throw.
 */
package mobi.prironix.driver.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import mobi.prironix.driver.R;
import mobi.prironix.driver.ui.base.BaseToolbarActivity;
import mobi.prironix.driver.ui.fragment.tool.settings.ApplicationSettingsFragment;
import mobi.prironix.driver.ui.fragment.tool.settings.SoundNotificationFragment;
import mobi.prironix.driver.ui.fragment.tool.settings.TaxSettingsFragment;
import mobi.prironix.driver.ui.fragment.tool.settings.TaximeterSettingsFragment;
import mobi.prironix.driver.ui.fragment.tool.settings.UpdateCarDataFragment;
import mobi.prironix.driver.ui.fragment.tool.settings.UpdateCarPhotoFragment;
import mobi.prironix.driver.ui.fragment.tool.settings.UpdateCarUsageFragment;
import mobi.prironix.driver.ui.fragment.tool.settings.UpdateContactsFragment;
import mobi.prironix.driver.ui.fragment.tool.settings.UpdateFiltersFragment;
import mobi.prironix.driver.ui.fragment.tool.settings.UpdateRadiusSelectorFragment;
import mobi.prironix.driver.ui.fragment.tool.settings.UpdateRatesFragment;
import mobi.prironix.driver.ui.fragment.tool.settings.UpdateServicesFragment;

public class SettingsChangeActivity extends BaseToolbarActivity{

    /**
     * Intent extra key for the screen code. Every launcher writes it and onCreate reads it, so
     * changing it on one side only would break every launch.
     */
    private static final String TYPE = "a";
    /**
     * Screen codes must be distinct because onCreate compares them with ==. The value -1 must
     * never be assigned here, since onCreate uses it as the default when the extra is missing.
     */
    private static final class Type{
        private static final int filters = 1;
        private static final int sound_notification = 2;
        private static final int contacts = 3;
        private static final int car = 4;
        private static final int car_photo = 5;
        private static final int car_usage = 6;
        private static final int rates = 7;
        private static final int radiusSelector = 8;
        private static final int services = 9;
        private static final int taximeter = 10;
        private static final int tax = 11;
        private static final int application = 12;
    }

    /**
     * Each launcher builds a fresh Bundle that holds only the screen code, so none of these
     * settings screens receives any further argument from its caller.
     */
    public static void changeFilters(@NonNull Fragment startFragment, @NonNull View origin){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.filters);
        startActivity(startFragment, SettingsChangeActivity.class, origin, bundle);
    }

    public static void changeSoundNotification(@NonNull Fragment startFragment, @NonNull View origin){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.sound_notification);
        startActivity(startFragment, SettingsChangeActivity.class, origin, bundle);
    }

    public static void changeContacts(@NonNull Fragment startFragment, @NonNull View origin){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.contacts);
        startActivity(startFragment, SettingsChangeActivity.class, origin, bundle);
    }

    public static void changeCar(@NonNull Fragment startFragment, @NonNull View origin){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.car);
        startActivity(startFragment, SettingsChangeActivity.class, origin, bundle);
    }

    public static void changeCarPhoto(@NonNull Fragment startFragment, @NonNull View origin){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.car_photo);
        startActivity(startFragment, SettingsChangeActivity.class, origin, bundle);
    }

    public static void changeCarUsage(@NonNull Fragment startFragment, @NonNull View origin){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.car_usage);
        startActivity(startFragment, SettingsChangeActivity.class, origin, bundle);
    }

    /**
     * Identical to the overload above except that requestCode is passed to startActivityForResult
     * instead of calling startActivity.
     */
    public static void changeCarUsage(@NonNull Fragment startFragment, @NonNull View origin, int requestCode){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.car_usage);
        startActivityForResult(startFragment, SettingsChangeActivity.class, origin, bundle, requestCode);
    }

    public static void changeRates(@NonNull Fragment startFragment, @NonNull View origin){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.rates);
        startActivity(startFragment, SettingsChangeActivity.class, origin, bundle);
    }

    /**
     * Same pairing as for car usage: this variant forwards requestCode to startActivityForResult,
     * while the shorter overload starts the screen without a request code.
     */
    public static void changeRates(@NonNull Fragment startFragment, @NonNull View origin, int requestCode){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.rates);
        startActivityForResult(startFragment, SettingsChangeActivity.class, origin, bundle, requestCode);
    }

    public static void changeServices(@NonNull Fragment startFragment, @NonNull View origin){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.services);
        startActivity(startFragment, SettingsChangeActivity.class, origin, bundle);
    }

    public static void changeTaximeterSettings(@NonNull Fragment startFragment, @NonNull View origin){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.taximeter);
        startActivity(startFragment, SettingsChangeActivity.class, origin, bundle);
    }

    public static void changeTaxSettings(@NonNull Fragment startFragment, @NonNull View origin){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.tax);
        startActivity(startFragment, SettingsChangeActivity.class, origin, bundle);
    }

    /**
     * Result-returning variant of the tax launcher. It differs from the overload above only by
     * forwarding requestCode.
     */
    public static void changeTaxSettings(@NonNull Fragment startFragment, @NonNull View origin, int requestCode){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.tax);
        startActivityForResult(startFragment, SettingsChangeActivity.class, origin, bundle, requestCode);
    }

    public static void changeApplicationSettings(@NonNull Fragment startFragment, @NonNull View origin){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.application);
        startActivity(startFragment, SettingsChangeActivity.class, origin, bundle);
    }

    public static void changeRadiusSelector(@NonNull Fragment startFragment, @NonNull View origin){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.radiusSelector);
        startActivity(startFragment, SettingsChangeActivity.class, origin, bundle);
    }

    @Override
    protected boolean isUsingBackSwipeGesture() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment is created only when the activity starts fresh. When savedInstanceState is
        // non-null, as after a configuration change, this block is skipped, so no new fragment
        // instance is made for the recreated activity.
        if (savedInstanceState == null){
            // The value -1 is returned when TYPE is absent, for example for an intent not built by
            // one of these launchers. It matches no code and falls through to the exception.
            final int type = getIntent().getIntExtra(TYPE, -1);
            if (type == Type.filters){
                setTitledFragment(UpdateFiltersFragment.newInstance(), R.string.tv_work_settings_filters);
            }else if (type == Type.sound_notification){
                setTitledFragment(SoundNotificationFragment.newInstance(), R.string.tv_work_settings_notifications_sound);
            }else if (type == Type.contacts){
                setTitledFragment(UpdateContactsFragment.newInstance(), R.string.tv_work_settings_contacts);
            }else if (type == Type.car){
                // The car, car photo, car usage, radius selector and services screens reuse the
                // title strings that SignUpWizardActivity shows for its matching wizard steps.
                setTitledFragment(UpdateCarDataFragment.newInstance(), R.string.activity_title_2_car_data);
            }else if (type == Type.car_photo){
                setTitledFragment(UpdateCarPhotoFragment.newInstance(), R.string.activity_title_3_car_photo);
            }else if (type == Type.car_usage){
                setTitledFragment(UpdateCarUsageFragment.newInstance(), R.string.activity_title_4_car_usage);
            }else if (type == Type.rates){
                setTitledFragment(UpdateRatesFragment.newInstance(), R.string.tv_work_settings_rates);
            }else if (type == Type.radiusSelector){
                setTitledFragment(UpdateRadiusSelectorFragment.newInstance(), R.string.activity_title_5_radius_selector);
            }else if (type == Type.services){
                setTitledFragment(UpdateServicesFragment.newInstance(), R.string.activity_title_7_services);
            }else if (type == Type.taximeter){
                setTitledFragment(TaximeterSettingsFragment.newInstance(), R.string.settings_taximeter);
            }else if (type == Type.tax){
                setTitledFragment(TaxSettingsFragment.newInstance(), R.string.settings_tax);
            }else if (type == Type.application){
                setTitledFragment(ApplicationSettingsFragment.newInstance(), R.string.tv_settings_application);
            }else{
                // Reached for -1 or for any code without a branch. A missing extra, for example,
                // gives the message "Unsupported type: -1", and a code added to Type without a
                // branch here also ends in this exception.
                throw new UnsupportedOperationException("Unsupported type: " + type);
            }
        }
    }
}
