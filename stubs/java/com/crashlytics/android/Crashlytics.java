package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

import mobi.prironix.common.utils.LogUtils;

/**
 * Stand-in for Crashlytics' {@code com.crashlytics.android.Crashlytics} (no registry serves it).
 * Crash reporting cannot be had here, so what the app would report (keys, the user, non-fatal
 * exceptions) goes to the app's log; nothing here throws, with or without Fabric.with.
 */
public class Crashlytics extends Kit {

    private static final String TAG = LogUtils.makeLogTag(Crashlytics.class);

    public Crashlytics() {
    }

    public static void setString(String key, String value) {
        LogUtils.LOGD(TAG, "Key %s = %s", key, value);
    }

    public static void setBool(String key, boolean value) {
        LogUtils.LOGD(TAG, "Key %s = %s", key, value);
    }

    public static void setLong(String key, long value) {
        LogUtils.LOGD(TAG, "Key %s = %s", key, value);
    }

    public static void setUserIdentifier(String identifier) {
        LogUtils.LOGD(TAG, "User identifier = %s", identifier);
    }

    public static void setUserName(String name) {
        LogUtils.LOGD(TAG, "User name = %s", name);
    }

    public static void logException(Throwable throwable) {
        LogUtils.LOGE(TAG, "Non-fatal exception: %s", throwable, throwable);
    }
}
