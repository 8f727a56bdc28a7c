/*
 * Base for activities built on the fullscreen template layout, with no toolbar. On first creation
 * it shows the subclass's start fragment, if the subclass provides one.
 */
package mobi.prironix.driver.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import mobi.prironix.common.ui.activity.BaseActivity;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.driver.R;

public abstract class BaseFullScreenActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation; after recreation the fragment manager restores the previous
        // fragments, and adding the start fragment again would duplicate it.
        if (savedInstanceState == null) {
            @Nullable final BaseFragment startFragment = getStartFragment();
            if (startFragment != null)
                setCurrentFragment(startFragment);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fullscreen_template;
    }
}
