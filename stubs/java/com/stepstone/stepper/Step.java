package com.stepstone.stepper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Stand-in for the material-stepper library's {@code com.stepstone.stepper.Step} (no registry serves
 * that library). One page of a {@link StepperLayout}; the sign-up wizard's fragments implement it.
 */
public interface Step {

    /**
     * Asked before the stepper moves on from this step; null lets it move on.
     */
    @Nullable
    VerificationError verifyStep();

    /**
     * Called each time the step becomes the shown one, after its view exists.
     */
    void onSelected();

    /**
     * Called with the error {@link #verifyStep()} returned, before the listener hears of it.
     */
    void onError(@NonNull VerificationError error);
}
