package com.instacart.library.truetime;

import java.io.IOException;
import java.util.Date;

/**
 * Stand-in for the TrueTime library's {@code com.instacart.library.truetime.TrueTime} (no registry
 * serves it). Network time cannot be had here, so once initialised "now" is the device clock, with
 * no offset.
 */
public class TrueTime {

    private static volatile boolean initialized;

    public static TrueTime build() {
        return new TrueTime();
    }

    /**
     * Declares IOException because the caller catches the failure of a network time sync; this
     * stand-in has no network step, so it never fails.
     */
    public void initialize() throws IOException {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Every caller checks isInitialized first.
     */
    public static Date now() {
        if (!initialized) {
            throw new IllegalStateException("TrueTime is not initialized");
        }
        return new Date();
    }
}
