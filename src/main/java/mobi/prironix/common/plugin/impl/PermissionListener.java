/*
 * Permission outcome callbacks: handling a grant is optional, but every listener must handle a
 * denial.
 */
package mobi.prironix.common.plugin.impl;

import mobi.prironix.common.plugin.FragmentPlugin;

public interface PermissionListener {

    default void onPermissionsGranted(FragmentPlugin plugin, String... permissions) { }

    void onPermissionsDenied(FragmentPlugin plugin, String... permissions);

}
