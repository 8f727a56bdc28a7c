/*
 * Base for activities built on the toolbar template. After super.onCreate it looks up the toolbar
 * and configures it. It then keeps the toolbar's title and help action in step with the current
 * fragment. Every fragment change through setCurrentFragment rewires the help button: to the
 * fragment when it implements HelpClickListener, otherwise to nothing. The title is saved in the
 * instance state and restored on recreation, and the restored fragment's help action is rewired at
 * the same time. Toolbar callbacks show status snackbars or an info dialog; the hamburger callback
 * does nothing unless a subclass overrides it.
 */
package mobi.prironix.driver.ui.base;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;

import mobi.prironix.common.ui.activity.BaseActivity;
import mobi.prironix.common.ui.dialog.InfoDialog;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.common.ui.listener.HelpClickListener;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.ui.view.Toolbar;

public abstract class BaseToolbarActivity extends BaseActivity {

    private static final String TOOLBAR_TITLE = "ay";

    private Toolbar toolbar;

    @Override
    @CallSuper
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar must be found before setupToolbar and setCurrentFragment run, because both
        // dereference it.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar();
        if (savedInstanceState == null) {
            @Nullable final BaseFragment startFragment = getStartFragment();
            if (startFragment != null)
                setCurrentFragment(startFragment);
        } else {
            // The saved title is reapplied only when one was stored, leaving the toolbar's default
            // otherwise.
            @Nullable final String title = savedInstanceState.getString(TOOLBAR_TITLE);
            if (title != null)
                toolbar.setToolbarTitle(title);
            // A restored fragment does not pass through setCurrentFragment, so its help action has
            // to be wired here.
            setHelpAction(getCurrentFragment());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The title is stored as a plain String under the key read back in onCreate.
        outState.putString(TOOLBAR_TITLE, toolbar.getToolbarTitle().toString());
    }

    public final Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Subclasses may override this; by default the toolbar gets a title and a back action.
     */
    protected void setupToolbar() {
        toolbar.setupTitledWithBackAction();
    }

    public void onHamburgerButtonClicked() {
    }

    public void onNetworkOfflineClicked() {
        // The snackbar is anchored to the current fragment's container view.
        SnackbarUtils.showMediumSnackbar(getCurrentFragment().getContainer(), R.string.internet_not_available_notification);
    }

    public void onGPSOfflineClicked() {
        SnackbarUtils.showMediumSnackbar(getCurrentFragment().getContainer(), R.string.gps_not_available_notification);
    }

    public void onSosClicked() {
        InfoDialog.show(this, getString(R.string.tv_feature_temporary_not_available), Gravity.CENTER);
    }

    @Override
    public void setCurrentFragment(@NonNull BaseFragment fragment) {
        super.setCurrentFragment(fragment);
        setHelpAction(fragment);
    }

    private void setHelpAction(@NonNull BaseFragment current) {
        if (current instanceof HelpClickListener) {
            toolbar.setHelpAction((HelpClickListener) current);
        } else {
            toolbar.setHelpAction(null);
        }
    }

    public final void setTitledFragment(BaseFragment fragment, int title) {
        setCurrentFragment(fragment);
        // Untitled toolbars keep their content, and the title resource is applied only in titled
        // mode.
        if (toolbar.isTitled())
            toolbar.setToolbarTitle(title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_toolbar_template;
    }
}
