/*
 * Full-screen launch screen whose only content is the SplashFragment that getStartFragment
 * returns.
 */
package mobi.prironix.driver.ui.activity;

import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.driver.ui.base.BaseFullScreenActivity;
import mobi.prironix.driver.ui.fragment.SplashFragment;

public class SplashActivity extends BaseFullScreenActivity {

    @Override
    protected BaseFragment getStartFragment() {
        return SplashFragment.newInstance();
    }
}
