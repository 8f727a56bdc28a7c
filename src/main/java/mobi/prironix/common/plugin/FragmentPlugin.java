/*
 * Contract for a fragment-managed plugin: it must answer permission results, while activity
 * results default to unhandled (false) and destruction defaults to doing nothing.
 */
package mobi.prironix.common.plugin;

import android.content.Intent;
import android.support.annotation.NonNull;

import mobi.prironix.common.component.ManagedComponent;

public interface FragmentPlugin extends ManagedComponent {

    boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    default boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    default void onDestroy() {
    }
}
