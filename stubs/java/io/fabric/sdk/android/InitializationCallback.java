package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's {@code io.fabric.sdk.android.InitializationCallback} (no registry serves
 * Fabric). How the app hears whether Fabric started.
 */
public interface InitializationCallback<T> {
    void success(T fabric);

    void failure(Exception exception);
}
