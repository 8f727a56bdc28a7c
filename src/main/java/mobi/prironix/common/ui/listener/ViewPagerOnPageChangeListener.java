package mobi.prironix.common.ui.listener;

import android.support.v4.view.ViewPager;

/**
 * Gives all three ViewPager.OnPageChangeListener methods empty defaults, so an implementer
 * overrides only the page events it needs, for example onPageSelected.
 */
public interface ViewPagerOnPageChangeListener extends ViewPager.OnPageChangeListener {
    @Override
    default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Empty handler
    }

    @Override
    default void onPageSelected(int position) {
        // Empty handler
    }

    @Override
    default void onPageScrollStateChanged(int state) {
        // Empty handler
    }
}
