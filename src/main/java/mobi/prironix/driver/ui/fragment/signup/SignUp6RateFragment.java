/*
 * Sixth sign-up step: binds the shared rate form to the sign-up request and titles the screen with
 * the car class chosen in the car data step.
 */
package mobi.prironix.driver.ui.fragment.signup;

import android.support.annotation.NonNull;

import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.common.Rate;
import mobi.prironix.driver.model.rest.request.signup.Car;
import mobi.prironix.driver.ui.base.BaseToolbarActivity;
import mobi.prironix.driver.ui.fragment.input.AbstractRatesFragment;

public class SignUp6RateFragment extends AbstractRatesFragment implements SignUpFragment {

  public static SignUp6RateFragment newInstance() {
    return new SignUp6RateFragment();
  }

  /**
   * Requires a Car with a class in the request and a BaseToolbarActivity host, since it reads the
   * class caption for the title and casts the activity.
   */
  @Override
  public final void onSelected() {
    ((BaseToolbarActivity) getActivity()).getToolbar().setToolbarTitle(
        getString(R.string.activity_title_6_rates,
            getString(getCurrentSignUpRequest().getCar().getCarClass().getCaption()))
    );
    showCurrentView();
  }

  @Override
  protected void backToPreviousScreen() {
    getSignUpWizardActivity().previousStep();
  }

  @Override
  protected Car getCurrentCar() {
    return getCurrentSignUpRequest().getCar();
  }

  @Override
  protected boolean hasRate() {
    // Becomes false again after the car data step clears the rate because the car class changed.
    return getCurrentSignUpRequest().hasRate();
  }

  @Override
  protected Rate getCurrentRate() {
    return getCurrentSignUpRequest().getRate();
  }

  @Override
  protected void saveChanges(@NonNull final Rate rate) {
    getCurrentSignUpRequest().setRate(rate);
    nextStep();
  }

  @Override
  protected int getButtonActionCaption() {
    return R.string.btn_next;
  }
}
