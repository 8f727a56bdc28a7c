/*
 * One-method contract for vibrating for a length given in any TimeUnit.
 */
package mobi.prironix.common.component;

import android.support.annotation.NonNull;

import java.util.concurrent.TimeUnit;

public interface Vibrator {

    void vibrate(int duration, @NonNull final TimeUnit timeUnit);

}
