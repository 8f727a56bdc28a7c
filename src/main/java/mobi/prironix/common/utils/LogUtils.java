/*
 * Wraps android.util.Log with a level check. One static loggingLevel, set through setLoggingLevel,
 * is compared against Log's priority constants. Each LOGx method checks its isXEnabled before any
 * formatting, so disabled levels build no strings. The fixed-arity overloads all pass their
 * arguments to the private format, which turns array arguments into readable text before
 * String.format. makeLogTag shortens class names to fit the tag limit.
 */
package mobi.prironix.common.utils;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public final class LogUtils
{
	/**
	 * Android's limit on log tag length.
	 */
	private static final int MAX_LOG_TAG_LENGTH = 23;

	/**
	 * Until setLoggingLevel is called this is 0, which is below Log.VERBOSE (2), so every level is
	 * enabled.
	 */
	private static int loggingLevel;

	public static boolean shouldBeDebugEnabled(Context context)
	{
		// Only reports the decision; it does not change loggingLevel.
		return AndroidUtils.isEmulator() || !AndroidUtils.isProductionVersion(context);
	}

	public static void setLoggingLevel(int level)
	{
		LogUtils.loggingLevel = level;
	}

	public static String makeLogTag(final Class<?> cls)
	{
		return makeLogTag(cls.getSimpleName());
	}

	public static String makeLogTag(String str)
	{
		if (str.length() > MAX_LOG_TAG_LENGTH)
		{
			// Keeps MAX_LOG_TAG_LENGTH - 1 characters, so a 30-character class name becomes a
			// 22-character tag.
			return str.substring(0, MAX_LOG_TAG_LENGTH - 1);
		}
		return str;
	}

	public static boolean isDebugEnabled()
	{
		// Priorities rise from DEBUG 3 through INFO 4 and WARN 5 to ERROR 6. Setting the level to
		// Log.WARN therefore silences LOGD and LOGI.
		return loggingLevel <= Log.DEBUG;
	}

	public static void LOGD(final String tag, String message)
	{
		if (isDebugEnabled())
		{
			Log.d(tag, message);
		}
	}

	public static void LOGD(final String tag, String message, Object arg0)
	{
		if (isDebugEnabled())
		{
			// With arguments, message is a String.format pattern, so a literal percent sign must
			// be written "%%". The no-argument overloads log message unchanged.
			Log.d(tag, format(message, arg0));
		}
	}

	public static void LOGD(final String tag, String message, Object arg0, Object arg1)
	{
		if (isDebugEnabled())
		{
			Log.d(tag, format(message, arg0, arg1));
		}
	}

	public static void LOGD(final String tag, String message, Object arg0, Object arg1, Object arg2)
	{
		if (isDebugEnabled())
		{
			Log.d(tag, format(message, arg0, arg1, arg2));
		}
	}

	public static void LOGD(final String tag, String message, Object arg0, Object arg1, Object arg2, Object arg3)
	{
		if (isDebugEnabled())
		{
			Log.d(tag, format(message, arg0, arg1, arg2, arg3));
		}
	}

	public static void LOGD(final String tag, String message, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7)
	{
		if (isDebugEnabled())
		{
			Log.d(tag, format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7));
		}
	}

	public static boolean isInfoEnabled()
	{
		return loggingLevel <= Log.INFO;
	}

	public static void LOGI(final String tag, String message)
	{
		if (isInfoEnabled())
		{
			Log.i(tag, message);
		}
	}

	public static void LOGI(final String tag, String message, Object arg0)
	{
		if (isInfoEnabled())
		{
			Log.i(tag, format(message, arg0));
		}
	}

	public static void LOGI(final String tag, String message, Object arg0, Object arg1)
	{
		if (isInfoEnabled())
		{
			Log.i(tag, format(message, arg0, arg1));
		}
	}

	public static void LOGI(final String tag, String message, Object arg0, Object arg1, Object arg2)
	{
		if (isInfoEnabled())
		{
			Log.i(tag, format(message, arg0, arg1, arg2));
		}
	}

	public static void LOGI(final String tag, String message, Object arg0, Object arg1, Object arg2, Object arg3)
	{
		if (isInfoEnabled())
		{
			Log.i(tag, format(message, arg0, arg1, arg2, arg3));
		}
	}

	public static void LOGI(final String tag, String message, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4)
	{
		if (isInfoEnabled())
		{
			Log.i(tag, format(message, arg0, arg1, arg2, arg3, arg4));
		}
	}

	public static boolean isWarnEnabled()
	{
		return loggingLevel <= Log.WARN;
	}

	public static void LOGW(final String tag, String message)
	{
		if (isWarnEnabled())
		{
			Log.w(tag, message);
		}
	}

	public static void LOGW(final String tag, String message, Object arg0)
	{
		if (isWarnEnabled())
		{
			Log.w(tag, format(message, arg0));
		}
	}

	public static void LOGW(final String tag, String message, Object arg0, Object arg1)
	{
		if (isWarnEnabled())
		{
			Log.w(tag, format(message, arg0, arg1));
		}
	}

	public static void LOGW(final String tag, String message, Object arg0, Object arg1, Object arg2)
	{
		if (isWarnEnabled())
		{
			Log.w(tag, format(message, arg0, arg1, arg2));
		}
	}

	public static void LOGW(final String tag, String message, Object arg0, Object arg1, Object arg2, Object arg3)
	{
		if (isWarnEnabled())
		{
			Log.w(tag, format(message, arg0, arg1, arg2, arg3));
		}
	}

	public static void LOGW(final String tag, String message, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4)
	{
		if (isWarnEnabled())
		{
			Log.w(tag, format(message, arg0, arg1, arg2, arg3, arg4));
		}
	}

	public static boolean isErrorEnabled()
	{
		return loggingLevel <= Log.ERROR;
	}

	public static void LOGE(final String tag, String message)
	{
		if (isErrorEnabled())
		{
			Log.e(tag, message);
		}
	}

	public static void LOGE(final String tag, String message, Object arg0)
	{
		if (isErrorEnabled())
		{
			Log.e(tag, format(message, arg0));
		}
	}

	public static void LOGE(final String tag, String message, Object arg0, Object arg1)
	{
		if (isErrorEnabled())
		{
			Log.e(tag, format(message, arg0, arg1));
		}
	}

	public static void LOGE(final String tag, String message, Object arg0, Object arg1, Object arg2)
	{
		if (isErrorEnabled())
		{
			Log.e(tag, format(message, arg0, arg1, arg2));
		}
	}

	public static void LOGE(final String tag, String message, Object arg0, Object arg1, Object arg2, Object arg3)
	{
		if (isErrorEnabled())
		{
			Log.e(tag, format(message, arg0, arg1, arg2, arg3));
		}
	}

	public static void LOGE(final String tag, String message, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4)
	{
		if (isErrorEnabled())
		{
			Log.e(tag, format(message, arg0, arg1, arg2, arg3, arg4));
		}
	}

	/**
	 * Throwable is more specific than Object, so a call whose third argument is an exception binds
	 * to these overloads. The exception is then logged with its stack trace instead of used as a
	 * format argument.
	 */
	public static void LOGE(final String tag, String message, Throwable cause)
	{
		if (isErrorEnabled())
		{
			Log.e(tag, message, cause);
		}
	}

	public static void LOGE(final String tag, String message, Throwable cause, Object arg0)
	{
		if (isErrorEnabled())
		{
			Log.e(tag, format(message, arg0), cause);
		}
	}

	public static void LOGE(final String tag, String message, Throwable cause, Object arg0, Object arg1)
	{
		if (isErrorEnabled())
		{
			Log.e(tag, format(message, arg0, arg1), cause);
		}
	}

	public static void LOGE(final String tag, String message, Throwable cause, Object arg0, Object arg1, Object arg2)
	{
		if (isErrorEnabled())
		{
			Log.e(tag, format(message, arg0, arg1, arg2), cause);
		}
	}

	public static void LOGE(final String tag, String message, Throwable cause, Object arg0, Object arg1, Object arg2, Object arg3)
	{
		if (isErrorEnabled())
		{
			Log.e(tag, format(message, arg0, arg1, arg2, arg3), cause);
		}
	}

	public static void LOGE(final String tag, String message, Throwable cause, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4)
	{
		if (isErrorEnabled())
		{
			Log.e(tag, format(message, arg0, arg1, arg2, arg3, arg4), cause);
		}
	}

	private static String format(String message, Object... args)
	{
		//We have to process the arrays before String.format because of array parameters in varargs.
		for (int i = 0; i < args.length; i++)
		{
			// An Object array becomes, for example, "[a, b]" through Arrays.toString. Arrays
			// nested inside it are printed by their own toString.
			if (args[i] != null && args[i].getClass().isArray())
			{
				if (args[i] instanceof Object[])
				{
					args[i] = Arrays.toString((Object[]) args[i]);
				}
				else
				{
					// A primitive array cannot be cast to Object[], so it is wrapped in a
					// one-element array. For example, int[]{1, 2} becomes "[[1, 2]]" from
					// deepToString, and dropping the outer brackets leaves "[1, 2]".
					String wrapped = Arrays.deepToString(new Object[] { args[i] });
					args[i] = wrapped.substring(1, wrapped.length() - 1);
				}
			}
		}
		// Each overload passes a new varargs array, so replacing elements above never touches
		// caller data.
		return String.format(message, args);
	}

	private LogUtils()
	{
	}
}
