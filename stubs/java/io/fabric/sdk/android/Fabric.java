package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;

import mobi.prironix.common.utils.LogUtils;

/**
 * Stand-in for Fabric's {@code io.fabric.sdk.android.Fabric} (no registry serves Fabric). Crash
 * reporting cannot be had here: starting only logs the kits. The initialization callback is taken but
 * never called: on success the app wraps the default uncaught-exception handler in one that passes
 * crashes on only to a Crashlytics handler, and with no such handler installed crashes would be lost.
 */
public class Fabric {

    private static final String TAG = LogUtils.makeLogTag(Fabric.class);

    private final Kit[] kits;
    private final boolean debuggable;

    private Fabric(Kit[] kits, boolean debuggable) {
        this.kits = kits;
        this.debuggable = debuggable;
    }

    public static Fabric with(Fabric fabric) {
        LogUtils.LOGI(TAG, "Crash reporting is not available here; kits %s (debuggable %s) only log",
                Arrays.toString(fabric.kits), fabric.debuggable);
        return fabric;
    }

    public static class Builder {

        private Kit[] kits = new Kit[0];
        private boolean debuggable;

        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Builder initializationCallback(InitializationCallback<Fabric> callback) {
            return this;
        }

        public Fabric build() {
            return new Fabric(kits, debuggable);
        }
    }
}
