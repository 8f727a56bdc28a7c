/*
 * Fifth sign-up step: binds the shared radius selector form to the sign-up request, which supplies
 * the Car and any saved RadiusSelector and receives the new selector when the user proceeds.
 */
package mobi.prironix.driver.ui.fragment.signup;

import android.support.annotation.NonNull;

import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.common.RadiusSelector;
import mobi.prironix.driver.model.rest.request.signup.Car;
import mobi.prironix.driver.ui.fragment.input.AbstractRadiusSelectorFragment;

public class SignUp5RadiusSelectorFragment extends AbstractRadiusSelectorFragment implements SignUpFragment {

  public static SignUp5RadiusSelectorFragment newInstance() {
    return new SignUp5RadiusSelectorFragment();
  }

  @Override
  public void onSelected() {
    showCurrentView();
  }

  @Override
  protected Car getCurrentCar() {
    return getCurrentSignUpRequest().getCar();
  }

  @Override
  protected boolean hasRadiusSelector() {
    // Lets the base form know whether getCurrentRadiusSelector has a saved value to show.
    return getCurrentSignUpRequest().hasRadiusSelector();
  }

  @Override
  protected RadiusSelector getCurrentRadiusSelector() {
    return getCurrentSignUpRequest().getSelector();
  }

  @Override
  protected void saveChanges(@NonNull final RadiusSelector selector) {
    // Stores the selector before advancing, so returning to this step finds it in the request.
    getCurrentSignUpRequest().setSelector(selector);
    nextStep();
  }

  @Override
  protected int getButtonActionCaption() {
    return R.string.btn_next;
  }
}
