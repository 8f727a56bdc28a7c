/*
 * Car colors, each carrying a caption resource, a second resource for use inside a sentence, and
 * an #RRGGBB hex string. Getters return all three unchanged.
 */
package mobi.prironix.common.model.logic;

import mobi.prironix.common.model.item.EnumItem;
import mobi.prironix.driver.R;

public enum CarColor
        implements EnumItem<CarColor> {

    beige(R.string.car_color_beige, R.string.car_color_beige_tsveta, "#FFFF8D"),
    white(R.string.car_color_white, R.string.car_color_white_tsveta, "#FFFFFF"),
    sky(R.string.car_color_sky, R.string.car_color_sky_tsveta, "#90CAF9"),
    yellow(R.string.car_color_yellow, R.string.car_color_yellow_tsveta, "#FFEB3B"),
    green(R.string.car_color_green, R.string.car_color_green_tsveta, "#388E3C"),
    brown(R.string.car_color_brown, R.string.car_color_brown_tsveta, "#795548"),
    red(R.string.car_color_red, R.string.car_color_red_tsveta, "#F44336"),
    orange(R.string.car_color_orange, R.string.car_color_orange_tsveta, "#FF9800"),
    gray(R.string.car_color_gray, R.string.car_color_gray_tsveta, "#9E9E9E"),
    blue(R.string.car_color_blue, R.string.car_color_blue_tsveta, "#1976D2"),
    dark(R.string.car_color_dark, R.string.car_color_dark_tsveta, "#212121"),
    violet(R.string.car_color_violet, R.string.car_color_violet_tsveta, "#9C27B0");


    private final int caption;
    private final int sentence;
    /**
     * Every value here is "#" plus six hex digits with no alpha channel, a form
     * android.graphics.Color.parseColor accepts.
     */
    private final String hexColor;

    CarColor(int caption, int sentence, String hexColor) {
        this.caption = caption;
        this.sentence = sentence;
        this.hexColor = hexColor;
    }

    @Override
    public int getCaption() {
        return caption;
    }

    /**
     * Returns the text itself; the other two getters return resource ids.
     */
    public String getHexColor() {
        return hexColor;
    }

    /**
     * Returns a resource id, not text, so it must be resolved through a Context before display.
     */
    public int getSentence() {
        return sentence;
    }
}
