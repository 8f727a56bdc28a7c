/*
 * Picks the MapView implementation for a MapProvider, creating an OSM or Google view bound to the
 * given fragment and parent ViewGroup.
 */
package mobi.prironix.common.map;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import mobi.prironix.common.map.impl.google.GoogleMapView;
import mobi.prironix.common.map.impl.osm.OsmMapView;
import mobi.prironix.common.ui.fragment.BaseFragment;

public final class MapFactory {

    @NonNull
    public static MapView createMapView(@NonNull BaseFragment fragment,
                                        @NonNull ViewGroup root,
                                        @NonNull MapProvider mapProvider) {
        switch (mapProvider) {
            case osm:
                return new OsmMapView(fragment, root);
            case google:
                return new GoogleMapView(fragment, root);
            // Reached only when MapProvider has a constant without a case here.
            default:
                throw new IllegalArgumentException("Unsupported map type: " + mapProvider);
        }
    }

    private MapFactory() {

    }

}
