/*
 * Logs the driver in with a code sent by SMS. When the activity is created it asks the server to
 * text the stored primary phone. On success it fills the code from the fragment argument or waits
 * for an incoming SMS, then validates and sends phone, code and push token to the login endpoint.
 * If no push token exists yet, it waits for registration first. A successful login is written into
 * several local stores, then the returned coordinates are resolved, and only then does the app
 * open the main work screen. Each server result comes back on the event bus to the onEvent
 * overload for its event type.
 */
package mobi.prironix.driver.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.common.model.rest.common.ErrorMessageResponse;
import mobi.prironix.common.model.rest.common.LocationResolveResponse;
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
import mobi.prironix.driver.model.rest.request.LoginRequest;
import mobi.prironix.driver.model.rest.request.SendRegistrationSmsRequest;
import mobi.prironix.driver.model.rest.response.LoginResponse;
import mobi.prironix.driver.rest.LocationRestService;
import mobi.prironix.driver.rest.RegistrationRestService;
import mobi.prironix.driver.storage.CarLocalStore;
import mobi.prironix.driver.storage.ContactsLocalStore;
import mobi.prironix.driver.storage.DriverLocalStore;
import mobi.prironix.driver.storage.RadiusSelectorLocalStorage;
import mobi.prironix.driver.storage.RateLocalStore;
import mobi.prironix.driver.storage.ServicesLocalStore;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.utils.TestUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginFragment extends BaseDataLoaderFragment implements ValidationListener, SmsCatcher.SmsCatchListener,
    WaitingPushTokenRegistration.WaitingPushTokenRegistrationListener {

    /**
     * Bundle key under which newInstance stores the optional code and registerSmsCatcher reads it
     * back.
     */
    private static final String SMS_CODE = "a";

    /**
     * One event subclass per request; the class passed with each request picks which onEvent
     * overload handles its result.
     */
    public final static class SendSmsResponseEvent extends AbstractRestResultEvent<EmptyBodyResponse> {}
    public final static class LoginResponseEvent extends AbstractRestResultEvent<LoginResponse> {}
    public final static class LocationResponseEvent extends AbstractRestResultEvent<LocationResolveResponse> {}

    private TextInputLayout etCodeWrapper;
    /**
     * With trim, a code made only of spaces fails validation, so onValidationSucceeded never sees
     * a blank code.
     */
    @NotEmpty(messageResId = R.string.validation_empty, trim = true) private EditText etCode;
    private TextView tvDriver;
    private TextView tvLocation;
    private Button btnAction;
    private ViewGroup locationContainer;

    private final DriverLocalStore localStore = getLocalStore(DriverLocalStore.class);
    private final LocationLocalStore locationLocalStore = getLocalStore(LocationLocalStore.class);

    /**
     * A null code means nothing is pre-filled; registerSmsCatcher then falls back to catching the
     * SMS or to manual entry.
     */
    public static LoginFragment newInstance(@Nullable String smsCode) {
        LoginFragment result = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(SMS_CODE, smsCode);
        result.setArguments(args);
        return result;
    }

    @Override
    protected void findViews(View fragmentView) {
        tvDriver = (TextView) fragmentView.findViewById(R.id.tv_driver);
        etCodeWrapper = (TextInputLayout) fragmentView.findViewById(R.id.et_code_wrapper);
        etCode = (EditText) fragmentView.findViewById(R.id.et_code);
        btnAction = (Button) fragmentView.findViewById(R.id.btn_action);
        tvLocation = (TextView) fragmentView.findViewById(R.id.tv_location);
        locationContainer = (ViewGroup) fragmentView.findViewById(R.id.location_container);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    protected void customizeFragment(boolean restored, @NonNull Bundle savedInstanceState) {
        // Needed so the three onEvent handlers below receive the results of the requests this
        // fragment starts.
        eventBus.register(this);

        tvDriver.setText(getString(R.string.tv_welcome_login1, localStore.getAccountName()));
        UiUtils.bindErrorView(etCode, etCodeWrapper);

        addFloatActionButtonBehaviour(btnAction);

        tvLocation.setText(locationLocalStore.getAccountLocation().getLocationLabel());
        btnAction.setOnClickListener(v -> onBtnActionClick());

        // Hide the location block on small screens and on non-large landscape screens
        final DimensionUtils.ScreenSize currentScreenSize = DimensionUtils.getScreenSize(getContext());
        // Example: a normal-size screen in landscape is below large, so the block is hidden; in
        // portrait it stays. A small screen hides it in either orientation. The compareTo test
        // depends on the declared order of ScreenSize.
        if ((DimensionUtils.getScreenOrientation(getContext()) == DimensionUtils.ScreenOrientation.landscape
                && currentScreenSize.compareTo(DimensionUtils.ScreenSize.large) < 0)
            || currentScreenSize == DimensionUtils.ScreenSize.small)
        {
            locationContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The SMS request is sent on every activity creation; its result goes to
        // onEvent(SendSmsResponseEvent).
        startInitLoading(RestService.getService(RegistrationRestService.class).sendSms(
            new SendRegistrationSmsRequest(localStore.getPrimaryPhone())), SendSmsResponseEvent.class);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(SendSmsResponseEvent event) {
        // Code entry is set up only after the server confirms the SMS was sent; failures go to the
        // base class error handling.
        if (event.isSuccess()) {
            hideLoading();
            registerSmsCatcher();
        }
        else {
            handleError(event);
        }
    }

    private void registerSmsCatcher() {
        final String smsCode = getArguments().getString(SMS_CODE, null);
        if (smsCode != null) {
            etCode.setText(smsCode);
            // A passed-in code is submitted on its own after 500 ms, through the same validation
            // path as a button tap.
            new Handler().postDelayed(this::onBtnActionClick, 500);
        }
        else {
            if (TestUtils.isTestEnv(getContext())) {
                // The SMS catcher below is still registered, so a real SMS can replace this fixed
                // test code.
                etCode.setText("1234");
            }

            // On Android 6.0 and later the catcher is created only when the plugin reports
            // support; otherwise the code must be typed. On older versions it is always created.
            if (AndroidUtils.isAndroid_6_0_OrHigher()) {
                if (PluginFactory.isSmsCatcherSupported(getApplicationContext())) {
                    PluginFactory.createSmsCatcher(this).registerListener(this);
                }
                else {
                    LogUtils.LOGI(TAG, "SmsCatcher is not supported");
                }
            }
            else {
                PluginFactory.createSmsCatcher(this).registerListener(this);
            }
        }
    }

    private void onBtnActionClick() {
        validate(btnAction);
    }

    @Override
    public void onValidationSucceeded() {
        // Writes the trimmed text back into the field, so the code that is sent matches what the
        // driver sees.
        etCode.setText(etCode.getText().toString().trim());
        final String phone = localStore.getPrimaryPhone();
        final String smsCode = etCode.getText().toString();
        final String pushToken = localStore.getPushToken();
        // Without a token, the wait ends in registrationSuccessful or registrationTimedOut. Both
        // come back here and read the token again.
        if (pushToken != null) {
            LogUtils.LOGD(TAG, "Push token exists");
            startActionLoading(RestService.getService(RegistrationRestService.class)
                .login(new LoginRequest(phone, smsCode, pushToken)), LoginResponseEvent.class);
        }
        else {
            final WaitingPushTokenRegistration registration = PluginFactory.createWaitingPushTokenRegistration(this);
            startActionLoading(getString(R.string.push_token_registration),
                registration.startWaiting(this, 5));
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(LoginResponseEvent event) {
        // A user error, such as a wrong code, keeps the driver on this screen with the server's
        // message under the field. Other failures go to handleError.
        if (event.isSuccess()) {
            handleLoginResponseSuccess(event.getModel());
        }
        else if (event.isUserError()) {
            hideLoading();
            handleLoginResponseUserError(event.getErrorResponse());
        }
        else {
            handleError(event);
        }
    }

    @Override
    public void onSmsCatch(String smsText) {
        // The code is ignored when none can be parsed or when it equals the text already in the
        // field. This stops a repeated SMS, or one matching the auto-filled code, from submitting
        // again.
        final String smsCode = SMSUtils.parseCode(smsText);
        if (smsCode != null && !smsCode.equals(etCode.getText().toString())) {
            etCode.setText(smsCode);
            onBtnActionClick();
        }
    }

    @Override
    public void registrationSuccessful() {
        onValidationSucceeded();
    }

    @Override
    public void registrationTimedOut() {
        // The retry action passed here runs the login attempt again, which starts a new token wait
        // if there is still no token.
        processPushTokenRegistrationFailedError(this::onValidationSucceeded);
    }

    @Override
    public void onPermissionsDenied(FragmentPlugin fragmentPlugin, String... permissions) {
        // Only a message is shown; the driver can still type the code by hand.
        SnackbarUtils.showMediumSnackbar(getContainer(), R.string.permission_read_sms_failed);
    }

    /**
     * The driver store is updated first, because the Crashlytics properties below are read from
     * it.
     */
    private void handleLoginResponseSuccess(LoginResponse response) {
        localStore.updateSettings(response);
        getLocalStore(ContactsLocalStore.class).updateContacts(response.getPhones());
        getLocalStore(WorkLocalStore.class).updateBalance(response.getBalance());
        getLocalStore(CarLocalStore.class).updateCarSettings(response);
        getLocalStore(RateLocalStore.class).updateRate(response.getRate());
        getLocalStore(RadiusSelectorLocalStorage.class).updateSettings(response.getSelector());
        getLocalStore(ServicesLocalStore.class).updateServices(response);

        CrashlyticsUtils.setCrashlyticsProperties(getApplicationContext(), localStore);
        // The location is resolved from the coordinates in the login response; navigation waits
        // for its result.
        startActionLoading(getString(R.string.gps_location_in_progress),
            RestService.getService(LocationRestService.class).resolveLocation(response.getLng(), response.getLat()),
            LocationResponseEvent.class);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(LocationResponseEvent event) {
        if (event.isSuccess()) {
            // The main screen opens on the work item only after both login and location resolution
            // have succeeded.
            MainActivity.startNewTask(getContext(), NavigationDrawerItem.work);
        }
        else {
            handleError(event);
        }
    }

    private void handleLoginResponseUserError(ErrorMessageResponse errorMessage) {
        // The message shows on the wrapper that customizeFragment bound to the code field.
        etCodeWrapper.setError(errorMessage.getMessage());
    }
}
