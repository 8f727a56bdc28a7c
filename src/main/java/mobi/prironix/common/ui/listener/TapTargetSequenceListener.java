package mobi.prironix.common.ui.listener;

import android.support.annotation.NonNull;
import android.view.View;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Every callback defaults to a no-op, so implementers override only the prompt or sequence events
 * they need.
 */
public interface TapTargetSequenceListener {
    /**
     * Shared no-op instance for callers that need no callbacks.
     */
    TapTargetSequenceListener EMPTY_LISTENER = new TapTargetSequenceListener() {

    };

    /**
     * Called before the tap target prompt is shown.
     *
     * @param prompt Tap target prompt.
     * @param view The target associated with the tap target prompt.
     */
    default void onBeforeShowPrompt(@NonNull MaterialTapTargetPrompt prompt, @NonNull View view){

    }

    /**
     * Called after the tap target prompt is shown.
     *
     * @param prompt Tap target prompt.
     * @param view The target associated with the tap target prompt.
     */
    default void onAfterShownPrompt(@NonNull MaterialTapTargetPrompt prompt, @NonNull View view){

    }

    /**
     * Called when the sequence is finished.
     */
    default void onSequenceFinish(){

    }

    /**
     * Called when the sequence is canceled.
     */
    default void onSequenceCanceled(@NonNull MaterialTapTargetPrompt prompt, @NonNull View view){

    }
}
