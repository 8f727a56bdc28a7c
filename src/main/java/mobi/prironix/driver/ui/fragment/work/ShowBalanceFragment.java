/*
 * Shows the driver's balance and a note on how long it will last. At creation it renders values
 * cached in the work store, with the minimum balance derived from the stored rate. The refresh
 * button fetches the balance from the REST service, and the result arrives as a
 * BalanceResponseEvent. That result is saved to the store, the navigation drawer header is updated
 * and the screen is rendered again. Which note appears depends on an active work session, a future
 * session end time and the number of work days the balance covers.
 */
package mobi.prironix.driver.ui.fragment.work;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.ui.listener.HelpClickListener;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.common.utils.FormatUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.response.work.BalanceResponse;
import mobi.prironix.driver.rest.WorkRestService;
import mobi.prironix.driver.storage.RateLocalStore;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.ui.activity.ShowDataActivity;
import mobi.prironix.driver.utils.TapTargetPromptUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.LocalDateTime;

public class ShowBalanceFragment extends BaseDataLoaderFragment implements MainActivityFragment, HelpClickListener {

    private final UnitsLocalStore unitsLocalStore = getLocalStore(UnitsLocalStore.class);
    private final WorkLocalStore workLocalStore = getLocalStore(WorkLocalStore.class);
    private final RateLocalStore rateLocalStore = getLocalStore(RateLocalStore.class);
    private TextView tvMessage;
    private TextView tvNotes;
    private Button btnRefresh;

    public static ShowBalanceFragment newInstance() {
        return new ShowBalanceFragment();
    }

    @Override
    protected void findViews(View view) {
        tvMessage = view.findViewById(R.id.tv_message);
        tvNotes = view.findViewById(R.id.tv_notes);
        btnRefresh = view.findViewById(R.id.btn_refresh);
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work_show_balance;
    }

    @Override
    protected void customizeFragment(boolean isRecreated, @NonNull Bundle savedInstanceState) {
        eventBus.register(this);
        // Each tap starts a new balance request, and its result arrives in onEvent.
        btnRefresh.setOnClickListener(v -> startActionLoading(RestService.getService(WorkRestService.class)
                .getBalance(), BalanceResponseEvent.class));
        tvMessage.setOnClickListener(v -> {
            // Tapping the balance amount opens the payment history report.
            ShowDataActivity.showPaymentHistoryReport(ShowBalanceFragment.this, tvMessage);
        });
        // The minimum balance is 10% of the rate's minimum cost, rounded HALF_UP to 2 decimals,
        // for example 125.35 × 0.1 = 12.535, which becomes 12.54.
        showBalanceResponse(new BalanceResponse(workLocalStore.getBalance(), workLocalStore.getDailyPayment(),
                rateLocalStore.getRate().getMinCost().multiply(new BigDecimal("0.1")).setScale(2,
                        RoundingMode.HALF_UP)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(BalanceResponseEvent event) {
        if (event.isSuccess()) {
            hideLoading();
            // The response is written to the work store, whose values seed this screen the next
            // time it is created.
            workLocalStore.updateBalance(event.getModel());
            getMainActivity().updateNavigationDrawerHeader();
            showBalanceResponse(event.getModel());
        } else {
            handleError(event);
        }
    }

    private void showBalanceResponse(BalanceResponse balanceResponse) {
        setCurrentBalance(balanceResponse);
        setEstimate(balanceResponse);
    }

    private void setCurrentBalance(BalanceResponse balanceResponse) {
        tvMessage.setText(FormatUtils.format(getContext(), balanceResponse.getBalance(),
                unitsLocalStore.getNationalCurrency()));
    }

    private void setEstimate(BalanceResponse balanceResponse) {
        // Choice of note: an active session shows the end time. An inactive session whose end is
        // still ahead also shows the end time. Otherwise a positive day count gives the estimate,
        // and zero or fewer days gives the low-balance warning.
        String endSession = workLocalStore.getEndSessionAsISO8601String();
        if (workLocalStore.isWorkActive()) {
            showEndSessionEndInfoMessage(endSession);
        } else {
            // A null end time skips the comparison. compareTo greater than 0 means the end lies
            // strictly after now.
            if (endSession != null
                    && DateTimeUtils.toDateTime(endSession).compareTo(LocalDateTime.now()) > 0) {
                showEndSessionEndInfoMessage(endSession);
            } else {
                int workDayCount = balanceResponse.getWorkDayCount();
                if (workDayCount > 0) {
                    showWorkSessionCountEstimateInfoMessage(workDayCount, balanceResponse.getDailyPayment());
                } else {
                    showNotEnoughBalanceWarningMessage(balanceResponse.getDailyPayment(), balanceResponse.getMinBalance());
                }
            }
        }
    }

    private void showNotEnoughBalanceWarningMessage(BigDecimal dailyPayment, BigDecimal minBalance) {
        String preText = getString(R.string.tv_your_balance_estimate_failed, getPayment(dailyPayment),
                getPayment(minBalance));
        String clickablePartText = getString(R.string.nav_top_up_balance);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                getMainActivity().showTopUpBalance();
            }
        };
        // The clickable span covers only the appended link text, from the length of preText to the
        // end. For example, a 40-character preText and a 10-character link give a span from 40 to
        // 50.
        SpannableString spannableString = new SpannableString(preText + clickablePartText);
        spannableString.setSpan(clickableSpan, preText.length(), spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvNotes.setText(spannableString);
        tvNotes.setTextColor(getResources().getColor(R.color.error));
        // LinkMovementMethod is needed for the span to react to taps. The other notes reset it to
        // null so plain text has no link handling.
        tvNotes.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showWorkSessionCountEstimateInfoMessage(int workDayCount, BigDecimal dailyPayment) {
        String message = getString(R.string.tv_your_balance_estimate_ok, getPayment(dailyPayment),
                String.valueOf(workDayCount));
        tvNotes.setText(message);
        tvNotes.setTextColor(getResources().getColor(R.color.secondary_text));
        tvNotes.setMovementMethod(null);
    }

    private String getPayment(BigDecimal dailyPayment) {
        return FormatUtils.format(getContext(), dailyPayment, unitsLocalStore.getNationalCurrency());
    }

    private void showEndSessionEndInfoMessage(String endSession) {
        String message = getString(R.string.tv_your_balance_work_active,
                DateTimeUtils.getLocalDateTime(getContext(), endSession));
        tvNotes.setText(message);
        tvNotes.setTextColor(getResources().getColor(R.color.secondary_text));
        tvNotes.setMovementMethod(null);
    }

    @Override
    public void onHelpClicked() {
        // Help is refused with a snackbar while loading or after a load error.
        if (isDataLoadingError() || isProgress()) {
            SnackbarUtils.showShortSnackbar(getContainer(), R.string.help_not_available);
        } else {
            MainActivity activity = getMainActivity();
            createTapTargetSequence()
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, tvMessage,
                            R.string.help_show_balance_report_title,
                            R.string.help_show_balance_report_description))
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btnRefresh,
                            R.string.help_show_balance_refresh_title,
                            R.string.help_show_balance_refresh_description))
                    .show();
        }
    }

    /**
     * Event type for the balance request. Its class routes the result to onEvent.
     */
    public static final class BalanceResponseEvent extends AbstractRestResultEvent<BalanceResponse> {
    }

}
