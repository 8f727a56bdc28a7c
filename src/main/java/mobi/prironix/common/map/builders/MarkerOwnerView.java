/*
 * Marker settings object that also takes back the marker built from it, through setMapMarker.
 */
package mobi.prironix.common.map.builders;

import android.support.annotation.Nullable;

import mobi.prironix.common.map.objects.Marker;

public interface MarkerOwnerView extends MarkerSettings {

    void setMapMarker(@Nullable Marker mapMarker);

}
