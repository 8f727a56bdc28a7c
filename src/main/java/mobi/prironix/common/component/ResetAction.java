/*
 * Two context-taking operations, one clearing all state and one opening the start screen.
 */
package mobi.prironix.common.component;

import android.content.Context;
import android.support.annotation.NonNull;

public interface ResetAction {

    void clearAll(@NonNull final Context context);

    void gotoStartActivity(@NonNull final Context context);

}
