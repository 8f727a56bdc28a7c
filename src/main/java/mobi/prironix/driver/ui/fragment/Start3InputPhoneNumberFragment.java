package mobi.prironix.driver.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mobsandgeeks.saripaar.annotation.Checked;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.model.ExternalLinks;
import mobi.prironix.common.plugin.FragmentPlugin;
import mobi.prironix.common.plugin.PluginFactory;
import mobi.prironix.common.plugin.impl.phone.PhoneNumberRetriever;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.ui.listener.ValidationListener;
import mobi.prironix.common.utils.ExternalAppUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.common.utils.UiUtils;
import mobi.prironix.common.validation.PhoneDigitOnlyCheck;
import mobi.prironix.common.validation.PhoneFormatCheck;
import mobi.prironix.common.validation.StartWithCountryCodePhoneCheck;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.request.CheckLoginRequest;
import mobi.prironix.driver.model.rest.response.CheckLoginResponse;
import mobi.prironix.driver.rest.RegistrationRestService;
import mobi.prironix.driver.storage.ContactsLocalStore;
import mobi.prironix.driver.storage.DriverLocalStore;
import mobi.prironix.driver.ui.activity.LoginActivity;
import mobi.prironix.driver.ui.activity.SignUpWizardActivity;
import mobi.prironix.driver.utils.TestUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Third start step. The driver enters (or picks) the phone number and accepts the terms of use;
 * the server says whether a driver with this phone exists. The phone becomes the primary phone
 * that login and sign-up read, and the flow goes on to LoginActivity or SignUpWizardActivity.
 */
public class Start3InputPhoneNumberFragment extends BaseDataLoaderFragment
    implements ValidationListener, PhoneNumberRetriever.PhoneNumberRetrieveListener {

    /**
     * Callback-args key for the phone that was checked; the answer is stored under it.
     */
    private static final String PHONE = "a";

    public final static class CheckLoginResponseEvent extends AbstractRestResultEvent<CheckLoginResponse> { }

    private TextInputLayout etPhoneWrapper;
    /**
     * Stored as digits with the country code and no '+', as the other phone fields are.
     */
    @NotEmpty(messageResId = R.string.validation_empty, trim = true)
    @PhoneDigitOnlyCheck(messageResId = R.string.validation_phone_digit_only)
    @PhoneFormatCheck(messageResId = R.string.validation_phone_format)
    @StartWithCountryCodePhoneCheck(messageResId = R.string.validation_phone_invalid)
    private EditText etPhone;
    @Checked(messageResId = R.string.label_drv_validation_agree)
    private CheckBox cbAgree;
    private TextView tvAgreeError;
    private TextView tvTermsOfUse;
    private Button btnAction;

    public static Start3InputPhoneNumberFragment newInstance() {
        return new Start3InputPhoneNumberFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_start_input_phone_number;
    }

    @Override
    protected void findViews(View fragmentView) {
        etPhoneWrapper = (TextInputLayout) fragmentView.findViewById(R.id.et_phone_wrapper);
        etPhone = (EditText) fragmentView.findViewById(R.id.et_phone);
        cbAgree = (CheckBox) fragmentView.findViewById(R.id.cb_agree);
        tvAgreeError = (TextView) fragmentView.findViewById(R.id.tv_agree_error);
        tvTermsOfUse = (TextView) fragmentView.findViewById(R.id.tv_terms_of_use);
        btnAction = (Button) fragmentView.findViewById(R.id.btn_action);
    }

    @Override
    protected void customizeFragment(boolean restored, @NonNull Bundle savedInstanceState) {
        eventBus.register(this);

        UiUtils.bindErrorView(etPhone, etPhoneWrapper);
        // ValidationListener shows the agree error in the label the tag names; ticking the box
        // hides it again.
        cbAgree.setTag(tvAgreeError);
        cbAgree.setOnCheckedChangeListener((view, checked) -> tvAgreeError.setVisibility(View.GONE));
        tvTermsOfUse.setText(UiUtils.makeLink(getString(R.string.label_drv_terms_of_use)));
        tvTermsOfUse.setOnClickListener(v -> ExternalAppUtils.openWebLink(this, ExternalLinks.TERMS_OF_USE));

        addFloatActionButtonBehaviour(btnAction);
        btnAction.setOnClickListener(v -> validate(btnAction));

        // A restored screen keeps what was typed; a new one is prefilled once.
        if (!restored) {
            if (TestUtils.isTestEnv(getContext())) {
                etPhone.setText(TestUtils.getTestPhone(getContext()));
            } else if (PluginFactory.isPhoneNumberRetrieverSupported(getApplicationContext())) {
                PluginFactory.createPhoneNumberRetriever(this).requestPhoneNumber(this);
            }
        }
    }

    @Override
    public void onPhoneNumberRetrieveSuccess(String phoneNumber) {
        // The picker gives the international form ("+380…") or, on some devices, the national one
        // ("0…"); the field takes digits with the country code.
        etPhone.setText(TestUtils.fixForUkrainianNumbers(phoneNumber.replace("+", "")));
    }

    @Override
    public void onPhoneNumberIsNotAvailable() {
        LogUtils.LOGD(TAG, "Phone number is not picked; it is typed");
    }

    @Override
    public void onPermissionsDenied(FragmentPlugin plugin, String... permissions) {
        // The hint picker asks for no permission; the phone is typed.
        LogUtils.LOGD(TAG, "Phone number retriever denied");
    }

    @Override
    public void onValidationSucceeded() {
        // Validation trims only for its own check, so the trimmed text is written back and sent.
        etPhone.setText(etPhone.getText().toString().trim());
        CheckLoginRequest request = new CheckLoginRequest(etPhone.getText().toString(), cbAgree.isChecked());
        Bundle args = new Bundle();
        args.putString(PHONE, request.getPhone());
        startActionLoading(RestService.getService(RegistrationRestService.class).check(request),
            CheckLoginResponseEvent.class, args);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(CheckLoginResponseEvent event) {
        if (event.isSuccess()) {
            CheckLoginResponse response = event.getModel();
            DriverLocalStore driverLocalStore = getLocalStore(DriverLocalStore.class);
            // LoginFragment and the sign-up wizard read the primary phone and the name from here.
            driverLocalStore.setPrimaryPhone(event.getArgs().getString(PHONE));
            driverLocalStore.updateSettings(response);
            getLocalStore(ContactsLocalStore.class).setMaxContacts(response.getMaxAdditionalContacts());

            hideLoading();
            if (response.isExists()) {
                LoginActivity.start(getContext());
            } else {
                SignUpWizardActivity.start(getContext());
            }
        } else {
            handleError(event);
        }
    }
}
