/*
 * Runs one vibration of the requested length, but only when the vibrator service exists and the
 * VIBRATE permission is granted; otherwise it logs the reason and does nothing.
 */
package mobi.prironix.common.component.impl;

import android.Manifest;
import android.content.Context;
import android.os.VibrationEffect;
import android.support.annotation.NonNull;

import java.util.concurrent.TimeUnit;

import mobi.prironix.common.component.Vibrator;
import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.common.utils.PermissionUtils;

public class DefaultVibrator implements Vibrator {

	private static final String TAG = LogUtils.makeLogTag(DefaultVibrator.class);

	private final Context context;

	public DefaultVibrator(Context context) {
		this.context = context;
	}

	@Override
	public void vibrate(int duration, @NonNull TimeUnit unit) {
		android.os.Vibrator vibrator = (android.os.Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			if (PermissionUtils.arePermissionsGranted(context, Manifest.permission.VIBRATE)) {
				// The duration is converted to milliseconds, so 2 with TimeUnit.SECONDS becomes
				// 2000.
				long timeInMilliseconds = unit.toMillis(duration);

				// Android 8.0 and later take a one-shot VibrationEffect at the default amplitude;
				// older versions use the plain millisecond overload.
				if (AndroidUtils.isAndroid_8_0_OrHigher()) {
					vibrator.vibrate(VibrationEffect.createOneShot(timeInMilliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
				} else {
					vibrator.vibrate(timeInMilliseconds);
				}
			} else {
				LogUtils.LOGE(TAG, "Vibrate permission is denied: vibrate ignored");
			}
		} else {
			LogUtils.LOGE(TAG, "Vibrate service is not available: vibrate ignored");
		}
	}
}
