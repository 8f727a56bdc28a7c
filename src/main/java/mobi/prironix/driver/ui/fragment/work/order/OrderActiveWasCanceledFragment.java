/*
 * Shown after an active order was cancelled: the refresh button counts the remaining seconds down
 * in its caption and then returns to the work area, and a press returns at once. The timer and the
 * keep-screen-on flag are started in onResume and stopped in onPause, so they run only while the
 * fragment is resumed.
 */
package mobi.prironix.driver.ui.fragment.work.order;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.util.concurrent.TimeUnit;

import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.driver.R;
import mobi.prironix.driver.ui.fragment.work.MainActivityFragment;

public class OrderActiveWasCanceledFragment extends BaseFragment implements MainActivityFragment {
    /**
     * 10 seconds, that is 10000 ms.
     */
    private static final long WAITING_FOR_CLOSE_TTL = TimeUnit.SECONDS.toMillis(10);

    private Button btnRefresh;

    private WaitingToCloseTimer waitingToCloseTimer;

    public static OrderActiveWasCanceledFragment newInstance() {
        return new OrderActiveWasCanceledFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work_order_active_canceled;
    }

    @Override
    protected void findViews(View view) {
        btnRefresh = (Button) view.findViewById(R.id.btn_refresh);
    }

    @Override
    protected void customizeFragment(boolean isRestored, @NonNull Bundle savedInstanceState) {
        btnRefresh.setOnClickListener(view -> showWorkMap());
        // Created once here, so the deadline is fixed now; later pause and resume cycles restart
        // ticking but keep the same deadline, and time spent paused still counts.
        waitingToCloseTimer = new WaitingToCloseTimer();
    }

    private void showWorkMap() {
        getMainActivity().showWorkArea();
    }

    @Override
    public void onResume() {
        super.onResume();
        waitingToCloseTimer.start();
        // The screen stays on only while the fragment is resumed; onPause clears the flag again.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        waitingToCloseTimer.cancel();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void updateCaption(long seconds) {
        // The caption combines the close label with the remaining seconds through the
        // waiting_timer_format string.
        btnRefresh.setText(getString(R.string.waiting_timer_format, getString(R.string.btn_close), String.valueOf(seconds)));
    }

    /**
     * Runs for Long.MAX_VALUE ms, so it does not finish by itself. The real deadline is checked
     * against deadlineMillis on each one-second tick.
     */
    private class WaitingToCloseTimer extends CountDownTimer {
        private final long deadlineMillis;

        private WaitingToCloseTimer() {
            super(Long.MAX_VALUE, 1000);
            deadlineMillis = System.currentTimeMillis() + WAITING_FOR_CLOSE_TTL;
        }

        @Override
        public void onTick(long l) {
            // Ticks that arrive after the fragment is no longer valid do nothing.
            if (isFragmentStateValid()) {
                // Integer division truncates: with 9400 ms left this gives 9, and with 999 ms left
                // it gives 0, which closes the screen.
                final int secondsLeft = (int) (deadlineMillis - System.currentTimeMillis()) / 1000;
                if (secondsLeft <= 0) {
                    // Cancelling first stops further ticks, so showWorkMap is called only once.
                    cancel();
                    showWorkMap();
                } else {
                    updateCaption(secondsLeft);
                }
            }
        }

        @Override
        public void onFinish() {
            if (isFragmentStateValid()) {
                showWorkMap();
            }
        }
    }
}
