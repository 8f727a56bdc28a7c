/*
 * Keeps app-wide switches in preferences: whether the working widget is on, whether debug mode is
 * on, and which map provider to use. Each getter reads one key and falls back to a computed
 * default when that key was never written. Each setter writes its key with an asynchronous apply.
 */
package mobi.prironix.driver.storage;

import android.content.Context;
import android.support.annotation.NonNull;

import mobi.prironix.common.map.MapProvider;
import mobi.prironix.common.storage.AbstractLocalStore;
import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.driver.utils.TestUtils;

public class ApplicationSettingsLocalStore extends AbstractLocalStore {

    private static final String STORE_NAME = "app_set_store";

    private static final String PREF_WORKING_WIDGET_ENABLED = "wwdt_en";
    private static final String PREF_DEBUG_MODE_ENABLED = "debug";
    private static final String PREF_MAP_PROVIDER = "map";

    public ApplicationSettingsLocalStore(Context context) {
        super(context);
    }

    public boolean isWorkingWidgetEnabled() {
        // Until it is set explicitly, the widget is on for real devices and off when AndroidUtils
        // reports an emulator.
        return prefs.getBoolean(PREF_WORKING_WIDGET_ENABLED, !AndroidUtils.isEmulator());
    }

    public void setWorkingWidgetEnabled(boolean workingWidgetEnabled) {
        prefs.edit().putBoolean(PREF_WORKING_WIDGET_ENABLED, workingWidgetEnabled).apply();
    }

    public boolean isDebugModeEnabled(Context context) {
        // The default comes from TestUtils.isTestEnv, which is why this getter takes a Context and
        // the others do not.
        return prefs.getBoolean(PREF_DEBUG_MODE_ENABLED, TestUtils.isTestEnv(context));
    }

    public void setDebugModeEnabled(boolean isEnabled) {
        prefs.edit().putBoolean(PREF_DEBUG_MODE_ENABLED, isEnabled).apply();
    }

    @NonNull
    public MapProvider getMapProvider() {
        String provider = prefs.getString(PREF_MAP_PROVIDER, null);
        // The provider is stored by enum name. An absent key gives google, and so does a name that
        // matches no MapProvider constant, because valueOf then throws.
        try {
            return provider != null ? MapProvider.valueOf(provider) : MapProvider.google;
        } catch (IllegalArgumentException e) {
            return MapProvider.google;
        }
    }

    public void setMapProvider(@NonNull MapProvider mapProvider) {
        prefs.edit().putString(PREF_MAP_PROVIDER, mapProvider.name()).apply();
    }

    @Override
    @NonNull
    protected String getStoreName() {
        return STORE_NAME;
    }

}
