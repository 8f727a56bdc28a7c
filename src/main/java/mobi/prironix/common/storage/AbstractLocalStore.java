/*
 * Base for stores that each keep their values in a private SharedPreferences file named by the
 * subclass.
 */
package mobi.prironix.common.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import mobi.prironix.common.utils.LogUtils;

public abstract class AbstractLocalStore {
    protected final SharedPreferences prefs;

    protected final String TAG = LogUtils.makeLogTag(getClass());

    protected AbstractLocalStore(Context context) {
        // getStoreName runs here, before the subclass constructor body, so it must only return
        // static data.
        this.prefs = context.getSharedPreferences(getStoreName(), Context.MODE_PRIVATE);
    }

    protected abstract @NonNull
    String getStoreName();

    public void clearAll() {
        prefs.edit().clear().apply();
    }
}
