package mobi.prironix.common.plugin.impl.push;

import android.support.annotation.NonNull;

import mobi.prironix.common.plugin.FragmentPlugin;

/**
 * Login and sign-up are sent only with a push token; this waits for the token to be registered.
 */
public interface WaitingPushTokenRegistration extends FragmentPlugin {

    /**
     * Starts the registration and waits up to timeoutSeconds for the token. The listener is called
     * back on the main thread, never from inside this call. Returns the action that cancels the
     * wait (it goes straight to the loading screen's cancel button).
     */
    @NonNull
    Runnable startWaiting(@NonNull WaitingPushTokenRegistrationListener listener, int timeoutSeconds);

    interface WaitingPushTokenRegistrationListener {
        void registrationSuccessful();
        void registrationTimedOut();
    }
}
