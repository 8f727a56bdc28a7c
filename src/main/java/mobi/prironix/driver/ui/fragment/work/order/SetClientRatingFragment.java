/*
 * Lets the driver rate a client as regular, unscrupulous or dangerous with three buttons.
 * newInstance puts the client id and a test-flow flag into the arguments, which customizeFragment
 * reads back. Each click maps to a ClientRate and goes to setClientRate. The test flow skips the
 * server, while the normal flow sends the rating through startActionLoading and gets the reply as
 * a DriverPersonalRatingSetRequestEvent on the bus. Either way, showMessageAndClose shows a
 * snackbar and then finishes the activity.
 */
package mobi.prironix.driver.ui.fragment.work.order;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.ui.listener.HelpClickListener;
import mobi.prironix.common.utils.DimensionUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.logic.ClientRate;
import mobi.prironix.driver.model.rest.request.DriverPersonalRatingSetRequest;
import mobi.prironix.driver.rest.RatingRestService;
import mobi.prironix.driver.utils.TapTargetPromptUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetClientRatingFragment
        extends BaseDataLoaderFragment implements View.OnClickListener, HelpClickListener {
    /**
     * Short keys for the argument Bundle; they must match between newInstance and
     * customizeFragment.
     */
    private static final String ID_CLIENT = "ic";
    private static final String TEST_WORK_FLOW = "twf";

    private Button btnRegularClient;
    private Button btnUnscrupulousClient;
    private Button btnDangerClient;
    private ImageView ivClientIcon;

    private Long idClient;
    private boolean testWorkFlow;

    public static SetClientRatingFragment newInstance(Long clientId, boolean testWorkFlow) {
        final Bundle args = new Bundle();
        // clientId is unboxed here, so a null id throws NullPointerException.
        args.putLong(ID_CLIENT, clientId);
        args.putBoolean(TEST_WORK_FLOW, testWorkFlow);
        final SetClientRatingFragment fragment = new SetClientRatingFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_set_client_rating;
    }

    @Override
    protected void findViews(View view) {
        btnRegularClient = (Button) view.findViewById(R.id.btn_regular_client);
        btnUnscrupulousClient = (Button) view.findViewById(R.id.btn_unscrupulous_client);
        btnDangerClient = (Button) view.findViewById(R.id.btn_danger_client);
        ivClientIcon = (ImageView) view.findViewById(R.id.iv_client_icon);
    }

    @Override
    protected void customizeFragment(boolean isRestored, @NonNull Bundle savedInstanceState) {
        // Registered before any button can be clicked, so the reply event of a rating request has
        // a receiver.
        eventBus.register(this);

        btnRegularClient.setOnClickListener(this);
        btnUnscrupulousClient.setOnClickListener(this);
        btnDangerClient.setOnClickListener(this);

        // Bundle.getLong returns 0 when the key is missing, which only happens for instances not
        // built through newInstance.
        idClient = getArguments().getLong(ID_CLIENT);
        testWorkFlow = getArguments().getBoolean(TEST_WORK_FLOW);

        // In landscape, the icon is hidden on every screen size whose ScreenSize ordinal is at or
        // below normal, to leave room for the buttons.
        if (DimensionUtils.getScreenOrientation(getContext()) == DimensionUtils.ScreenOrientation.landscape
                && DimensionUtils.getScreenSize(getContext()).ordinal()
                <= DimensionUtils.ScreenSize.normal.ordinal()) {
            ivClientIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity; clicks from any other view do nothing.
        if (v == btnRegularClient) {
            setClientRate(ClientRate.regular);
        } else if (v == btnUnscrupulousClient) {
            setClientRate(ClientRate.unscrupulous);
        } else if (v == btnDangerClient) {
            setClientRate(ClientRate.danger);
        }
    }

    private void setClientRate(ClientRate rate) {
        // In the test flow no request is sent, but the driver sees the same success message and
        // exit.
        if (testWorkFlow) {
            showMessageAndClose();
        } else {
            startActionLoading(RestService.getService(RatingRestService.class)
                            .setClientRate(new DriverPersonalRatingSetRequest(idClient, rate)),
                    DriverPersonalRatingSetRequestEvent.class);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(DriverPersonalRatingSetRequestEvent event) {
        // Only success closes the screen; every failure, including user errors, goes to
        // handleError and leaves the buttons usable.
        if (event.isSuccess()) {
            hideLoading();
            // Buttons are disabled so that a second rating cannot be sent while the snackbar is
            // shown.
            btnRegularClient.setClickable(false);
            btnUnscrupulousClient.setClickable(false);
            btnDangerClient.setClickable(false);
            showMessageAndClose();
        } else {
            handleError(event);
        }
    }

    private void showMessageAndClose() {
        SnackbarUtils.showShortSnackbar(getContainer(), R.string.set_client_rating_successful, () -> {
            // The snackbar callback may run after the fragment is gone, so the activity is
            // finished only if the fragment state is still valid.
            if (isFragmentStateValid()) {
                getCurrentActivity().finish();
            }
        });
    }

    @Override
    public void onHelpClicked() {
        // Help is offered only when there is no loading error and no request in progress; the
        // prompts cover the three rating buttons in order.
        if (!isDataLoadingError() && !isProgress()) {
            final FragmentActivity activity = getActivity();
            createTapTargetSequence()
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btnRegularClient,
                            R.string.help_rating_regular_title,
                            R.string.help_rating_regular_description))
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btnUnscrupulousClient,
                            R.string.help_rating_unscrupulous_title,
                            R.string.help_rating_unscrupulous_description))
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btnDangerClient,
                            R.string.help_rating_danger_title,
                            R.string.help_rating_danger_description))
                    .show();
        } else {
            SnackbarUtils.showShortSnackbar(getContainer(), R.string.help_not_available);
        }
    }


    /**
     * Marks the result of the rating request so that the bus routes it to this fragment's onEvent.
     */
    public static final class DriverPersonalRatingSetRequestEvent
            extends AbstractRestResultEvent<EmptyBodyResponse> {
    }
}
