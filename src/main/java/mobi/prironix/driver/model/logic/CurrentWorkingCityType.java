/*
 * Names two kinds of current city, the one where a session opened and the one where work started,
 * each with a caption.
 */
package mobi.prironix.driver.model.logic;

import mobi.prironix.driver.R;

public enum CurrentWorkingCityType {
    session(R.string.current_city_is_open_new_session_city),
    work(R.string.current_city_is_start_work_city);
    private final int caption;

    CurrentWorkingCityType(int caption) {
        this.caption = caption;
    }

    public int getCaption() {
        return caption;
    }
}
