package mobi.prironix.common.ui.listener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Turns every Application.ActivityLifecycleCallbacks method into an empty default, so an
 * implementer overrides only the lifecycle events it needs. It can still be registered wherever
 * the full callbacks interface is expected.
 */
public interface OnActivityChangeStateCallback extends Application.ActivityLifecycleCallbacks {

    @Override
    default void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    default void onActivityDestroyed(Activity activity) {

    }

    @Override
    default void onActivityPaused(Activity activity) {

    }

    @Override
    default void onActivityResumed(Activity activity) {

    }

    @Override
    default void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    default void onActivityStarted(Activity activity) {

    }

    @Override
    default void onActivityStopped(Activity activity) {

    }
}
