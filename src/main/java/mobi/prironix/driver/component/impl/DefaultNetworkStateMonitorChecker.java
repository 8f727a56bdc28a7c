/*
 * Reports connectivity changes by posting a NetworkStateChangedEvent on the default EventBus.
 * startMonitoring picks one mechanism by platform version: a NetworkCallback for networks with the
 * internet capability, or a broadcast receiver on the connectivity change action. It stores
 * whichever it registered in a field. stopMonitoring repeats the same version check, so it
 * unregisters that same stored object. Calls are expected in start-then-stop order.
 */
package mobi.prironix.driver.component.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.driver.component.NetworkStateMonitorChecker;

import org.greenrobot.eventbus.EventBus;

public class DefaultNetworkStateMonitorChecker implements NetworkStateMonitorChecker {
    private static final String TAG = LogUtils.makeLogTag(DefaultNetworkStateMonitorChecker.class);
    /**
     * Broadcast action for connectivity changes, used only by the receiver branch of
     * startMonitoring.
     */
    private static final String CONNECTIVITY_CHANGE_INTENT_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    private final Context context;
    private final EventBus eventBus = EventBus.getDefault();
    /**
     * Registered callback, held as Object and cast back to ConnectivityManager.NetworkCallback in
     * stopMonitoring; only the newer-platform branch of startMonitoring sets it.
     */
    private Object networkStateCallback;
    /**
     * Receiver registered by the older-platform branch; when it is null, stopMonitoring logs an
     * error instead of unregistering.
     */
    private NetworkStateMonitorReceiver receiver;

    public DefaultNetworkStateMonitorChecker(Context context) {
        this.context = context;
    }

    @Override
    public void startMonitoring() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service aborts start with an exception, whereas stopMonitoring
        // only logs the same case.
        if (connectivityManager == null) {
            throw new IllegalArgumentException("connectivity is not available");
        }
        if (AndroidUtils.isAndroid_5_0_OrHigher()) {
            // Each callback method posts on the instance's eventBus: true when a matching network
            // becomes available, false when one is lost or none can be found.
            class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

                @Override
                public void onAvailable(Network network) {
                    eventBus.post(new NetworkStateChangedEvent(true));
                }

                @Override
                public void onLost(Network network) {
                    eventBus.post(new NetworkStateChangedEvent(false));
                }

                @Override
                public void onUnavailable() {
                    eventBus.post(new NetworkStateChangedEvent(false));
                }
            }
            NetworkStateCallback networkStateCallback = new NetworkStateCallback();
            // Only networks with the internet capability trigger these callbacks.
            NetworkRequest request = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
            connectivityManager.registerNetworkCallback(request, networkStateCallback);
            // Kept so stopMonitoring can unregister this exact instance.
            this.networkStateCallback = networkStateCallback;
            LogUtils.LOGI(TAG, "NetworkStateMonitorChecker started using NetworkStateCallback");
        } else {
            receiver = new NetworkStateMonitorReceiver();
            context.registerReceiver(receiver, new IntentFilter(CONNECTIVITY_CHANGE_INTENT_ACTION));
            LogUtils.LOGI(TAG, "NetworkStateMonitorChecker started using NetworkStateMonitorReceiver");
        }
    }

    @Override
    public void stopMonitoring() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Repeats the start-time version check so the mechanism removed is the one that was
            // registered.
            if (AndroidUtils.isAndroid_5_0_OrHigher()) {
                if (networkStateCallback != null) {
                    connectivityManager.unregisterNetworkCallback((ConnectivityManager.NetworkCallback) this.networkStateCallback);
                } else {
                    LogUtils.LOGE(TAG, "NetworkStateCallback is not set");
                }
            } else {
                if (receiver != null) {
                    context.unregisterReceiver(receiver);
                } else {
                    LogUtils.LOGE(TAG, "NetworkStateMonitorReceiver is not set");
                }
            }
        } else {
            LogUtils.LOGE(TAG, "%s is not available. Stop monitoring ignored", Context.CONNECTIVITY_SERVICE);
        }
    }

    /**
     * Static, so it has no outer instance and posts through EventBus.getDefault(), the same bus
     * the eventBus field holds.
     */
    private static class NetworkStateMonitorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean networkAvailable = false;
            if (manager != null) {
                NetworkInfo netInfo = manager.getActiveNetworkInfo();
                // True only when there is an active network that is both available and connected;
                // a missing connectivity service or no active network gives false.
                networkAvailable = netInfo != null && netInfo.isAvailable() && netInfo.isConnected();
            }
            NetworkStateChangedEvent event = new NetworkStateChangedEvent(networkAvailable);
            EventBus.getDefault().post(event);
        }
    }

}
