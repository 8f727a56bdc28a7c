/*
 * Base for markers that belong to a map. It keeps the settings object the marker was made from and
 * the owning map, both passed through DataUtils.require, and starts with a null tag.
 */
package mobi.prironix.common.map.impl;

import android.support.annotation.NonNull;

import mobi.prironix.common.map.builders.MarkerSettings;
import mobi.prironix.common.map.impl.common.AbstractMapObject;
import mobi.prironix.common.map.objects.Marker;
import mobi.prironix.common.utils.DataUtils;

public abstract class AbstractMarker<T extends AbstractMap> extends AbstractMapObject implements Marker {

    protected final MarkerSettings view;
    protected final T map;

    public AbstractMarker(@NonNull MarkerSettings markerOwnerView, @NonNull T map) {
        super(null);

        this.view = DataUtils.require(markerOwnerView);
        this.map = DataUtils.require(map);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <V extends MarkerSettings> V getMarkerOwnerView() {
        // Unchecked cast, so a V that differs from the stored settings' real type fails with
        // ClassCastException where the caller uses the result.
        return (V)view;
    }

}
