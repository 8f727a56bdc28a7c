/*
 * Base event holding an optional Bundle of arguments; getArgs returns Bundle.EMPTY when none was
 * set, so callers never receive null.
 */
package mobi.prironix.common.event;

import android.os.Bundle;
import android.support.annotation.NonNull;

public abstract class AbstractEvent {

    private Bundle args;

    @NonNull
    public Bundle getArgs() {
        Bundle bundle = args;
        return bundle == null ? Bundle.EMPTY : bundle;
    }

    public void setArgs(Bundle args) {
        this.args = args;
    }

}
