/*
 * Shows the screen before a work session starts: six buttons open settings editors through
 * SettingsChangeActivity, and a demo button starts a demonstration. The demo button first shows an
 * info dialog. Its OK callback starts the demo foreground service and replaces the screen with the
 * example map fragment. An optional argument shows a one-time "demo completed" snackbar when the
 * screen opens.
 */
package mobi.prironix.driver.ui.fragment.work;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import mobi.prironix.common.ui.dialog.InfoDialog;
import mobi.prironix.common.ui.listener.HelpClickListener;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.service.WorkDemoForegroundService;
import mobi.prironix.driver.ui.activity.SettingsChangeActivity;
import mobi.prironix.driver.ui.fragment.tool.WorkMapExampleFragment;

public class WorkStartFragment extends AbstractWorkStartFragment implements View.OnClickListener,
        HelpClickListener, InfoDialog.InfoDialogClickListener {
    /**
     * Argument key for the flag that requests the demo-completed snackbar.
     */
    private static final String SHOW_DEMO_COMPLETED_MESSAGE = "q";
    /**
     * Dialog id passed to InfoDialog.show and returned to onInfoDialogOkButtonClicked.
     */
    private static final String SHOW_DEMO_INFO_MESSAGE_DIALOG_ID = WorkStartFragment.class.getSimpleName() + "1";
    private View btnFilters;
    //notifications
    private View btnNotification;
    //radiuses
    private View btnRadiuses;
    private View btnCarUsage;
    //rates
    private View btnRates;
    //services
    private View btnServices;
    //demo
    private Button btnStartDemo;

    /**
     * Use this variant after a demo ends. Passing true shows the completion snackbar on the next
     * activity creation.
     */
    public static WorkStartFragment newInstance(boolean showDemoCompletedMessage) {
        WorkStartFragment fragment = new WorkStartFragment();
        Bundle args = new Bundle();
        args.putBoolean(SHOW_DEMO_COMPLETED_MESSAGE, showDemoCompletedMessage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets no arguments, so getArguments returns null and onActivityCreated shows no snackbar.
     */
    public static WorkStartFragment newInstance() {
        return new WorkStartFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work_start;
    }

    @Override
    protected void findViews(View view) {
        // The superclass finds its own views first, and the remaining lookups add this layout's
        // buttons.
        super.findViews(view);
        btnFilters = view.findViewById(R.id.medium_button_action_filters);
        btnNotification = view.findViewById(R.id.medium_button_action_notifications);
        btnRadiuses = view.findViewById(R.id.medium_button_action_radiuses);
        btnCarUsage = view.findViewById(R.id.medium_button_action_car_usage);
        btnRates = view.findViewById(R.id.medium_button_action_rates);
        btnServices = view.findViewById(R.id.medium_button_action_services);
        btnStartDemo = view.findViewById(R.id.bt_start_demo);
    }

    @Override
    protected void customizeFragment(boolean restored, @NonNull Bundle savedInstanceState) {
        // The base setup runs before the listeners are attached. Every button shares this
        // fragment's onClick, which dispatches by view id.
        super.customizeFragment(restored, savedInstanceState);
        btnFilters.setOnClickListener(this);
        btnNotification.setOnClickListener(this);
        btnRadiuses.setOnClickListener(this);
        btnCarUsage.setOnClickListener(this);
        btnRates.setOnClickListener(this);
        btnServices.setOnClickListener(this);
        btnStartDemo.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.getBoolean(SHOW_DEMO_COMPLETED_MESSAGE, false)) {
            // The flag is removed from the kept arguments, so a later recreation of the activity
            // does not show the snackbar again.
            args.remove(SHOW_DEMO_COMPLETED_MESSAGE);
            // Posts the snackbar 100 ms later through the demo button's message queue, after the
            // layout is attached.
            btnStartDemo.postDelayed(
                    () -> SnackbarUtils.showShortSnackbar(getContainer(), R.string.notification_demo_completed_ticker),
                    100);
        }
    }

    @Override
    public void onClick(View v) {
        // Each settings editor is given the clicked view itself, and ids that are not listed are
        // ignored.
        switch (v.getId()) {
            case R.id.medium_button_action_car_usage:
                SettingsChangeActivity.changeCarUsage(this, btnCarUsage);
                break;
            case R.id.medium_button_action_filters:
                SettingsChangeActivity.changeFilters(this, btnFilters);
                break;
            case R.id.medium_button_action_notifications:
                SettingsChangeActivity.changeSoundNotification(this, btnNotification);
                break;
            case R.id.medium_button_action_radiuses:
                SettingsChangeActivity.changeRadiusSelector(this, btnRadiuses);
                break;
            case R.id.medium_button_action_rates:
                SettingsChangeActivity.changeRates(this, btnRates);
                break;
            case R.id.medium_button_action_services:
                SettingsChangeActivity.changeServices(this, btnServices);
                break;
            case R.id.bt_start_demo:
                onBtnStartDemoClick();
                break;
        }
    }

    private void onBtnStartDemoClick() {
        // The demo starts only after the user confirms this dialog, in
        // onInfoDialogOkButtonClicked.
        InfoDialog.show(this, SHOW_DEMO_INFO_MESSAGE_DIALOG_ID, getString(R.string.demo_info_message));
    }

    @Override
    public void onInfoDialogOkButtonClicked(@NonNull String dialogId) {
        // The dialog id is not checked. The service starts before the screen switches to the
        // example map.
        WorkDemoForegroundService.startService(getActivity());
        getMainActivity().setTitledFragment(WorkMapExampleFragment.newInstance(), R.string.activity_title_demonstration);
    }

    @Override
    public void onHelpClicked() {
        super.onHelpClicked();
    }

    @Nullable
    @Override
    public Button getBtnStartDemo() {
        // Is null until findViews has run.
        return btnStartDemo;
    }
}
