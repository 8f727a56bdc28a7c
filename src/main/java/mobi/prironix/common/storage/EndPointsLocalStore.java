/*
 * Maps endpoint keys to URLs in its own preferences file, storing each key exactly as given.
 */
package mobi.prironix.common.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

public class EndPointsLocalStore extends AbstractLocalStore {
    protected static final String STORE_NAME = "end_points_store";

    public EndPointsLocalStore(Context context) {
        super(context);
    }

    @Override
    protected @NonNull
    String getStoreName() {
        return STORE_NAME;
    }

    /**
     * Returns null when the key was never stored.
     */
    public @Nullable String getEndPointUrl(@NonNull String endPointKey) {
        return prefs.getString(endPointKey, null);
    }

    public void setEndPoints(@NonNull Map<String, String> endPoints, boolean clear) {
        SharedPreferences.Editor editor = prefs.edit();
        // With clear, the map replaces the whole store, since clear is applied before the puts.
        // Without it, entries are merged and only matching keys are overwritten. A null URL
        // removes its key.
        if (clear) editor.clear();
        for (Map.Entry<String, String> entry : endPoints.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }
}
