/*
 * Handles actions fired from the app's own notifications. SHOW_WORK_AREA_ACTION brings the main
 * activity back on the work item. STOP_DEMO_ACTION stops the demo foreground service and then
 * opens the main activity on the work item as a new task. Anything else, or a null intent, is only
 * logged as an error.
 */
package mobi.prironix.driver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.prironix.driver.model.IntentActions;
import mobi.prironix.driver.service.WorkDemoForegroundService;
import mobi.prironix.driver.ui.activity.MainActivity;

import static mobi.prironix.common.utils.LogUtils.LOGE;
import static mobi.prironix.common.utils.LogUtils.LOGI;
import static mobi.prironix.common.utils.LogUtils.makeLogTag;
import static mobi.prironix.driver.model.local.NavigationDrawerItem.work;

public class NotificationReceiver extends BroadcastReceiver {

    private static final String TAG = makeLogTag(NotificationReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            LOGI(TAG, "Received notification action: %s", action);

            // Constant-first equals means a null action falls through to the unsupported branch
            // instead of throwing.
            if (IntentActions.SHOW_WORK_AREA_ACTION.equals(action)) {
                MainActivity.restoreState(context, work);
            } else if (IntentActions.STOP_DEMO_ACTION.equals(action)) {
                // The demo service is stopped before the main screen is started, so the screen
                // opens with the demo already ended.
                WorkDemoForegroundService.stopService(context);
                MainActivity.startNewTask(context, work);
            } else {
                LOGE(TAG, "Action is not supported: %s", action);
            }
        } else {
            LOGE(TAG, "Null intent for NotificationReceiver");
        }
    }
}
