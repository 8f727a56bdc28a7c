package com.stepstone.stepper.viewmodel;

import android.content.Context;
import android.support.annotation.StringRes;

/**
 * Stand-in for the material-stepper library's {@code com.stepstone.stepper.viewmodel.StepViewModel}
 * (no registry serves that library). Describes how a step is titled; this stand-in shows no step
 * titles of its own (the wizard titles its toolbar itself), so the title is only kept.
 */
public class StepViewModel {

    private final CharSequence title;

    private StepViewModel(CharSequence title) {
        this.title = title;
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(@StringRes int titleId) {
            this.title = context.getString(titleId);
            return this;
        }

        public StepViewModel create() {
            return new StepViewModel(title);
        }
    }
}
