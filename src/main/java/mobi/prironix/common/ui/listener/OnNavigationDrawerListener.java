package mobi.prironix.common.ui.listener;

import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Gives all four DrawerLayout.DrawerListener methods empty defaults, so an implementer overrides
 * only the drawer events it cares about. With no abstract method left, an anonymous class can be
 * empty.
 */
public interface OnNavigationDrawerListener extends DrawerLayout.DrawerListener {
    @Override
    default void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
        // Empty body
    }

    @Override
    default void onDrawerOpened(@NonNull View drawerView) {
        // Empty body
    }

    @Override
    default void onDrawerClosed(@NonNull View drawerView) {
        // Empty body
    }

    @Override
    default void onDrawerStateChanged(int newState) {
        // Empty body
    }
}
