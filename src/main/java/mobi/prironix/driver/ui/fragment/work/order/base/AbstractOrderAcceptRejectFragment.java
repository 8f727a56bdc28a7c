/*
 * Handles the moment a driver takes an order. acceptOrder picks one of four paths from the order
 * kind, the test flag and the balance. Two paths send a REST request and carry the order in the
 * args; the result comes back as a bus event that onEvent handles. The others go straight to the
 * next screen or post an event. A successful accept posts ToCreateOrderTaxometerEvent, and a
 * successful offer opens the waiting-for-client screen. While the fragment is resumed the screen
 * is kept on, and a one-second timer calls the subclass's updateProgress. customizeFragment must
 * run before onResume, because it creates the timer.
 */
package mobi.prironix.driver.ui.fragment.work.order.base;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.view.WindowManager;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.event.LowBalanceEvent;
import mobi.prironix.driver.event.UpdateNavigationDrawerHeaderEvent;
import mobi.prironix.driver.event.order.state.OrderAcceptedEvent;
import mobi.prironix.driver.event.order.state.OrderNotActualEvent;
import mobi.prironix.driver.event.taximeter.ToCreateOrderTaxometerEvent;
import mobi.prironix.driver.model.Order;
import mobi.prironix.driver.model.rest.request.work.order.AcceptOrderRequest;
import mobi.prironix.driver.model.rest.request.work.order.NewOfferRequest;
import mobi.prironix.driver.model.rest.response.work.NewOfferResponse;
import mobi.prironix.driver.model.rest.response.work.OrderResultResponse;
import mobi.prironix.driver.repository.OrderRepository;
import mobi.prironix.driver.repository.RepositoryFactory;
import mobi.prironix.driver.rest.OrderRestService;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.fragment.work.MainActivityFragment;
import mobi.prironix.driver.ui.fragment.work.order.State3OrderWaitingForClientAcceptFragment;
import mobi.prironix.driver.ui.fragment.work.order.State4OrderAcceptedFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.Instant;

public abstract class AbstractOrderAcceptRejectFragment extends AbstractOrderStateFragment
		implements OrderStateFragment, MainActivityFragment, OrderAcceptRejectFragment {

	/**
	 * Bundle key for the order sent with each REST call; both response handlers read the same
	 * order back from event.getArgs() under this key.
	 */
	private static final String ORDER = "or";
	/**
	 * Argument key; when it is absent the flag reads false and the real server paths are used.
	 */
	protected static final String TEST_WORKFLOW = "tswfw";

	protected final WorkLocalStore workLocalStore = getLocalStore(WorkLocalStore.class);

	/**
	 * Exists only from customizeFragment until onDestroyView; onResume, onPause and
	 * stopProgressTimer all rely on it being set.
	 */
	private ProgressTimer progressTimer;
	protected OrderRepository orderRepository;

	protected final String TAG = LogUtils.makeLogTag(getClass());


	public boolean isTestWorkflow() {
		// Read again on each call, so every check in acceptOrder sees the current arguments.
		return getArguments().getBoolean(TEST_WORKFLOW, false);
	}


	@Override
	@CallSuper
	protected void customizeFragment(final boolean restored, @NonNull final Bundle savedInstanceState) {
		// A fresh timer for each customization; onResume starts this instance and onPause cancels
		// it.
		progressTimer = new ProgressTimer();

		// The test flag picks the repository, so test screens never get the real one.
		orderRepository = isTestWorkflow()
				? RepositoryFactory.createTestOrderRepository(getContext())
				: RepositoryFactory.createOrderRepository(getContext());
	}

	@Override
	@CallSuper
	public void onResume() {
		super.onResume();

		// Kept on only while resumed; onPause clears the same flag.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		progressTimer.start();
	}

	@Override
	@CallSuper
	public void onPause() {
		super.onPause();

		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		progressTimer.cancel();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The timer is an inner class that holds this fragment, so dropping it here ties its
		// lifetime to the view.
		progressTimer = null;
	}

	/**
	 * Lets a subclass stop the ticks early; the next onResume starts them again.
	 */
	protected final void stopProgressTimer() {
		progressTimer.cancel();
	}

	/**
	 * The checks run in this order, so a concurrent order becomes an offer and never reaches the
	 * balance check.
	 */
	protected final void acceptOrder(final Order order) {
		if (order.isConcurrentOrderType()) {
			if (isTestWorkflow()) {
				// The test path has no server offer, so the offer time is taken locally and the
				// offer id passed on is null.
				order.setOfferTime(Instant.now());
				getMainActivity().setCurrentFragment(
						State3OrderWaitingForClientAcceptFragment.newInstance(
								isTestWorkflow(),
								null,
								order
						)
				);
			} else {
				final Bundle args = new Bundle();
				// The order travels with the request so the response handler knows which order it
				// was.
				args.putParcelable(ORDER, order);
				startActionLoading(
						getString(R.string.order_offer_processing),
						RestService.getService(OrderRestService.class)
								.newOffer(new NewOfferRequest(order)),
						NewOfferResponseEvent.class,
						args);
			}

		} else if (order.isPaymentOrder() && workLocalStore.getBalance().compareTo(order.getCommission()) < 0) {
			// Refused locally, with no request: a balance of 50 against a commission of 60 gives
			// compareTo -1. An equal balance gives 0 and passes.
			eventBus.post(new LowBalanceEvent());
			SnackbarUtils.showLongSnackbar(getContainer(), R.string.order_accept_failed_payment_required);
			eventBus.post(new OrderNotActualEvent(order.getIdOrder()));

		} else if (isTestWorkflow()) {
			// Shows progress with no REST call; the posted event carries the flow on as a server
			// accept would.
			startActionLoading(getString(R.string.accept_order_processing));
			eventBus.post(new ToCreateOrderTaxometerEvent(order));

		} else {
			final Bundle args = new Bundle();
			args.putParcelable(ORDER, order);
			startActionLoading(
					getString(R.string.accept_order_processing),
					RestService.getService(OrderRestService.class)
							.acceptOrder(new AcceptOrderRequest(order)),
					OrderResultResponseEvent.class,
					args
			);
		}
	}


	/**
	 * MAIN_ORDERED queues delivery on the main thread, so the UI calls here are allowed.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onEvent(final OrderResultResponseEvent event) {
		final Order order = event.getArgs().getParcelable(ORDER);
		if (event.isSuccess()) {
			final OrderResultResponse model = event.getModel();
			// The stored balance changes only when the response carries one; the drawer header is
			// then asked to refresh.
			if (model.isBalancePresent()) {
				workLocalStore.updateBalance(model);
				eventBus.post(new UpdateNavigationDrawerHeaderEvent());
			}
			LogUtils.LOGI(TAG, "Order %s accepted", order.getIdOrder());
			// The same event the test path posts directly, so both paths end in the same place.
			eventBus.post(new ToCreateOrderTaxometerEvent(order));
		} else {
			showAcceptError(event, order);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onEvent(final NewOfferResponseEvent event) {
		final Order order = event.getArgs().getParcelable(ORDER);
		if (event.isSuccess()) {
			final NewOfferResponse model = event.getModel();
			// The server's creation time replaces any local offer time. The test flag is false
			// because only the non-test path sends newOffer.
			order.setOfferTime(model.getCreated());
			getMainActivity().setCurrentFragment(State3OrderWaitingForClientAcceptFragment.newInstance(
					false, model.getIdOffer(), order
			));
		} else {
			showAcceptError(event, order);
		}
	}

	/**
	 * The first matching status wins: concurrent change, then not found, then payment required,
	 * and anything else counts as an internal error.
	 */
	private void showAcceptError(final AbstractRestResultEvent event, final Order order) {
		if (event.isConcurrentChange()) {
			SnackbarUtils.showLongSnackbar(getContainer(),
					R.string.order_accept_failed_concurrent_change);
		} else if (event.isNotFound()) {
			SnackbarUtils.showLongSnackbar(getContainer(),
					R.string.order_accept_failed_not_found);
		} else if (event.isPaymentRequired()) {
			eventBus.post(new LowBalanceEvent());
			SnackbarUtils.showLongSnackbar(getContainer(), R.string.order_accept_failed_payment_required);
		} else {
			SnackbarUtils.showLongSnackbar(getContainer(),
					R.string.order_accept_failed_internal_error);
		}

		// Posted for every failure kind, so the order is always dropped once an accept fails.
		eventBus.post(new OrderNotActualEvent(order.getIdOrder()));
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onEvent(final OrderAcceptedEvent event) {
		getMainActivity().setCurrentFragment(State4OrderAcceptedFragment.newInstance());
	}

	protected abstract void updateProgress();

	private class ProgressTimer extends CountDownTimer {

		private ProgressTimer() {
			// A duration of Long.MAX_VALUE means the countdown never runs out, so it ticks every
			// 1000 ms until cancelled and onFinish never matters.
			super(Long.MAX_VALUE, 1000L);
		}

		@Override
		public void onTick(final long millisUntilFinished) {
			// Ticks can still arrive when the fragment is not in a usable state; those are
			// skipped.
			if (isFragmentStateValid()) {
				updateProgress();
			}
		}

		@Override
		public void onFinish() {
		}

	}

	/**
	 * Empty subclasses give each response its own type, so each is routed to the matching onEvent.
	 */
	public static final class OrderResultResponseEvent extends AbstractRestResultEvent<OrderResultResponse> {
	}

	public static final class NewOfferResponseEvent extends AbstractRestResultEvent<NewOfferResponse> {
	}

}
