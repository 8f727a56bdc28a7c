package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's {@code io.fabric.sdk.android.Kit} (no registry serves Fabric). What
 * {@link Fabric.Builder#kits} takes; Crashlytics is the only one.
 */
public abstract class Kit {
}
