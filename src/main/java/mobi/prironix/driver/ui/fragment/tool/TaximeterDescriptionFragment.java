/*
 * Shows the taximeter description screen. It reuses AbstractWorkStartFragment behaviour and
 * supplies only its own layout.
 */
package mobi.prironix.driver.ui.fragment.tool;

import mobi.prironix.driver.R;
import mobi.prironix.driver.ui.fragment.work.AbstractWorkStartFragment;
import mobi.prironix.driver.ui.fragment.work.MainActivityFragment;

public class TaximeterDescriptionFragment extends AbstractWorkStartFragment implements MainActivityFragment {

    public static TaximeterDescriptionFragment newInstance() {
        return new TaximeterDescriptionFragment();
    }

    /**
     * The layout resource is the only thing this subclass changes.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work_taximeter_decription;
    }
}
