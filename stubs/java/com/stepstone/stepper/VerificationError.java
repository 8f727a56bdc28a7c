package com.stepstone.stepper;

/**
 * Stand-in for the material-stepper library's {@code com.stepstone.stepper.VerificationError} (no
 * registry serves that library). Why a step refused to let the stepper move on.
 */
public class VerificationError {

    private final String errorMessage;

    public VerificationError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
