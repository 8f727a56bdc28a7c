/*
 * Classifies a client as regular, unscrupulous or dangerous. Each level has an icon, two caption
 * variants for vertical and horizontal layouts, and a display color.
 */
package mobi.prironix.driver.model.logic;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import mobi.prironix.driver.R;

public enum ClientRate {
    regular(R.drawable.ic_regular_client, R.string.tv_regular_client_vertical, R.string.tv_regular_client_horizontal, "#388E3C"),
    unscrupulous(R.drawable.ic_unscrupulous_client, R.string.tv_unscrupulous_client_vertical, R.string.tv_unscrupulous_client_horizontal, "#F57C00"),
    danger(R.drawable.ic_danger_client, R.string.tv_danger_client_vertical, R.string.tv_danger_client_horizontal, "#F44336");

    @DrawableRes
    private final int icon;
    @StringRes
    private final int verticalCaption;
    @StringRes
    private final int horizontalCaption;
    @ColorInt
    private final int color;

    /**
     * The hex color is parsed once here into an ARGB int, and #RRGGBB strings get full opacity. An
     * unparsable string would throw IllegalArgumentException while the enum class initializes.
     */
    ClientRate(@DrawableRes int icon, @StringRes int verticalCaption, int horizontalCaption, String color) {
        this.icon = icon;
        this.verticalCaption = verticalCaption;
        this.horizontalCaption = horizontalCaption;
        this.color = Color.parseColor(color);
    }

    @DrawableRes
    public int getIcon() {
        return icon;
    }

    @StringRes
    public int getVerticalCaption() {
        return verticalCaption;
    }

    @StringRes
    public int getHorizontalCaption() {
        return horizontalCaption;
    }

    /**
     * Returns the already parsed int, so callers never parse the color again.
     */
    @ColorInt
    public int getColor() {
        return color;
    }
}
