/*
 * Stands in for the push gateway (Pushy's cloud): one push message the stand-in backend sends to a
 * device token, and the broadcast that the Pushy SDK would make of it on the device.
 */
package mobi.prironix.stub.server;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import mobi.prironix.driver.receiver.PushNotificationReceiver;

/**
 * A push as the backend hands it to the gateway: the device token it is for and its data keys.
 * Every value is a string, since the receiver reads ids with getStringExtra.
 */
public final class Push {

    /**
     * The action Pushy's SDK broadcasts a received push with; the app's receiver listens for it.
     */
    public static final String ACTION = "pushy.me";

    /** Gets every push the stand-in sends; StartApp and tests deliver them to the app. */
    public interface Listener {
        void onPush(Push push);
    }

    private final String pushToken;
    private final Map<String, String> data;

    Push(String pushToken, Map<String, String> data) {
        this.pushToken = pushToken;
        this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data));
    }

    public String getPushToken() {
        return pushToken;
    }

    /** The push's "type" key, a PushType name. */
    public String getType() {
        return data.get("type");
    }

    public Map<String, String> getData() {
        return data;
    }

    /**
     * The Intent Pushy's SDK delivers this push as: action pushy.me, each top-level data key an
     * extra, aimed at the app's PushNotificationReceiver. Send it with context.sendBroadcast.
     */
    public Intent toIntent(Context context) {
        Intent intent = new Intent(ACTION);
        intent.setClass(context, PushNotificationReceiver.class);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        return intent;
    }

    @Override
    public String toString() {
        return "Push{" + pushToken + " " + data + "}";
    }
}
