/*
 * Implements the reset contract: clearAll drops the app database through RepositoryFactory, and
 * gotoStartActivity opens StartActivity with the given context.
 */
package mobi.prironix.driver.component.impl;

import android.content.Context;
import android.support.annotation.NonNull;

import mobi.prironix.common.component.ResetAction;
import mobi.prironix.driver.repository.RepositoryFactory;
import mobi.prironix.driver.ui.activity.StartActivity;

public class DriverResetAction implements ResetAction {
    @Override
    public void clearAll(@NonNull Context context) {
        RepositoryFactory.dropDatabase(context);
    }

    @Override
    public void gotoStartActivity(@NonNull Context context) {
        StartActivity.start(context);
    }
}
