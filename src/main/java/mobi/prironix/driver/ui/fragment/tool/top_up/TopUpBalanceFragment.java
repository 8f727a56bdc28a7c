/*
 * Lets a driver top up their balance through an external payment page, converting the entered
 * amount when the payment currency differs from the national one. On start it loads payment
 * parameters from the server, unless they were restored from saved state, and shows the daily
 * payment. A valid amount then goes through a chain of REST calls whose results come back as
 * event-bus events: first a payment id, then an encoded hash. Each step passes one shared argument
 * bundle on to the next. The last step opens a web page, and `onResume` resets the form once the
 * user comes back.
 */
package mobi.prironix.driver.ui.fragment.tool.top_up;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.math.BigDecimal;
import java.math.RoundingMode;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.model.logic.CurrencyUnit;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.storage.AccountLocalStore;
import mobi.prironix.common.storage.LocationLocalStore;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.dialog.ConfirmDialog;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.ui.listener.ValidationListener;
import mobi.prironix.common.ui.view.UnitView;
import mobi.prironix.common.utils.ExternalAppUtils;
import mobi.prironix.common.utils.FormatUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.common.utils.UiUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.PrironixApplication;
import mobi.prironix.driver.model.rest.response.InitPaymentResponse;
import mobi.prironix.driver.model.rest.response.payment.PaymentEncodeResponse;
import mobi.prironix.driver.model.rest.response.payment.PaymentIdResponse;
import mobi.prironix.driver.rest.ParamsRestService;
import mobi.prironix.driver.rest.PaymentRestService;
import mobi.prironix.driver.ui.fragment.work.MainActivityFragment;
import mobi.prironix.driver.utils.AppUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself on the event bus, so each REST result event below is delivered on the main
 * thread in posting order.
 */
public class TopUpBalanceFragment extends BaseDataLoaderFragment implements MainActivityFragment, ValidationListener,
		ConfirmDialog.ConfirmDialogClickListener {

	/**
	 * Key in the saved-instance bundle; `ID_PAYMENT` has the same value but is only used in
	 * request argument bundles, so the two never meet.
	 */
	private static final String INIT_PAYMENT = "ip";
	private static final String ADD_FUNDS_CLICKED = "afc";

	private static final String CROSS_RATE_DIALOG = "crd";

	/**
	 * Keys of the argument bundle that travels from `addFunds` through both REST response events.
	 */
	private static final String ID_PAYMENT = "ip";
	private static final String PAYMENT_AMOUNT = "pa";
	private static final String NATIONAL_AMOUNT = "na";

	private final AccountLocalStore accountLocalStore = getLocalStore(AccountLocalStore.class);
	private final LocationLocalStore locationLocalStore = getLocalStore(LocationLocalStore.class);
	private final UnitsLocalStore unitsLocalStore = getLocalStore(UnitsLocalStore.class);

	/**
	 * Validation rejects an empty or whitespace-only amount before `onValidationSucceeded` runs.
	 */
	@NotEmpty(messageResId = R.string.validation_empty, trim = true)
	private EditText etAmount;
	private TextInputLayout etAmountWrapper;
	private Button btnBalanceTopUp;
	private TextView tvDescription;
	private UnitView uvDailyPayment;

	/**
	 * Set once the payment page has been opened; `onResume` reads it to reset the screen when the
	 * user returns. It is saved with instance state so a recreated fragment still resets.
	 */
	private boolean addFundsClicked;
	/**
	 * Server payment parameters holding the daily payment and the national-to-payment cross rate;
	 * the conversion and `setupData` need it to be non-null.
	 */
	private InitPaymentResponse initPaymentResponse;

	public static TopUpBalanceFragment newInstance() {
		return new TopUpBalanceFragment();
	}

	@Override
	protected void findViews(final View parentView) {
		etAmountWrapper = (TextInputLayout) parentView.findViewById(R.id.et_amount_wrapper);
		etAmount = (EditText) parentView.findViewById(R.id.et_amount);
		btnBalanceTopUp = (Button) parentView.findViewById(R.id.btn_balance_top_up);
		tvDescription = (TextView) parentView.findViewById(R.id.tv_description);
		uvDailyPayment = (UnitView) parentView.findViewById(R.id.uv_daily_payment);
	}

	@Override
	protected void customizeFragment(final boolean reused, @NonNull final Bundle state) {
		// Registering here, before any loading starts, ensures the response events below have a
		// subscriber.
		eventBus.register(this);

		UiUtils.bindErrorView(etAmount, etAmountWrapper);
		addFloatActionButtonBehaviour(btnBalanceTopUp);

		// `validate` runs the annotation checks and calls back `onValidationSucceeded` only when
		// they pass.
		btnBalanceTopUp.setOnClickListener(v -> validate(v));

		tvDescription.setText(getString(R.string.tv_top_up_description,
				getString(unitsLocalStore.getNationalCurrency().getInFullName())));

		AppUtils.setOswaldTypeface(uvDailyPayment, (PrironixApplication) getApplication(), Typeface.NORMAL);

		// Restores the flag and the loaded parameters, so `onActivityCreated` can skip the init
		// request.
		if (reused) {
			addFundsClicked = state.getBoolean(ADD_FUNDS_CLICKED);
			initPaymentResponse = state.getParcelable(INIT_PAYMENT);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_tool_top_up_balance;
	}

	@Override
	public void onSaveInstanceState(@NonNull final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(ADD_FUNDS_CLICKED, addFundsClicked);
		outState.putParcelable(INIT_PAYMENT, initPaymentResponse);
	}

	@Override
	public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Null on a fresh start, so the parameters are fetched for the current national and
		// payment currencies.
		if (initPaymentResponse == null) {
			final PaymentRestService service = RestService.getService(PaymentRestService.class);
			startInitLoading(service.initPayment(unitsLocalStore.getNationalCurrency(),
					unitsLocalStore.getPaymentCurrency()), InitPaymentResponseEvent.class);
		} else {
			setupData();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onEvent(final InitPaymentResponseEvent event) {
		if (event.isSuccess()) {
			initPaymentResponse = event.getModel();
			hideLoading();
			setupData();
		} else {
			handleError(event);
		}
	}

	/**
	 * Only called once `initPaymentResponse` is set, either after the init event or after a
	 * restore.
	 */
	private void setupData() {
		uvDailyPayment.setValue(initPaymentResponse.getDaily(), unitsLocalStore.getNationalCurrency());
	}

	@Override
	public void onValidationSucceeded() {
		// When both currencies match, the entered amount serves as both the payment amount and the
		// national amount, and no confirmation is asked.
		if (unitsLocalStore.isPaymentCurrencyNational()) {
			final String amount = etAmount.getText().toString();
			addFunds(amount, amount);
		} else {
			final Context context = getContext();
			// Text of the form one national unit equals `cross` payment units, shown in the
			// warning.
			final String exchangeRate = getExchangeRate(context);

			// Entered amount converted with the cross rate, asked to be confirmed before paying
			final BigDecimal paymentAmount = new BigDecimal(etAmount.getText().toString())
					.multiply(initPaymentResponse.getCross()).setScale(2, RoundingMode.HALF_UP);

			// The converted amount rides in the dialog arguments and comes back unchanged in
			// `onConfirmDialogOkButtonClicked`.
			final Bundle args = new Bundle();
			args.putString(PAYMENT_AMOUNT, paymentAmount.toPlainString());

			final String paymentCurrencyName = getString(unitsLocalStore.getPaymentCurrency().getInFullName());
			final String message = context.getString(R.string.payment_currency_warning, paymentCurrencyName,
					exchangeRate, paymentAmount.toPlainString(),
					unitsLocalStore.getPaymentCurrency().getAbbreviation(context), paymentCurrencyName);

			// Payment only proceeds if the user confirms; cancelling leaves the form as it is.
			ConfirmDialog.show(this, CROSS_RATE_DIALOG, null, message, R.string.payment_currency_warning_ok, args);
		}
	}

	/**
	 * Formats one unit of national currency against the cross rate in payment currency, both
	 * through `FormatUtils` with their own units.
	 */
	private String getExchangeRate(final Context context) {
		final CurrencyUnit nationalCurrency = unitsLocalStore.getNationalCurrency();
		final CurrencyUnit paymentCurrency = unitsLocalStore.getPaymentCurrency();
		return getString(R.string.exchange_rate, FormatUtils.format(context, BigDecimal.ONE, nationalCurrency),
				FormatUtils.format(context, initPaymentResponse.getCross(), paymentCurrency));
	}

	@Override
	public void onConfirmDialogOkButtonClicked(@NonNull final String tag, @NonNull final Bundle args) {
		// The national amount is re-read from the field at click time, while the payment amount
		// comes from the value computed before the dialog.
		if (CROSS_RATE_DIALOG.equals(tag)) {
			addFunds(args.getString(PAYMENT_AMOUNT), etAmount.getText().toString());
		}
	}

	/**
	 * Starts the chain with a request for a payment id, passing both amounts along as strings in
	 * the argument bundle.
	 */
	private void addFunds(final String paymentAmount, final String nationalAmount) {
		final Bundle args = new Bundle();
		args.putString(PAYMENT_AMOUNT, paymentAmount);
		args.putString(NATIONAL_AMOUNT, nationalAmount);
		final ParamsRestService service = RestService.getService(ParamsRestService.class);
		startActionLoading(service.getPaymentId(), PaymentIdResponseEvent.class, args);
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onEvent(final PaymentIdResponseEvent event) {
		if (event.isSuccess()) {
			final String nationalAmount = event.getArgs().getString(NATIONAL_AMOUNT);
			// Adds the new id to the same bundle, so the encode step receives the amounts and the
			// id together.
			event.getArgs().putLong(ID_PAYMENT, event.getModel().getId());

			final PaymentRestService service = RestService.getService(PaymentRestService.class);
			// The hash is requested for the national amount, not the converted payment amount.
			startActionLoading(service.encodePayment(new BigDecimal(nationalAmount)), PaymentEncodeResponseEvent.class,
					event.getArgs());
		} else {
			handleError(event);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onEvent(final PaymentEncodeResponseEvent event) {
		if (event.isSuccess()) {
			final String paymentAmount = event.getArgs().getString(PAYMENT_AMOUNT);
			final String nationalAmount = event.getArgs().getString(NATIONAL_AMOUNT);
			final long idPayment = event.getArgs().getLong(ID_PAYMENT);
			final String hash = event.getModel().getHash();

			// Builds the payment page address from the payment amount, the account phone and id,
			// the payment id, the country, the payment currency, the national amount and the hash.
			final String url = String.format(
					"https://payments.example/driver/balance/add-funds?amount=%s&phone=%s" +
							"&idDriver=%s&uid=%s&country=%s&currency=%s&national-amount=%s" +
							"&amount-hash=%s",
					paymentAmount, accountLocalStore.getPrimaryPhone(), accountLocalStore.getIdAccount(), idPayment,
					locationLocalStore.getCountry(), unitsLocalStore.getPaymentCurrency(), nationalAmount, hash);
			LogUtils.LOGD(TAG, url);
			// The page opens outside the fragment; the loading indicator stays up until the user
			// returns and `onResume` runs.
			ExternalAppUtils.openWebLink(this, url);
			addFundsClicked = true;
		} else {
			handleError(event);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// After returning from the payment page, clears loading and the entered amount, then
		// resets the flag so this happens only once.
		if (addFundsClicked) {
			hideLoading();
			etAmount.setText("");

			addFundsClicked = false;
		}
	}

	/**
	 * Marker event types that tell the three REST results apart, so each is routed to its own
	 * `onEvent` overload.
	 */
	public static final class InitPaymentResponseEvent extends AbstractRestResultEvent<InitPaymentResponse> {
	}

	public static final class PaymentIdResponseEvent extends AbstractRestResultEvent<PaymentIdResponse> {
	}

	public static final class PaymentEncodeResponseEvent extends AbstractRestResultEvent<PaymentEncodeResponse> {
	}

}
