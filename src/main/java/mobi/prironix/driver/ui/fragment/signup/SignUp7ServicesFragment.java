/*
 * Seventh sign-up step: binds the shared services form to the sign-up request, reading saved
 * services through the Services wrapper and storing the user's choice when they proceed.
 */
package mobi.prironix.driver.ui.fragment.signup;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.model.order.ServiceItem;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.request.signup.Services;
import mobi.prironix.driver.ui.fragment.input.AbstractServicesFragment;

public class SignUp7ServicesFragment extends AbstractServicesFragment implements SignUpFragment {

  public static SignUp7ServicesFragment newInstance() {
    return new SignUp7ServicesFragment();
  }

  @Override
  public final void onSelected() {
    showCurrentView();
  }

  @Override
  protected void backToPreviousScreen() {
    getSignUpWizardActivity().previousStep();
  }

  @Override
  protected boolean hasServices() {
    return getCurrentSignUpRequest().hasServices();
  }

  @NonNull
  @Override
  protected List<ServiceItem> getServices() {
    // Unwraps the service list from the Services object held in the request.
    return getCurrentSignUpRequest().getServices().getServices();
  }

  @Override
  protected void saveChanges(@Nullable final ArrayList<ServiceItem> serviceItems) {
    // A null or empty selection removes the Services entry instead of storing an empty wrapper;
    // otherwise the list is wrapped in a new Services object.
    if (serviceItems == null || serviceItems.isEmpty()) {
      getCurrentSignUpRequest().setServices(null);
    } else {
      getCurrentSignUpRequest().setServices(new Services().setServices(serviceItems));
    }
    nextStep();
  }

  @Override
  protected int getButtonActionCaption() {
    return R.string.btn_next;
  }
}
