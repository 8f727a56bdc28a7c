/*
 * Shows the filters settings layout, with no data, saving or event handling of its own beyond what
 * BaseDataLoaderFragment provides.
 */
package mobi.prironix.driver.ui.fragment.tool.settings;

import android.support.annotation.NonNull;

import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.driver.R;

public class UpdateFiltersFragment extends BaseDataLoaderFragment
{
    @NonNull
    public static UpdateFiltersFragment newInstance()
    {
        return new UpdateFiltersFragment();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_tool_settings_filters;
    }
}
