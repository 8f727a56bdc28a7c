package mobi.prironix.common.config;

import java.lang.reflect.Field;

import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.common.utils.LogUtils;

/**
 * Wraps the handler passed in. On a real device every exception goes to it. On an emulator,
 * reporting is bypassed and the exception goes to the handler it wraps.
 */
public class CustomCrashlyticsUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = LogUtils.makeLogTag(CustomCrashlyticsUncaughtExceptionHandler.class);

	/** Used only on real device. */
	private final Thread.UncaughtExceptionHandler originalCrashlyticsUncaughtExceptionHandler;
	/** Used only on emulator. */
	private final Thread.UncaughtExceptionHandler androidDefaultUncaughtExceptionHandler;

	public CustomCrashlyticsUncaughtExceptionHandler(Thread.UncaughtExceptionHandler originalCrashlyticsUncaughtExceptionHandler) {
		this.originalCrashlyticsUncaughtExceptionHandler = originalCrashlyticsUncaughtExceptionHandler;

		// Only a handler whose simple class name matches gets its private defaultHandler field
		// read. Any other handler, or a failed read, leaves no fallback.
		if (originalCrashlyticsUncaughtExceptionHandler.getClass().getSimpleName().equals("CrashlyticsUncaughtExceptionHandler")) {
			Thread.UncaughtExceptionHandler wrappedDefaultHandler = null;
			// Read the wrapped default handler via reflection
			try {
				Field defaultHandlerField = originalCrashlyticsUncaughtExceptionHandler.getClass().getDeclaredField("defaultHandler");
				defaultHandlerField.setAccessible(true);
				wrappedDefaultHandler = (Thread.UncaughtExceptionHandler) defaultHandlerField.get(originalCrashlyticsUncaughtExceptionHandler);
			} catch (Exception e) {
				LogUtils.LOGE(TAG, "Exception during init: %s", e, e.getMessage());
			}
			androidDefaultUncaughtExceptionHandler = wrappedDefaultHandler;
		} else {
			androidDefaultUncaughtExceptionHandler = null;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// On an emulator the exception is always logged. It is forwarded only when the wrapped
		// handler was found, otherwise the process is ended after logging.
		if (AndroidUtils.isEmulator()) {
			LogUtils.LOGE(TAG, "Uncaught exception: Thread=%s, Error message=%s", ex, thread, ex.getMessage());

			// Override default crashlytics behavior on emulator
			if (androidDefaultUncaughtExceptionHandler != null) {
				androidDefaultUncaughtExceptionHandler.uncaughtException(thread, ex);
			} else {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		} else {
			originalCrashlyticsUncaughtExceptionHandler.uncaughtException(thread, ex);
		}
	}
}
