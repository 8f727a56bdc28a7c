/*
 * Third sign-up step: shows the shared car photo form for the Car stored in the sign-up request;
 * its saveChanges sets nothing in the request and only advances the wizard.
 */
package mobi.prironix.driver.ui.fragment.signup;

import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.request.signup.Car;
import mobi.prironix.driver.ui.fragment.input.AbstractCarPhotoFragment;

public class SignUp3CarPhotoFragment extends AbstractCarPhotoFragment implements SignUpFragment {

  public static SignUp3CarPhotoFragment newInstance() {
    return new SignUp3CarPhotoFragment();
  }

  @Override
  public final void onSelected() {
    showCurrentView();
  }

  @Override
  protected Car getCurrentCar() {
    return getCurrentSignUpRequest().getCar();
  }

  @Override
  protected void saveChanges() {
    nextStep();
  }

  @Override
  protected void backToPreviousScreen() {
    getSignUpWizardActivity().previousStep();
  }

  @Override
  protected final int getButtonActionCaption() {
    return R.string.btn_next;
  }
}
