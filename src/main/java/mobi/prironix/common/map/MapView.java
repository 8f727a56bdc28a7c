/*
 * Host view for a map that mirrors a fragment's lifecycle callbacks, delivers the map
 * asynchronously through a MapLoadedListener, and reports feature flags and an object-builder
 * factory.
 */
package mobi.prironix.common.map;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import mobi.prironix.common.map.builders.MapObjectBuilderFactory;
import mobi.prironix.common.map.listeners.MapLoadedListener;

public interface MapView {

    void onCreate(@NonNull Bundle args);

    void onResume();

    void onPause();

    void onDestroy();

    void onLowMemory();

    void getMapAsync(@NonNull MapLoadedListener loadedListener);

    MapFeatures getMapFeatures();

    MapObjectBuilderFactory getMapObjectBuilderFactory();

    @Nullable
    View getView();

}
