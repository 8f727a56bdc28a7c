/*
 * Selectable map providers, each carrying the string resource used as its caption through
 * EnumItem; MapFactory switches on these lowercase constants.
 */
package mobi.prironix.common.map;

import android.support.annotation.StringRes;

import mobi.prironix.common.model.item.EnumItem;
import mobi.prironix.driver.R;

public enum MapProvider implements EnumItem<MapProvider> {

    google(R.string.map_provider_google),
    osm(R.string.map_provider_osm);

    private final int caption;

    MapProvider(@StringRes int caption) {
        this.caption = caption;
    }

    @StringRes
    @Override
    public int getCaption() {
        return caption;
    }

}
