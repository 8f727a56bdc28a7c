/*
 * Groups static Android helpers: version and emulator checks, build-type and locale lookups,
 * package and component queries, resource-to-URI conversion, drawable rasterising, result intents
 * and raw-resource reading. The methods read the given Context or Resources and keep no state. The
 * version checks compare Build.VERSION.SDK_INT with a fixed API level. They are reused inside the
 * class to choose the locale API and whether to wrap drawables.
 */
package mobi.prironix.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.RawRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;

import com.google.android.gms.common.util.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public final class AndroidUtils {

    public static boolean isAndroid_4_4_OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAndroid_5_0_OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAndroid_6_0_OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAndroid_7_0_OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isAndroid_8_0_OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isEmulator() {
        // Android SDK emulator
	    // Genymotion sdk
        return Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
				|| Build.MANUFACTURER.contains("Genymotion");
    }

    public static boolean isProductionVersion(Context context) {
        // Only a clear debuggable bit in the application flags counts as production.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    /* returns a language-only locale taken from the current resources configuration */
    @SuppressWarnings("deprecation")
    public static Locale getLocale(Context context)
    {
        // API 24 and later keep a locale list, of which only the first, preferred entry is used;
        // older releases expose a single locale field.
        Locale currentLocale = isAndroid_7_0_OrHigher() ? context.getResources().getConfiguration().getLocales().get(0) : context.getResources().getConfiguration().locale;
        // Country and variant are dropped, so en_US becomes en.
        return new Locale(currentLocale.getLanguage());
    }

    public static PackageInfo getAppPackageInfo(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package is rethrown unchecked, so callers need no
            // try block.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static boolean resolveComponent(@NonNull PackageManager packageManager, @NonNull ComponentName componentName) {
        try {
            packageManager.getActivityInfo(componentName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isServiceRunning(@NonNull Context context, @NonNull Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Matches by fully qualified class name and stops at the first hit.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } else {
            return false;
        }

        return false;
    }

    public static Activity getActivity(Context context) {
        // Walks down the chain of base contexts until an Activity turns up; a non-wrapper context
        // at the bottom ends the loop and leads to the exception.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        throw new IllegalArgumentException("Can't get activity for context: " + context);
    }

    public static String getResourceUri(Context context, int resId) {
        return getLocalUrl(context, resId, null);
    }

    public static String getLocalUrl(Context context, int resId, String ext) {
        String fileType = context.getResources().getResourceTypeName(resId);
        TypedValue value = new TypedValue();
        context.getResources().getValue(resId, value, true);

        File file = new File(value.string.toString());
        if (ext != null) {
            return "file:///android_res/" + fileType + "/" + file.getName() + ext;
        } else {
            return "file:///android_res/" + fileType + "/" + file.getName();
        }
    }

    public static Uri getResourceContentUri(Context context, int resId) {
        return Uri.parse("android.resource://" + context.getResources().getResourcePackageName(resId) + '/'
                + context.getResources().getResourceTypeName(resId) + '/'
                + context.getResources().getResourceEntryName(resId));
    }

    public static Bitmap getBitmapFromVectorDrawable(Context context, @DrawableRes int drawableId, double scale) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (AndroidUtils.isAndroid_5_0_OrHigher()) {
            // Mutating the wrapped drawable keeps the setBounds and draw calls below from changing
            // the shared constant state of other copies.
            drawable = DrawableCompat.wrap(drawable).mutate();
        }
        // The size is the intrinsic size times scale, truncated to int: a 24 by 24 drawable at
        // scale 2.5 gives 60 by 60.
        Bitmap bitmap = Bitmap.createBitmap((int) (scale * drawable.getIntrinsicWidth()), (int) (scale * drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Intent buildResultIntent(Object result) {
        Intent intent = new Intent();
        // Stores the result under the key RESULT; null and values of any other type leave the
        // intent with no extra.
        if (result instanceof Parcelable) {
            intent.putExtra("RESULT", (Parcelable) result);
        } else if (result instanceof String) {
            intent.putExtra("RESULT", (String) result);
        } else if (result instanceof Boolean) {
            intent.putExtra("RESULT", (Boolean) result);
        }
        return intent;
    }

    public static String getTextRawResource(@NonNull Resources resources, @RawRes int id) {
        try (InputStream inputStream = resources.openRawResource(id)) {
            // Reads the whole stream into memory before decoding it as UTF-8; try-with-resources
            // closes the stream even when reading fails.
            byte[] buffer = IOUtils.toByteArray(inputStream);

            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException("Can't read raw resource: " + id, e);
        }
    }

    private AndroidUtils() {
        // hide constructor
    }
}
