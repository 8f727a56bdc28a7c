/*
 * Hosts an osmdroid map inside a fragment's container and hands a ready OsmMap to the caller.
 * getMapAsync first asks for external storage access; once it is granted, it creates the view with
 * the Mapnik tile source, inserts it into the container and reports the map only after the view's
 * first layout, while a denial reports a SecurityException naming the refused permissions. The
 * lifecycle methods reach the osmdroid view only once it exists, so calls made before storage is
 * granted have no effect.
 */
package mobi.prironix.common.map.impl.osm;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import mobi.prironix.common.map.MapFeatures;
import mobi.prironix.common.map.MapView;
import mobi.prironix.common.map.builders.MapObjectBuilderFactory;
import mobi.prironix.common.map.listeners.MapLoadedListener;
import mobi.prironix.common.plugin.FragmentPlugin;
import mobi.prironix.common.plugin.PluginFactory;
import mobi.prironix.common.plugin.impl.storage.ExternalStorageActivator;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.common.utils.AndroidUtils;

import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.views.CustomZoomButtonsController;

public final class OsmMapView implements MapView {

    private final BaseFragment baseFragment;
    private final ViewGroup mapContainer;
    /**
     * Null until storage access is granted in getMapAsync, so getView returns null until then.
     */
    private org.osmdroid.views.MapView mapView;
    /**
     * Camera moves are reported unsupported, matching OsmMap, whose setCameraMoveListener does
     * nothing; the drag flag is passed on as OsmMap's draggable setting.
     */
    private final MapFeatures mapFeatures = new MapFeatures.Builder()
            .setClickOnMapSupported(true)
            .setClickOnMarkerSupported(true)
            .setDragMarkerSupported(true)
            .setCameraMoveSupported(false)
            .build();

    public OsmMapView(BaseFragment baseFragment, ViewGroup mapContainer) {
        this.baseFragment = baseFragment;
        this.mapContainer = mapContainer;
    }

    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {

    }

    @Override
    public void getMapAsync(@NonNull final MapLoadedListener mapLoadedListener) {
        PluginFactory.createExternalStorageActivator(baseFragment)
                .activateExternalStorage(new ExternalStorageActivator.ExternalStorageActivateListener() {

            @Override
            public void onExternalStorageActivated() {
                mapView = new org.osmdroid.views.MapView(baseFragment.getContext());
                mapView.setTileSource(TileSourceFactory.MAPNIK);
                // Index 0 places the map beneath any other children of the container.
                mapContainer.addView(mapView, 0);
                mapView.setMultiTouchControls(true);
                // Zoom buttons appear, then fade, only on an emulator; on devices they stay hidden
                // and zoom relies on the multi-touch controls.
                mapView.getZoomController().setVisibility(AndroidUtils.isEmulator() ?
                        CustomZoomButtonsController.Visibility.SHOW_AND_FADEOUT :
                        CustomZoomButtonsController.Visibility.NEVER);
                // Resumed at once, since the hosting fragment may already be resumed, and its
                // onResume call made before the view existed did not reach it.
                mapView.onResume();

                // The map is reported after first layout, when the view has a size for projections
                // and bounding-box zooms to work against.
                mapView.addOnFirstLayoutListener((v, left, top, right, bottom) -> {
                    mapLoadedListener.onMapLoaded(new OsmMap(OsmMapView.this, mapView, mapFeatures.isDragMarkerSupported()));
                });
            }

            @Override
            public void onPermissionsDenied(FragmentPlugin sender, String... permissions) {
                mapLoadedListener.onMapLoadFailed(new SecurityException("Permission is not granted: " + Arrays.asList(permissions)));
            }
        });
    }

    @Override
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (mapView != null) {
            // onDetach is osmdroid's teardown for the view; the field is kept, so any later
            // lifecycle call still reaches the detached view.
            mapView.onDetach();
        }
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public MapFeatures getMapFeatures() {
        return mapFeatures;
    }

    @Override
    public MapObjectBuilderFactory getMapObjectBuilderFactory() {
        // A new factory on each call; it holds no state.
        return new OsmMapObjectBuilderFactory();
    }

    @Nullable
    @Override
    public View getView() {
        return mapView;
    }

}
