/*
 * Start screen that builds on AbstractWorkStartFragment and adds a demo button and a logo. The
 * demo button opens an info dialog, and its OK button starts the demo foreground service and
 * switches the main activity to the work map example titled as a demonstration. The help tour
 * starts by itself when the quick-help store says the welcome screen should be shown, and that
 * flag is then cleared. The logo is hidden on screens too small for it.
 */
package mobi.prironix.driver.ui.fragment.work;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import mobi.prironix.common.ui.dialog.InfoDialog;
import mobi.prironix.common.ui.listener.HelpClickListener;
import mobi.prironix.common.utils.DimensionUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.service.WorkDemoForegroundService;
import mobi.prironix.driver.storage.QuickHelpLocalStore;
import mobi.prironix.driver.ui.fragment.tool.WorkMapExampleFragment;

public class WelcomeFragment extends AbstractWorkStartFragment implements HelpClickListener,
        InfoDialog.InfoDialogClickListener {

    /**
     * Dialog id made of the class's simple name with "1" appended.
     */
    private static final String SHOW_DEMO_INFO_MESSAGE_DIALOG_ID =
            WelcomeFragment.class.getSimpleName() + 1;
    private final QuickHelpLocalStore quickHelpLocalStore = getLocalStore(QuickHelpLocalStore.class);
    private Button btnStartDemo;
    private ImageView ivLogo;

    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        btnStartDemo = view.findViewById(R.id.bt_start_demo);
        ivLogo = view.findViewById(R.id.iv_logo);
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work_welcome;
    }

    @Override
    protected void customizeFragment(boolean isRecreated, @NonNull Bundle savedInstanceState) {
        super.customizeFragment(isRecreated, savedInstanceState);
        btnStartDemo.setOnClickListener(v -> onBtnStartDemoClick());
        DimensionUtils.ScreenSize screenSize = DimensionUtils.getScreenSize(getContext());
        // The logo is hidden on a small screen, or in landscape when the size compares below
        // large. For example, a normal-size screen in landscape hides it, while a large screen in
        // landscape keeps it.
        if ((DimensionUtils.getScreenOrientation(getContext()) == DimensionUtils.ScreenOrientation.landscape
                && screenSize.compareTo(DimensionUtils.ScreenSize.large) < 0)
                || screenSize == DimensionUtils.ScreenSize.small) {
            ivLogo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (quickHelpLocalStore.shouldWelcomeScreenBeShown()) {
            // Posting to the button's message queue starts the help tour after the current setup
            // pass rather than in the middle of it.
            btnStartDemo.post(this::onHelpClicked);
        }
        // The flag is cleared on every creation, whether or not the tour was started.
        quickHelpLocalStore.dontWelcomeScreenShowAgain();
    }

    private void onBtnStartDemoClick() {
        InfoDialog.show(WelcomeFragment.this, SHOW_DEMO_INFO_MESSAGE_DIALOG_ID,
                getString(R.string.demo_info_message));
    }

    @Override
    public void onInfoDialogOkButtonClicked(@NonNull String dialogId) {
        // The demo service is started before the main activity swaps in the demonstration map
        // fragment.
        WorkDemoForegroundService.startService(getActivity());
        getMainActivity().setTitledFragment(WorkMapExampleFragment.newInstance(),
                R.string.activity_title_demonstration);
    }

    @Override
    public void onHelpClicked() {
        super.onHelpClicked();
    }

    /**
     * Returns the demo button. It is null until findViews has run.
     */
    @Nullable
    @Override
    public Button getBtnStartDemo() {
        return btnStartDemo;
    }

}
