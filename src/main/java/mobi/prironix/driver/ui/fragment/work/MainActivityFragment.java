/*
 * Lets a fragment reach its host as a MainActivity by casting the activity from getActivity.
 */
package mobi.prironix.driver.ui.fragment.work;

import android.app.Activity;

import mobi.prironix.driver.ui.activity.MainActivity;

public interface MainActivityFragment {

    Activity getActivity();

    default MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

}
