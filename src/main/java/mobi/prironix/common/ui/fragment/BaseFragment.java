/*
 * Abstract base for the app's support-library fragments. onCreateView inflates the subclass
 * layout, then calls findViews and customizeFragment in that order, so subclasses look up views
 * before configuring them. Registered managed components, any tap-target help sequence and the
 * event bus registration last until onDestroyView, which tears them down and marks data as needing
 * loading again. Permission and activity results are offered to registered plugins before the
 * superclass sees them. Helpers cover form validation, touch blocking, back handling and access to
 * the host activity and application.
 */
package mobi.prironix.common.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.prironix.common.CommonApplication;
import mobi.prironix.common.component.ManagedComponent;
import mobi.prironix.common.plugin.FragmentPlugin;
import mobi.prironix.common.storage.AbstractLocalStore;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.ui.activity.BaseActivity;
import mobi.prironix.common.ui.listener.TapTargetSequenceListener;
import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.common.utils.KeyboardUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.common.utils.UiUtils;
import mobi.prironix.driver.R;

import org.greenrobot.eventbus.EventBus;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.PrironixTapTargetSequence;

public abstract class BaseFragment extends Fragment implements TapTargetSequenceListener {

    /**
     * Extra key under which the input screens put their result into the Intent returned to the
     * calling activity.
     */
    public static final String RESULT = "RESULT";
    /**
     * Saved-state key for requireDataLoading. It is written in onSaveInstanceState; onCreateView
     * does not read it back, as a restored view has to load again.
     */
    private static final String REQUIRE_DATA_LOADING = "az";

    /**
     * Null until the first register call and again after onDestroyView; holds at most one
     * component per runtime class.
     */
    private List<ManagedComponent> managedComponents;
    /**
     * Built from the runtime subclass, so each concrete fragment logs under its own name.
     */
    protected final String TAG = LogUtils.makeLogTag(getClass());
    protected final EventBus eventBus = EventBus.getDefault();
    /**
     * The help sequence on screen, if any; the callback given at creation and the dismiss paths
     * reset it to null.
     */
    private PrironixTapTargetSequence tapTargetSequence;

    /**
     * Root view inflated in onCreateView, null before then; the sequence snackbars are anchored to
     * it.
     */
    private View container;
    /**
     * Set to true in onCreateView and onDestroyView and cleared by completeDataLoading, so
     * subclasses can load data once per view.
     */
    private boolean requireDataLoading;

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * Hook run first after inflation, with the root view, before customizeFragment.
     */
    protected void findViews(View parent) {
    }

    /**
     * Hook run after findViews; the bundle is Bundle.EMPTY when there is no saved state, so it is
     * never null and the flag tells the two cases apart.
     */
    protected void customizeFragment(boolean savedInstanceStateExists, @NonNull Bundle savedInstanceState) {
    }

    /**
     * Adds a component whose onDestroy runs in onDestroyView. For example, registering a second
     * component of a class already in the list calls onDestroy on the old one and replaces it,
     * while components of distinct classes accumulate. The removal inside the loop is followed at
     * once by break, so iteration stops before the list is read again.
     */
    public final void register(ManagedComponent component) {
        if (managedComponents != null) {
            // a component of the same class replaces the previously registered one
            for (ManagedComponent existing : managedComponents) {
                if (existing.getClass() == component.getClass()) {
                    existing.onDestroy();
                    managedComponents.remove(existing);
                    LogUtils.LOGD(TAG, "ManagedComponent %s replaced by %s one", existing, component);
                    break;
                }
            }
        } else {
            // Created lazily; onDestroyView drops the list, so a new view starts a fresh one.
            managedComponents = new ArrayList<>(5);
        }
        managedComponents.add(component);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) {
            setArguments(Bundle.EMPTY);
        }
    }

    public final void addFloatActionButtonBehaviour(View btn) {
        UiUtils.addFloatActionButtonBehaviour(getContext(), btn);
    }

    @CallSuper
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.container = inflater.inflate(getLayoutId(), container, false);
        // Loading is required for every new view: a restored one keeps none of the loaded data
        // (spinner adapters, lists), as onDestroyView already assumes.
        this.requireDataLoading = true;

        findViews(this.container);
        // Passing Bundle.EMPTY instead of null keeps the @NonNull contract of customizeFragment.
        customizeFragment(savedInstanceState != null, savedInstanceState != null ? savedInstanceState : Bundle.EMPTY);

        return this.container;
    }

    protected final boolean tapTargetSequenceExists() {
        return tapTargetSequence != null;
    }

    /**
     * Replaces any running sequence. The old one is detached from this fragment as listener before
     * dismiss, so this fragment gets no finish or cancel callback for it. The callback handed to
     * the constructor clears the field once the sequence calls it, which makes
     * tapTargetSequenceExists false again. With register false no listener is set and neither
     * snackbar appears.
     */
    protected final PrironixTapTargetSequence createTapTargetSequence(boolean register) {
        if (tapTargetSequence != null) {
            tapTargetSequence.listener(null).dismiss();
        }
        tapTargetSequence = new PrironixTapTargetSequence(() -> tapTargetSequence = null);
        if (register) {
            return tapTargetSequence.listener(this);
        }
        return tapTargetSequence;
    }

    protected final PrironixTapTargetSequence createTapTargetSequence() {
        return createTapTargetSequence(true);
    }

    @CallSuper
    @Override
    public void onSequenceFinish() {
        SnackbarUtils.showMediumSnackbar(getContainer(), R.string.help_feature_discover_completed);
    }

    @CallSuper
    @Override
    public void onSequenceCanceled(@NonNull MaterialTapTargetPrompt lastTarget, @NonNull View targetView) {
        SnackbarUtils.showMediumSnackbar(getContainer(), R.string.help_feature_discover_canceled);
    }

    /**
     * Returns true, meaning the press is handled, only when it closes a running help sequence;
     * otherwise false.
     */
    @CallSuper
    public boolean onBackPressed() {
        if (tapTargetSequence != null) {
            tapTargetSequence.dismiss();
            tapTargetSequence = null;
            return true;
        }
        return false;
    }

    protected final void enableBackAction() {
        getCurrentActivity().enableBackAction();
    }

    protected final void disableBackAction() {
        getCurrentActivity().disableBackAction();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(REQUIRE_DATA_LOADING, this.requireDataLoading);
    }

    @CallSuper
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Components are asked in registration order; the first FragmentPlugin that returns true
        // consumes the result, and super is then not called.
        if (managedComponents != null) {
            for (ManagedComponent component : managedComponents) {
                if (component instanceof FragmentPlugin &&
                        ((FragmentPlugin) component).onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                    return;
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @CallSuper
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Same dispatch as permission results: the first plugin that returns true wins, and the
        // superclass never sees the result.
        if (managedComponents != null) {
            for (ManagedComponent component : managedComponents) {
                if (component instanceof FragmentPlugin &&
                        ((FragmentPlugin) component).onActivityResult(requestCode, resultCode, data)) {
                    return;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Skips unregistering a fragment that never registered with the bus.
        if (eventBus.isRegistered(BaseFragment.this)) {
            eventBus.unregister(BaseFragment.this);
        }
        if (tapTargetSequence != null) {
            tapTargetSequence.dismiss();
            tapTargetSequence = null;
        }
        // Each component is destroyed, then the list is dropped so that register starts a new list
        // for the next view.
        if (managedComponents != null) {
            for (ManagedComponent component : managedComponents) {
                component.onDestroy();
            }
            managedComponents.clear();
            managedComponents = null;
        }
        // A later view of this same instance has to load its data again.
        this.requireDataLoading = true;
    }

    protected final boolean isRequireDataLoading() {
        return requireDataLoading;
    }

    /**
     * Subclasses call this once their data is loaded; isRequireDataLoading then returns false
     * until the view is destroyed or recreated.
     */
    protected final void completeDataLoading() {
        this.requireDataLoading = false;
    }

    public final View getContainer() {
        return container;
    }

    protected final Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    @SuppressWarnings("unchecked")
    protected final <T extends CommonApplication> T getApplication() {
        return (T) getActivity().getApplication();
    }

    @SuppressWarnings("unchecked")
    protected <T extends BaseActivity> T getCurrentActivity() {
        return (T) getActivity();
    }

    protected void backToPreviousScreen() {
        getActivity().finish();
    }

    protected final void validate(final View view) {
        view.setClickable(false);
        KeyboardUtils.hideKeyboard(getActivity());
        Validator validator = new Validator(BaseFragment.this);
        validator.setValidationListener(new Validator.ValidationListener() {
            @Override
            public void onValidationSucceeded() {
                view.setClickable(true);
                ((Validator.ValidationListener) BaseFragment.this).onValidationSucceeded();
            }

            @Override
            public void onValidationFailed(List<ValidationError> errors) {
                view.setClickable(true);
                ((Validator.ValidationListener) BaseFragment.this).onValidationFailed(errors);
            }
        });
        validator.validate();
    }

    protected final Locale getLocale() {
        return AndroidUtils.getLocale(getContext());
    }

    protected final <T extends AbstractLocalStore> T getLocalStore(Class<T> localStoreClass) {
        return LocalStoreFactory.getLocalStore(localStoreClass);
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the whole window ignore touches until enableAllViews clears it;
     * both methods do nothing while detached.
     */
    protected final void disableAllViews() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    protected final void enableAllViews() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * True when the fragment is not added or has no activity, so late callbacks can check it
     * before touching views.
     */
    public final boolean isFragmentStateInValid() {
        return !isAdded() || getActivity() == null;
    }

    /**
     * Stricter than the negation of isFragmentStateInValid: the fragment must also be visible and
     * resumed.
     */
    public final boolean isFragmentStateValid() {
        return !isFragmentStateInValid() && isVisible() && isResumed();
    }
}
