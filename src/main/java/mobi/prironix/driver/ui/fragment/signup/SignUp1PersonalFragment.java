/*
 * First sign-up step: collects the driver's name, a Viber flag for the stored primary phone and
 * optional extra phones, and writes them into the shared sign-up request. The wizard calls
 * onSelected each time the step is shown; it refills the fields from the request and shows a
 * welcome snackbar on the first showing only. Pressing the action button runs field validation,
 * then the contact container's own validation, then, if extra phones were entered, a server check
 * whose result arrives as a ValidatePhonesResponseEvent. The Driver is saved and the wizard
 * advanced only when that path succeeds.
 */
package mobi.prironix.driver.ui.fragment.signup;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.storage.AccountLocalStore;
import mobi.prironix.common.ui.dialog.ConfirmDialog;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.ui.listener.DelegateValidationListener;
import mobi.prironix.common.ui.listener.ValidationListener;
import mobi.prironix.common.utils.KeyboardUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.common.utils.UiUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.common.PhoneItem;
import mobi.prironix.driver.model.rest.request.ValidatePhonesRequest;
import mobi.prironix.driver.model.rest.request.signup.Driver;
import mobi.prironix.driver.model.rest.response.PhoneErrorResponse;
import mobi.prironix.driver.rest.RegistrationRestService;
import mobi.prironix.driver.ui.module.AdditionalContactContainer;
import mobi.prironix.driver.utils.AppUtils;
import mobi.prironix.driver.utils.TestUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SignUp1PersonalFragment extends BaseDataLoaderFragment implements SignUpFragment, ValidationListener,
    ConfirmDialog.ConfirmDialogClickListener {

  // Saved data
  private static final String ON_SELECTED_COUNT = "fa";

  /**
   * Source of the primary phone, which labels the Viber checkbox, is sent with the phone check and
   * is stored on the Driver.
   */
  private final AccountLocalStore localStore = getLocalStore(AccountLocalStore.class);

  private TextInputLayout etNameWrapper;

  /**
   * Checked by the annotation-based validation started from the action button; because trim is
   * set, a name made only of spaces fails.
   */
  @NotEmpty(messageResId = R.string.validation_empty, trim = true)
  private EditText etName;

  private CheckBox cbPrimaryPhoneViber;

  private TextView tvSubHeader;

  private ViewGroup additionalContactsContainer;

  private Button btAddContact;

  private Button btAction;

  private ViewGroup vgBottomControl;


  /**
   * Owns the rows of extra phones; it is built in customizeFragment, so it is null until the view
   * has been set up.
   */
  private AdditionalContactContainer additionalContactContainer;

  // Number of times this step was shown; the welcome message appears only on the first time
  private int onSelectedCount;

  public static SignUp1PersonalFragment newInstance() {
    return new SignUp1PersonalFragment();
  }

  @Override
  protected void findViews(final View rootView) {
    etNameWrapper = (TextInputLayout)rootView.findViewById(R.id.et_name_wrapper);
    etName = (EditText) rootView.findViewById(R.id.et_name);
    cbPrimaryPhoneViber = (CheckBox) rootView.findViewById(R.id.cb_primary_phone_viber);
    tvSubHeader = (TextView) rootView.findViewById(R.id.tv_sub_header);
    additionalContactsContainer = (ViewGroup) rootView.findViewById(R.id.additional_contacts_container);
    btAddContact = (Button) rootView.findViewById(R.id.bt_add_contact);
    btAction = (Button) rootView.findViewById(R.id.btn_action);
    vgBottomControl = (ViewGroup) rootView.findViewById(R.id.vg_bottom_control);
  }

  @Override
  protected void customizeFragment(final boolean hasSavedState, @NonNull final Bundle savedInstanceState) {
    // Registration lets onEvent receive the phone-check result posted after startActionLoading.
    eventBus.register(this);

    UiUtils.bindErrorView(etName, etNameWrapper);

    // When no Driver has been saved yet, the container starts from null instead of a saved phone
    // list.
    final List<PhoneItem> phones = getCurrentSignUpRequest().hasDriver()
        ? getCurrentSignUpRequest().getDriver().getPhones() : null;
    additionalContactContainer = new AdditionalContactContainer<SignUp1PersonalFragment>(
        this, additionalContactsContainer, tvSubHeader, btAddContact, phones
    );
    additionalContactContainer.restoreUIState();

    AppUtils.setViberCheckBoxVisibility(this, cbPrimaryPhoneViber);
    cbPrimaryPhoneViber.setText(getString(R.string.tv_my_viber_number, localStore.getPrimaryPhone()));

    addFloatActionButtonBehaviour(vgBottomControl);
    btAddContact.setOnClickListener(v -> additionalContactContainer.addContact(v));
    btAction.setOnClickListener(v -> validate(v));

    // Restores the show count so a recreated fragment does not greet the user again; without saved
    // state it keeps its default of zero.
    if (hasSavedState) {
      onSelectedCount = savedInstanceState.getInt(ON_SELECTED_COUNT, 0);
    }
  }

  @Override
  @CallSuper
  public void onSaveInstanceState(@NonNull final Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putInt(ON_SELECTED_COUNT, onSelectedCount);
  }

  @Override
  public void onSelected() {
    // Incremented before showWelcomeIfFirstSelected runs, so the first showing gives a count of
    // one, which is exactly what the welcome test checks.
    ++onSelectedCount;
    hideLoadingIfError();
    setValues();
    showWelcomeIfFirstSelected();
  }

  @Override
  protected void backToPreviousScreen() {
    getSignUpWizardActivity().previousStep();
  }

  private boolean isFirstSelected() {
    return onSelectedCount == 1;
  }

  /**
   * Refills the form from the request each time the step is shown, so earlier entries survive
   * moving back and forth; in a test environment with no Driver, a fixed sample name is entered
   * instead.
   */
  private void setValues() {
    if (getCurrentSignUpRequest().hasDriver()) {
      final Driver driver = getCurrentSignUpRequest().getDriver();
      etName.setText(driver.getName());
      cbPrimaryPhoneViber.setChecked(driver.isViber());
    } else if (TestUtils.isTestEnv(getContext())) {
      etName.setText("Иван");
    }
  }

  private void showWelcomeIfFirstSelected() {
    if (isFragmentStateValid() && isFirstSelected()) {
      SnackbarUtils.showMediumSnackbar(getContainer(), R.string.message_signup_welcome,
          () -> {
            if (isFragmentStateValid() && etName.getText().toString().isEmpty()) {
              etName.requestFocus();
              KeyboardUtils.showKeyboard(getActivity());
            }
          }
      );
    }
  }

  @Override
  public void onConfirmDialogOkButtonClicked(@NonNull final String dialogId, @NonNull final Bundle dialogData) {
    // Only the delete-contact dialog is handled; its bundle carries the index of the row to
    // remove.
    if (AdditionalContactContainer.DELETE_ADDITIONAL_CONTACT_CONFIRM_DIALOG_ID.equals(dialogId)) {
      additionalContactContainer.deleteAdditionalContact(dialogData.getInt(AdditionalContactContainer.INDEX));
    }
  }

  @Override
  public void onValidationSucceeded() {
    // Writes the trimmed name back into the field, so the Driver later receives it without
    // surrounding spaces.
    etName.setText(etName.getText().toString().trim());
    additionalContactContainer.validate(
        new DelegateValidationListener(this) {
          @Override
          public void onValidationSucceeded() {
            final List<PhoneItem> phoneItems = additionalContactContainer.getPhoneItems();
            // With no extra phones there is nothing to check on the server, so the Driver is saved
            // at once.
            if (phoneItems.isEmpty()) {
              handleValidatePhonesResponseSuccess();
            } else {
              final String primaryPhone = localStore.getPrimaryPhone();
              // Sends only the number strings of the extra phones, together with the primary
              // phone, so the server can detect duplicates.
              final List<String> phones = new ArrayList<>(phoneItems.size());
              for (PhoneItem phoneItem : phoneItems) {
                phones.add(phoneItem.getPhone());
              }
              startActionLoading(
                  RestService.getService(RegistrationRestService.class)
                      .validatePhones(new ValidatePhonesRequest(primaryPhone, phones)),
                  ValidatePhonesResponseEvent.class
              );
            }
          }
        }
    );
  }

  /**
   * MAIN_ORDERED delivers on the main thread in order, so views may be touched here.
   */
  @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
  public void onEvent(final ValidatePhonesResponseEvent event) {
    if (event.isSuccess()) {
      hideLoading();
      handleValidatePhonesResponseSuccess();
    } else if (event.isDuplicateDetected()) {
      hideLoading();
      handleValidatePhonesResponseUserError(event);
    } else {
      handleError(event);
    }
  }

  private void handleValidatePhonesResponseSuccess() {
    final Driver driver;
    // Reuses a Driver already in the request so it is updated in place, or creates one on the
    // first pass.
    if (getCurrentSignUpRequest().hasDriver()) {
      driver = getCurrentSignUpRequest().getDriver();
    } else {
      driver = new Driver();
    }
    driver.setName(etName.getText().toString());
    driver.setPhone(localStore.getPrimaryPhone());
    // A hidden checkbox counts as unchecked, so the checked state of a hidden box is never saved.
    driver.setViber(cbPrimaryPhoneViber.getVisibility() == View.VISIBLE && cbPrimaryPhoneViber.isChecked());
    driver.setPhones(additionalContactContainer.getPhoneItems());

    getCurrentSignUpRequest().setDriver(driver);

    nextStep();
  }

  private void handleValidatePhonesResponseUserError(final ValidatePhonesResponseEvent event) {
    // The error body is read as a PhoneErrorResponse, whose phones list tells the container which
    // rows to mark.
    final PhoneErrorResponse errorResponse = event.getErrorBodyAs(PhoneErrorResponse.class);
    additionalContactContainer.showErrors(errorResponse.getPhones());
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_signup_1_personal;
  }

  public final static class ValidatePhonesResponseEvent extends AbstractRestResultEvent<EmptyBodyResponse> {

  }
}
