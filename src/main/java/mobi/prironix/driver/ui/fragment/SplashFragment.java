/*
 * Decides the first screen from the stored account state, using an empty layout. A locked account
 * goes to the base error handling, and an unregistered one goes to StartActivity. A registered
 * account whose units are defined goes to the main work screen. One without units has every local
 * store and the reset action cleared and is sent back to the start.
 */
package mobi.prironix.driver.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import mobi.prironix.common.component.ResetAction;
import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.model.rest.StatusCodes;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.common.storage.AccountLocalStore;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.local.NavigationDrawerItem;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.ui.activity.StartActivity;

public class SplashFragment extends BaseDataLoaderFragment {

    /**
     * A locally built lock result, so handleError treats a stored lock like a server reply. The
     * private constructor can still be called from SplashFragment because the class is nested in
     * it.
     */
    @NoArgsConstructor(access = AccessLevel.PRIVATE)
    public final static class AccountLockedEvent extends AbstractRestResultEvent<EmptyBodyResponse> {
        {
            setStatusCode(StatusCodes.ACCOUNT_LOCKED);
            // An empty error body, as processAccountLocked reads the support link from it.
            setErrorBody("{}");
        }
    }

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_empty;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final AccountLocalStore localStore = getLocalStore(AccountLocalStore.class);
        // The lock is checked first, so a locked account that is also registered never reaches the
        // main screen.
        if (localStore.isAccountLocked()) {
            handleError(new AccountLockedEvent());
        }
        else if (localStore.isAccountRegistered()) {
            // Missing units mean registration must be redone: stores are wiped, then the reset
            // action clears its own state and returns to the start activity.
            if (!getLocalStore(UnitsLocalStore.class).isUnitsDefined()) {
                LocalStoreFactory.clearAllLocalStores();
                final ResetAction resetAction = getApplication().getResetAction();
                resetAction.clearAll(getContext());
                resetAction.gotoStartActivity(getContext());
            }
            else {
                MainActivity.startNewTask(getContext(), NavigationDrawerItem.work);
            }
        }
        else {
            StartActivity.start(getContext());
        }
    }
}
