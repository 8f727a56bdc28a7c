/*
 * Hosts a Google MapView inside a fragment's container and forwards lifecycle calls to it, which
 * the host must make in order. getMapAsync waits until the library map is ready and then fully
 * loaded. Only then does it wrap the map in GoogleMap and hand it to the listener. The features
 * built in the constructor tell callers what this provider supports, and the drag flag is passed
 * on to the map.
 */
package mobi.prironix.common.map.impl.google;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;

import mobi.prironix.common.map.MapFeatures;
import mobi.prironix.common.map.MapView;
import mobi.prironix.common.map.builders.MapObjectBuilderFactory;
import mobi.prironix.common.map.listeners.MapLoadedListener;
import mobi.prironix.common.ui.fragment.BaseFragment;

public final class GoogleMapView implements MapView {
    private final MapFeatures mapFeatures;
    private final com.google.android.gms.maps.MapView mapView;


    public GoogleMapView(@NonNull BaseFragment fragment, @NonNull ViewGroup container) {
        // Every feature this provider offers is turned on here. The drag flag later decides
        // whether markers are draggable.
        mapFeatures = new MapFeatures.Builder().setClickOnMapSupported(true).setClickOnMarkerSupported(true)
                .setDragMarkerSupported(true).setCameraMoveSupported(true).build();
        mapView = new com.google.android.gms.maps.MapView(fragment.getContext());
        // Index 0 puts the map behind any views the container already holds.
        container.addView(mapView, 0);
    }

    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public void getMapAsync(@NonNull MapLoadedListener mapLoadedListener) {
        mapView.getMapAsync(makeOnMapLoadedListener(mapLoadedListener));
    }

    @Override
    public void onResume() {
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
    }

    @Override
    public MapFeatures getMapFeatures() {
        return mapFeatures;
    }

    @Override
    public MapObjectBuilderFactory getMapObjectBuilderFactory() {
        // A new factory is created on each call. It holds no state.
        return new GoogleMapObjectBuilderFactory();
    }

    @Nullable
    @Override
    public View getView() {
        return mapView;
    }

    /**
     * Initializes the library with the view's context once the map is ready. Delivery then waits
     * for the load callback, so the listener only gets a map that has finished loading. The
     * callback is cleared after the first delivery, so any later load event does not create a
     * second wrapper.
     */
    private OnMapReadyCallback makeOnMapLoadedListener(MapLoadedListener mapLoadedListener) {
        return googleMap -> {
            MapsInitializer.initialize(mapView.getContext());
            googleMap.setOnMapLoadedCallback(() -> {
                GoogleMap googleMapWrapper = new GoogleMap(GoogleMapView.this, googleMap, mapFeatures.isDragMarkerSupported());
                mapLoadedListener.onMapLoaded(googleMapWrapper);
                googleMap.setOnMapLoadedCallback(null);
            });
        };
    }
}
