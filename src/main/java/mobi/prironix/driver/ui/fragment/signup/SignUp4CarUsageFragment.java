/*
 * Fourth sign-up step: binds the shared fuel and usage form to the sign-up request, reading the
 * Car, fuel and usage from it and writing fuel and usage back when the user proceeds.
 */
package mobi.prironix.driver.ui.fragment.signup;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.request.signup.Car;
import mobi.prironix.driver.model.rest.request.signup.CarFuel;
import mobi.prironix.driver.model.rest.request.signup.CarUsage;
import mobi.prironix.driver.ui.fragment.input.AbstractCarUsageFragment;

public class SignUp4CarUsageFragment extends AbstractCarUsageFragment implements SignUpFragment {

  public static SignUp4CarUsageFragment newInstance() {
    return new SignUp4CarUsageFragment();
  }

  @Override
  public final void onSelected() {
    showCurrentView();
  }

  @Override
  protected void backToPreviousScreen() {
    getSignUpWizardActivity().previousStep();
  }

  @NonNull
  @Override
  protected Car getCurrentCar() {
    return getCurrentSignUpRequest().getCar();
  }

  @Nullable
  @Override
  protected CarFuel getCarFuel() {
    return getCurrentSignUpRequest().getCarFuel();
  }

  @Nullable
  @Override
  protected CarUsage getCarUsage() {
    return getCurrentSignUpRequest().getCarUsage();
  }

  @Override
  protected void saveChanges(@NonNull final CarFuel carFuel, @Nullable final CarUsage carUsage) {
    getCurrentSignUpRequest().setCarFuel(carFuel);
    getCurrentSignUpRequest().setCarUsage(carUsage);
    nextStep();
  }

  @Override
  protected final int getButtonActionCaption() {
    return R.string.btn_next;
  }
}
