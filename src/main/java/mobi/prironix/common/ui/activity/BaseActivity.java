/*
 * Hosts one current fragment in R.id.container and passes Back presses through it first, with an
 * optional left-edge swipe-back gesture wrapped around the layout. onCreate chooses between a
 * SwipeBack-wrapped layout and a plain content view. The disabledBack flag both blocks Back and
 * switches the swipe listener to its disabled form, and it is kept across recreation through the
 * saved state. onStart and onStop keep a stopped flag, so a fragment set while stopped is held and
 * committed on the next onStart. onDestroy, finish and finishAffinity all release the swipe view
 * and any EventBus registration.
 */
package mobi.prironix.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.hannesdorfmann.swipeback.Position;
import com.hannesdorfmann.swipeback.SwipeBack;

import java.util.Locale;

import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.common.utils.KeyboardUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.common.utils.UiUtils;
import mobi.prironix.driver.R;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity {

    protected static final String ARGS = "ab";
    /**
     * Bundle and fragment keys; CURRENT_FRAGMENT is also the fragment manager tag by which
     * getCurrentFragment finds the hosted fragment.
     */
    private static final String CURRENT_FRAGMENT = "ac";
    private static final String DEFAULT_TRANSITION_NAME = "aa";
    private static final String DISABLED_BACK = "ad";

    /**
     * Built from the runtime class, so each subclass logs under its own tag.
     */
    protected final String TAG = LogUtils.makeLogTag(this.getClass());

    /**
     * The process-wide default bus; subclasses may register on it, and releaseResources
     * unregisters this activity if it is registered.
     */
    protected final EventBus eventBus = EventBus.getDefault();

    /**
     * Non-null only when isUsingBackSwipeGesture returned true during onCreate, and set back to
     * null by releaseResources.
     */
    protected SwipeBack swipeBack;

    /**
     * When true, Back does nothing unless the current fragment consumes it; saved under
     * DISABLED_BACK and restored in onCreate.
     */
    private boolean disabledBack;
    /**
     * True from onStop until the next onStart; it decides whether setCurrentFragment commits now
     * or defers.
     */
    private boolean stopped;

    /**
     * Only the latest fragment set while stopped is kept; a second call before onStart replaces
     * the first.
     */
    private BaseFragment waitingForCommitFragment;

    /**
     * Builds an explicit Intent from the fragment's host activity, copies args as extras when
     * given, and starts it through the fragment.
     */
    protected static void startActivity(@NonNull final Fragment fragment, @NonNull final Class<? extends Activity> targetActivity, @Nullable final View sharedElement, @Nullable final Bundle args) {
        Intent intent = new Intent(fragment.getActivity(), targetActivity);
        if (args != null) {
            intent.putExtras(args);
        }
        fragment.startActivity(intent);
    }

    protected static void startActivity(@NonNull final Activity activity, @NonNull final Class<? extends Activity> targetActivity, @Nullable final View sharedElement, @Nullable final Bundle args) {
        final Intent intent = new Intent(activity, targetActivity);
        if (args != null) {
            intent.putExtras(args);
        }
        activity.startActivity(intent);
    }

    /**
     * Starting through the fragment with a request code routes the result back to that fragment's
     * onActivityResult.
     */
    protected static void startActivityForResult(@NonNull final Fragment fragment, @NonNull final Class<? extends Activity> targetActivity, @Nullable final View sharedElement, @Nullable final Bundle args, final int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), targetActivity);
        if (args != null) {
            intent.putExtras(args);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Layout inflated either as the SwipeBack content or directly as the content view.
     */
    protected abstract int getLayoutId();

    @Nullable
    protected BaseFragment getStartFragment() {
        return null;
    }

    @CallSuper
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isUsingBackSwipeGesture()) {
            // Wraps the activity so the layout becomes swipe-back content dragged from the left
            // edge, with R.layout.view_swipeback shown behind it.
            swipeBack = SwipeBack.attach(this, Position.LEFT)
                    .setDrawOverlay(true)
                    .setContentView(getLayoutId())
                    .setSwipeBackView(R.layout.view_swipeback);
            // Starts enabled; the restore step below may replace this with the disabled listener.
            swipeBack.setOnInterceptMoveEventListener(UiUtils.createEnabledMoveEventListener());
            // Hides the keyboard on every state change and slide step, so it does not stay over a
            // page being swiped away.
            swipeBack.setOnStateChangeListener(new SwipeBack.OnStateChangeListener() {
                @Override
                public void onStateChanged(final int state, final int oldState) {
                    KeyboardUtils.hideKeyboard(BaseActivity.this);
                }

                @Override
                public void onSlide(final float percent, final int state) {
                    KeyboardUtils.hideKeyboard(BaseActivity.this);
                }
            });
        } else {
            setContentView(getLayoutId());
        }
        // Only the disabled-back flag survives recreation; the swipe listener above is switched
        // to its disabled form when that flag is set.
        if (savedInstanceState != null) {
            disabledBack = savedInstanceState.getBoolean(DISABLED_BACK);
            if (disabledBack && swipeBack != null) {
                swipeBack.setOnInterceptMoveEventListener(UiUtils.createDisabledMoveEventListener());
            }
        }

    }

    /**
     * Subclasses return true to get the swipe gesture; onCreate and onBackPressed both read it.
     */
    protected boolean isUsingBackSwipeGesture() {
        return false;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a disabled Back survive recreation; onCreate reads it back.
        outState.putBoolean(DISABLED_BACK, disabledBack);
    }

    /**
     * Both require swipeBack to be non-null, so call them only in activities that use the swipe
     * gesture and before resources are released.
     */
    public final void enableBackAction() {
        swipeBack.setOnInterceptMoveEventListener(UiUtils.createEnabledMoveEventListener());
        disabledBack = false;
    }

    public final void disableBackAction() {
        swipeBack.setOnInterceptMoveEventListener(UiUtils.createDisabledMoveEventListener());
        disabledBack = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
        // Commits the fragment deferred by setCurrentFragment while stopped, then clears it so it
        // is committed only once.
        if (waitingForCommitFragment != null) {
            replaceFragment(waitingForCommitFragment);
            waitingForCommitFragment = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here on, setCurrentFragment defers its commit until onStart.
        stopped = true;
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @CallSuper
    @Override
    public void finish() {
        super.finish();
        releaseResources();
    }

    @CallSuper
    @Override
    public void finishAffinity() {
        super.finishAffinity();
        releaseResources();
    }

    /**
     * Runs from onDestroy, finish and finishAffinity, so it can run several times. The
     * isRegistered check keeps repeated calls harmless.
     */
    private void releaseResources() {
        swipeBack = null;
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    /**
     * Order matters: the keyboard is hidden, then a visible, resumed current fragment gets the
     * first chance and stops the press by returning true, then disabledBack blocks the default
     * handling. Otherwise onBackPressedCustom runs, and swipe-back activities below API 21 also
     * get a slide-out transition. The method is final, so subclasses change the default through
     * onBackPressedCustom.
     */
    @Override
    public final void onBackPressed() {
        KeyboardUtils.hideKeyboard(this);
        final BaseFragment baseFragment = getCurrentFragment();
        if (baseFragment != null
                && baseFragment.isVisible()
                && baseFragment.isResumed()
                && baseFragment.onBackPressed()) {
            return;
        }
        if (disabledBack) {
            return;
        }
        onBackPressedCustom();
        if (isUsingBackSwipeGesture() && Build.VERSION.SDK_INT < 21) {
            overridePendingTransition(R.anim.swipeback_stack_to_front, R.anim.swipeback_stack_right_out);
        }
    }

    /**
     * Default delegates to AppCompatActivity's own Back handling.
     */
    protected void onBackPressedCustom() {
        super.onBackPressed();
    }

    @Nullable
    public final BaseFragment getCurrentFragment() {
        // Null when no fragment carries the tag; the cast holds for fragments added by
        // replaceFragment, which only adds BaseFragment instances.
        return (BaseFragment) getSupportFragmentManager().findFragmentByTag(CURRENT_FRAGMENT);
    }

    @CallSuper
    public void setCurrentFragment(@NonNull final BaseFragment fragment) {
        if (stopped) {
            waitingForCommitFragment = fragment;
        } else {
            replaceFragment(fragment);
        }
    }

    /**
     * Replaces whatever is in R.id.container and tags the new fragment so getCurrentFragment finds
     * it; there is no back stack entry, so Back does not pop it. commit is asynchronous, so
     * getCurrentFragment may still return the old fragment until the transaction runs.
     */
    private void replaceFragment(final BaseFragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment, CURRENT_FRAGMENT)
                .commit();
    }

    protected final Locale getLocale() {
        return AndroidUtils.getLocale(this);
    }

}
