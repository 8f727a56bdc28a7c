package uk.co.samuelwall.materialtaptargetprompt;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.ui.listener.TapTargetSequenceListener;
import mobi.prironix.common.utils.DataUtils;

/**
 * Present a sequence of {@link MaterialTapTargetPrompt}s one after another.
 */

public class PrironixTapTargetSequence {

    private final List<MaterialTapTargetPrompt> mPrompts = new ArrayList<>();

    /**
     * Position of the prompt currently shown. show() resets it and only the sequence listener
     * advances it.
     */
    private int index;
    @NonNull
    private TapTargetSequenceListener listener = TapTargetSequenceListener.EMPTY_LISTENER;

    private final DismissListener dismissListener;


    public PrironixTapTargetSequence(@NonNull DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public PrironixTapTargetSequence listener(@Nullable TapTargetSequenceListener listener) {
        if (listener != null) {
            this.listener = listener;
        }

        return this;
    }

    public PrironixTapTargetSequence addIfTrue(boolean condition, Builder promptBuilder) {
        if (condition) {
            return addPrompt(promptBuilder.create());
        } else {
            return this;
        }
    }

    public PrironixTapTargetSequence addIfVisible(View view, Builder promptBuilder) {
        if (view.getVisibility() == View.VISIBLE) {
            return addPrompt(promptBuilder.create());
        } else {
            return this;
        }
    }

    /**
     * Add a prompt if the view is not null.
     *
     * @param view          The view to check is not null.
     * @param promptBuilder {@link Builder} to create the prompt.
     * @return This sequence instance for further customization and building.
     */
    public PrironixTapTargetSequence addIfNotNull(View view, Builder promptBuilder) {
        if (view != null) {
            return addPrompt(promptBuilder.create());
        } else {
            return this;
        }
    }

    public PrironixTapTargetSequence addPrompt(MaterialTapTargetPrompt prompt) {
        // The sequence listener is attached by show(), which attaches it to every prompt.
        mPrompts.add(prompt);

        return this;
    }

    private void attachSequenceListener(MaterialTapTargetPrompt prompt) {
        // This listener reads index rather than changedPrompt, so prompts must finish in the order they
        // were added.
        prompt.mView.mPromptOptions.setSequenceListener((changedPrompt, state) -> {
            // Advance only on the prompt states that end the current prompt
            if (state == MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED) {
                MaterialTapTargetPrompt currentPrompt = mPrompts.get(index);

                listener.onAfterShownPrompt(currentPrompt,
                        DataUtils.require(currentPrompt.mView.mPromptOptions.getTargetView()));

                if (mPrompts.size() > index + 1) {
                    // Pre-increment moves index to the next prompt before that prompt is shown.
                    final MaterialTapTargetPrompt next = mPrompts.get(++index);
                    listener.onBeforeShowPrompt(next,
                            DataUtils.require(next.mView.mPromptOptions.getTargetView()));
                    next.show();
                } else {
                    // After the last prompt, the dismiss listener runs before onSequenceFinish.
                    dismissListener.onDismiss();

                    listener.onSequenceFinish();
                }
            }
        });
    }

    public void dismiss() {
        // Calling this on an empty sequence throws IndexOutOfBoundsException.
        final MaterialTapTargetPrompt prompt = mPrompts.get(index);
        // Detached first so the state changes from prompt.dismiss() cannot run the advance logic.
        prompt.mView.mPromptOptions.setSequenceListener(null);

        View view = DataUtils.require(prompt.mView.mPromptOptions.getTargetView());
        listener.onAfterShownPrompt(prompt, view);

        prompt.dismiss();

        dismissListener.onDismiss();

        listener.onSequenceCanceled(prompt, view);
    }

    public void show() {
        if (mPrompts.isEmpty()) {
            throw new IllegalStateException("Sequence is empty");
        }

        // Resetting here lets show() restart the sequence from the first prompt.
        for (MaterialTapTargetPrompt p : mPrompts) {
            attachSequenceListener(p);
        }
        index = 0;
        final MaterialTapTargetPrompt prompt = mPrompts.get(index);
        listener.onBeforeShowPrompt(prompt, DataUtils.require(prompt.mView.mPromptOptions.getTargetView()));
        prompt.show();
    }

    public interface DismissListener {

        void onDismiss();

    }

    public interface Builder {

        /**
         * @return {@link MaterialTapTargetPrompt} Instance
         */

        MaterialTapTargetPrompt create();

    }

}
