/*
 * Final sign-up step: sends a verification SMS to the driver's primary phone, takes the code typed
 * in or caught from an incoming SMS, and submits the full sign-up request. When the step is shown,
 * onSelected requests the SMS; the result arrives as SendSmsResponseEvent on the event bus, and an
 * SMS catcher may be registered after that. Pressing the button validates the code field; the
 * request is then sent only if a push token exists, otherwise the fragment waits for token
 * registration and resumes through its listener callbacks. A successful response is written into
 * the local stores before the main screen starts in a new task.
 */
package mobi.prironix.driver.ui.fragment.signup;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.model.rest.StatusCodes;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.common.plugin.FragmentPlugin;
import mobi.prironix.common.plugin.PluginFactory;
import mobi.prironix.common.plugin.impl.push.WaitingPushTokenRegistration;
import mobi.prironix.common.plugin.impl.sms.SmsCatcher;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.storage.LocationLocalStore;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.ui.listener.ValidationListener;
import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.common.utils.CrashlyticsUtils;
import mobi.prironix.common.utils.DimensionUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.common.utils.SMSUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.common.utils.UiUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.local.NavigationDrawerItem;
import mobi.prironix.driver.model.rest.request.SendRegistrationSmsRequest;
import mobi.prironix.driver.model.rest.request.SignUpRequest;
import mobi.prironix.driver.model.rest.response.PhoneErrorResponse;
import mobi.prironix.driver.model.rest.response.SignUpResponse;
import mobi.prironix.driver.rest.RegistrationRestService;
import mobi.prironix.driver.storage.CarLocalStore;
import mobi.prironix.driver.storage.ContactsLocalStore;
import mobi.prironix.driver.storage.DriverLocalStore;
import mobi.prironix.driver.storage.RadiusSelectorLocalStorage;
import mobi.prironix.driver.storage.RateLocalStore;
import mobi.prironix.driver.storage.ServicesLocalStore;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.activity.LoginActivity;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.utils.TestUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SignUp9VerifyPhoneFragment extends BaseDataLoaderFragment
	implements SignUpFragment, ValidationListener, SmsCatcher.SmsCatchListener,
		WaitingPushTokenRegistration.WaitingPushTokenRegistrationListener {

	private TextInputLayout etCodeWrapper;
	private TextView tvDriver;
	/**
	 * The annotation rejects an empty or whitespace-only code before onValidationSucceeded can
	 * run.
	 */
	@NotEmpty(messageResId = R.string.validation_empty, trim = true)
	private EditText etCode;
	private Button btnAction;
	private TextView tvLocation;
	private ViewGroup locationContainer;

	private final DriverLocalStore localStore = getLocalStore(DriverLocalStore.class);
	private final LocationLocalStore locationLocalStore = getLocalStore(
			LocationLocalStore.class);

	public static SignUp9VerifyPhoneFragment newInstance() {
		return new SignUp9VerifyPhoneFragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_sign_up_verify_phone;
	}

	@Override
	protected void findViews(View rootView) {
		tvDriver = rootView.findViewById(R.id.tv_driver);
		etCodeWrapper = rootView.findViewById(R.id.et_code_wrapper);
		etCode = rootView.findViewById(R.id.et_code);
		btnAction = rootView.findViewById(R.id.btn_action);
		tvLocation = rootView.findViewById(R.id.tv_location);
		locationContainer = rootView.findViewById(R.id.location_container);
	}

	@Override
	protected void customizeFragment(boolean restored, @NonNull Bundle savedInstanceState) {
		// Registration has to happen before any request starts, because both REST results reach
		// this fragment only as bus events handled by the onEvent methods.
		eventBus.register(this);

		UiUtils.bindErrorView(etCode, etCodeWrapper);

		addFloatActionButtonBehaviour(btnAction);
		tvLocation.setText(locationLocalStore.getAccountLocation()
				.getLocationLabel());
		btnAction.setOnClickListener(view -> onBtnActionClick());

		DimensionUtils.ScreenSize screenSize = DimensionUtils.getScreenSize(getContext());
		boolean isLandscape = DimensionUtils.getScreenOrientation(getContext()) ==
				DimensionUtils.ScreenOrientation.landscape;

		// The location block is hidden on small screens and on landscape screens smaller than
		// large; for example a normal-size screen in landscape hides it, while a large screen in
		// landscape keeps it.
		if ((isLandscape
				&& screenSize.compareTo(DimensionUtils.ScreenSize.large) < 0)
				|| screenSize == DimensionUtils.ScreenSize.small) {
			locationContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSelected() {
		hideLoadingIfError();

		tvDriver.setText(getString(R.string.tv_welcome_sign_up1, getCurrentSignUpRequest().getDriver()
				.getName()));

		// The SMS is requested only when isRequireDataLoading reports that the initial load is
		// needed; the result comes back as SendSmsResponseEvent.
		if (isRequireDataLoading()) {
			String primaryPhone = localStore.getPrimaryPhone();
			startInitLoading(RestService.getService(RegistrationRestService.class).sendSms(
					new SendRegistrationSmsRequest(primaryPhone)), SendSmsResponseEvent.class);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onEvent(SendSmsResponseEvent event) {
		// The SMS catcher is set up only after the server confirms the SMS was sent; on failure it
		// is never registered and the event goes to handleError.
		if (event.isSuccess()) {
			hideLoading();
			registerSmsCatcher();
		} else {
			handleError(event);
		}
	}

	private void registerSmsCatcher() {
		// In a test environment the code field is prefilled, so the flow can go on without a real
		// SMS.
		if (TestUtils.isTestEnv(getContext())) {
			etCode.setText("1234");
		}

		// From Android 6.0 the catcher is created only if PluginFactory reports support; below
		// that it is always created. When it is unsupported, the driver has to type the code by
		// hand.
		if (AndroidUtils.isAndroid_6_0_OrHigher()) {
			if (PluginFactory.isSmsCatcherSupported(getApplicationContext())) {
				PluginFactory.createSmsCatcher(this)
						.registerListener(this);
			} else {
				LogUtils.LOGI(TAG, "SmsCatcher is not supported");
			}
		} else {
			PluginFactory.createSmsCatcher(this)
					.registerListener(this);
		}
	}

	private void onBtnActionClick() {
		validate(btnAction);
	}

	@Override
	public void onValidationSucceeded() {
		// The trimmed code is written back into the field, so the same value is sent and later
		// compared in onSmsCatch.
		etCode.setText(etCode.getText()
				.toString()
				.trim());

		String code = etCode.getText()
				.toString();

		String pushToken = localStore.getPushToken();
		// The sign-up request carries the push token, so it is not sent without one; with no
		// token, the waiting registration starts with a limit of 5, and its outcome comes back
		// through registrationSuccessful or registrationTimedOut.
		if (pushToken != null) {
			LogUtils.LOGD(TAG, "Push token exists");

			SignUpRequest signUpRequest = getCurrentSignUpRequest();
			// Token, referrer and code are set on the request just before sending, so a repeated
			// attempt picks up the current code.
			signUpRequest.setPushToken(pushToken);
			signUpRequest.setReferrer(localStore.getReferrer());
			signUpRequest.getDriver()
					.setCode(code);

			startActionLoading(RestService.getService(RegistrationRestService.class).signUp(signUpRequest),
					SignUpResponseEvent.class);
		} else {
			WaitingPushTokenRegistration registration = PluginFactory
					.createWaitingPushTokenRegistration(this);
			startActionLoading(getString(R.string.push_token_registration), registration.startWaiting(
					this, 5));
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onEvent(SignUpResponseEvent event) {
		// The order of checks matters: user errors and duplicate detection are handled before the
		// already-registered status, and any other failure falls through to handleError.
		if (event.isSuccess()) {
			handleSignUpResponseSuccess(event.getModel());

		} else if (event.isUserError()) {
			processUserError(event);

		} else if (event.isDuplicateDetected()) {
			// A duplicate result carries a phone-specific error body, and its error list is shown
			// in the same way as a user error.
			PhoneErrorResponse errorResponse = event.getErrorBodyAs(PhoneErrorResponse.class);
			processUserError(errorResponse.getErrors());
		} else if (event.getStatusCode() == StatusCodes.ACCOUNT_ALREADY_REGISTERED) {
			String code = etCode.getText()
					.toString();
			// An account that is already registered is sent to the login screen along with the
			// code the driver entered.
			LoginActivity.start(getActivity(), code);
		} else {
			handleError(event);
		}
	}

	private void handleSignUpResponseSuccess(SignUpResponse response) {
		SignUpRequest signUpRequest = getCurrentSignUpRequest();
		// Every store is updated from the response and the request before Crashlytics properties
		// are read from localStore and before the main screen opens, so both see the new account
		// data.
		localStore.updateSettings(response, signUpRequest);
		getLocalStore(ContactsLocalStore.class).updateContacts(
				signUpRequest.getDriver().getPhones());
		getLocalStore(WorkLocalStore.class).updateBalance(response.getBalance());
		getLocalStore(CarLocalStore.class).updateCarSettings(signUpRequest);
		getLocalStore(RateLocalStore.class).updateRate(signUpRequest.getRate());
		getLocalStore(ServicesLocalStore.class).updateServices(signUpRequest);
		getLocalStore(RadiusSelectorLocalStorage.class).updateSettings
				(signUpRequest
						.getSelector());

		CrashlyticsUtils.setCrashlyticsProperties(getApplicationContext(), localStore);

		MainActivity.startNewTask(getContext(), NavigationDrawerItem.work);
	}

	@Override
	public void registrationSuccessful() {
		// After a token is registered, the whole submission runs again from the start and reads
		// the token from localStore once more.
		onValidationSucceeded();
	}

	@Override
	public void registrationTimedOut() {
		// On timeout, onValidationSucceeded is passed as the callback to the failure handling.
		processPushTokenRegistrationFailedError(this::onValidationSucceeded);
	}

	@Override
	public void onSmsCatch(String smsText) {
		String code = SMSUtils.parseCode(smsText);
		// A parsed code is applied only if it differs from the field, so a repeated SMS with the
		// same code does not trigger a second submission; a null parse result is ignored.
		if (code != null && !code.equals(etCode.getText()
				.toString())) {
			etCode.setText(code);
			// Goes through validation rather than straight to submission, the same path as a
			// button press.
			onBtnActionClick();
		}
	}

	@Override
	public void onPermissionsDenied(FragmentPlugin plugin, String... permissions) {
		// A denial only shows a message; typing the code into the field by hand still works.
		SnackbarUtils.showMediumSnackbar(getContainer(), R.string.permission_read_sms_failed);
	}

	/**
	 * Marker event types: startInitLoading and startActionLoading receive these classes, and the
	 * matching onEvent overload is chosen by type.
	 */
	public static final class SendSmsResponseEvent extends AbstractRestResultEvent<EmptyBodyResponse> {
	}

	public static final class SignUpResponseEvent extends
			AbstractRestResultEvent<SignUpResponse> {
	}

}
