/*
 * Reports which location sources exist and are on; the library's class also offers a static
 * fromIntent that reads these states from a resolution's result intent, which this stub lacks.
 */
package com.google.android.gms.location;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

/**
 * Stand-in for play-services-location's {@code com.google.android.gms.location.LocationSettingsStates}
 * (see {@link SettingsClient}). Which location sources the device has ("present") and which are on
 * ("usable"), read from {@link LocationManager} and, for Bluetooth LE, the package manager and the
 * Bluetooth adapter.
 */
public final class LocationSettingsStates {

    private final boolean gpsPresent;
    private final boolean gpsUsable;
    private final boolean networkLocationPresent;
    private final boolean networkLocationUsable;
    private final boolean blePresent;
    private final boolean bleUsable;

    LocationSettingsStates(Context context, LocationManager locationManager) {
        gpsPresent = locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
        gpsUsable = gpsPresent && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkLocationPresent = locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER);
        networkLocationUsable = networkLocationPresent && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        blePresent = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        bleUsable = blePresent && adapter != null && adapter.isEnabled();
    }

    public boolean isGpsPresent() {
        return gpsPresent;
    }

    public boolean isGpsUsable() {
        return gpsUsable;
    }

    public boolean isNetworkLocationPresent() {
        return networkLocationPresent;
    }

    public boolean isNetworkLocationUsable() {
        return networkLocationUsable;
    }

    public boolean isBlePresent() {
        return blePresent;
    }

    public boolean isBleUsable() {
        return bleUsable;
    }

    public boolean isLocationPresent() {
        return gpsPresent || networkLocationPresent;
    }

    public boolean isLocationUsable() {
        return gpsUsable || networkLocationUsable;
    }
}
