/*
 * Second sign-up step: reuses the shared car form, binds it to the Car held in the sign-up
 * request, and saves the edited Car before advancing the wizard.
 */
package mobi.prironix.driver.ui.fragment.signup;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Spinner;

import mobi.prironix.common.model.logic.CarClass;
import mobi.prironix.common.ui.listener.OnItemSelectedListener;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.request.signup.Car;
import mobi.prironix.driver.ui.fragment.input.AbstractCarDataFragment;

public class SignUp2CarDataFragment extends AbstractCarDataFragment implements SignUpFragment {

  public static SignUp2CarDataFragment newInstance() {
    return new SignUp2CarDataFragment();
  }

  @Override
  public final void onSelected() {
    showCurrentView();
  }

  @Override
  protected final void backToPreviousScreen() {
    getSignUpWizardActivity().previousStep();
  }

  @Nullable
  @Override
  protected OnItemSelectedListener getCarClassOnItemSelectedListener(final Spinner spCarClass) {
    // Clears the chosen rate when the selected class differs from the saved car's class, since
    // rates are picked per class in a later step; nothing happens without a saved car and rate, or
    // when the selected item is not a CarClass, such as a null selection.
    return (adapterView, view, i, l) -> {
      if (getCurrentSignUpRequest().hasCar()
          && getCurrentSignUpRequest().hasRate()
          && spCarClass.getSelectedItem() instanceof CarClass) {

        final CarClass uiCarClass = (CarClass) spCarClass.getSelectedItem();
        final CarClass carClass = getCurrentSignUpRequest().getCar().getCarClass();
        if (carClass != uiCarClass) {
          getCurrentSignUpRequest().setRate(null);
        }
      }
    };
  }

  @Override
  protected boolean hasCar() {
    return getCurrentSignUpRequest().hasCar();
  }

  @NonNull
  @Override
  protected Car getCurrentCar() {
    return getCurrentSignUpRequest().getCar();
  }

  @Override
  protected void saveChanges(final Car car) {
    // Replaces the Car in the request before moving on.
    getCurrentSignUpRequest().setCar(car);
    nextStep();
  }

  @Override
  protected final int getButtonActionCaption() {
    return R.string.btn_next;
  }
}
