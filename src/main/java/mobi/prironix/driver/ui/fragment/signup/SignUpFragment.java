/*
 * Default behaviour shared by the sign-up wizard steps: access to the host wizard activity and its
 * request, stepper callbacks that accept every step, and forward navigation.
 */
package mobi.prironix.driver.ui.fragment.signup;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import mobi.prironix.driver.model.rest.request.SignUpRequest;
import mobi.prironix.driver.ui.activity.SignUpWizardActivity;

public interface SignUpFragment extends Step {
	default SignUpWizardActivity getSignUpWizardActivity() {
		// The cast assumes the step is hosted by SignUpWizardActivity; any other host throws
		// ClassCastException.
		return (SignUpWizardActivity) getActivity();
	}

	@Override
	@Nullable
	default VerificationError verifyStep() {
		// Returning null tells the stepper that the step is valid.
		return null;
	}

	default void nextStep() {
		// The step's onUnSelected hook runs before the wizard moves on.
		onUnSelected();
		getSignUpWizardActivity().nextStep();
	}

	default SignUpRequest getCurrentSignUpRequest() {
		return getSignUpWizardActivity().getCurrentSignUpRequest();
	}

	Activity getActivity();

	default void onUnSelected() {
		// Nothing by default
	}

	@Override
	default void onError(@NonNull VerificationError error) {
	}

}
