package mobi.prironix.driver.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.prironix.common.component.ManagedComponent;
import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.rest.CallbackBuilder;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.Order;
import mobi.prironix.driver.model.logic.ClientRate;
import mobi.prironix.driver.model.rest.response.DriverPersonalRatingResponse;
import mobi.prironix.driver.rest.RatingRestService;
import mobi.prironix.driver.ui.listener.OnUpdateClientRateListener;
import mobi.prironix.driver.utils.TestUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * Shows the mark the driver gave an order's client (icon, caption and colour of ClientRate). In
 * the active-orders list the mark is not known yet, so the view asks the rating service for it and
 * hands the answer to the list, which stores it on the order and rebinds the row.
 */
public class ClientRateView extends LinearLayout implements ManagedComponent {

    private static final String TAG = LogUtils.makeLogTag(ClientRateView.class);

    /**
     * Every ClientRateView on the bus receives every answer; the order id sent with the request
     * tells which view asked.
     */
    private static final String ID_ORDER = "idOrder";

    public static final class DriverPersonalRatingResponseEvent extends AbstractRestResultEvent<DriverPersonalRatingResponse> {}

    private final EventBus eventBus = EventBus.getDefault();

    private ImageView ivClientRate;
    private TextView tvClientRate;

    private String idOrder;
    private OnUpdateClientRateListener listener;
    private Call<DriverPersonalRatingResponse> call;

    public ClientRateView(Context context) {
        super(context);
        init();
    }

    public ClientRateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClientRateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public ClientRateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), getIdView(), this);
        ivClientRate = (ImageView) findViewById(R.id.iv_client_rate);
        tvClientRate = (TextView) findViewById(R.id.tv_client_rate);
    }

    /**
     * The layout to inflate; package-private so that VerticalClientRateView can swap it.
     */
    @LayoutRes
    int getIdView() {
        return R.layout.view_client_rate;
    }

    boolean isVertical() {
        return false;
    }

    public void setClientRate(@NonNull ClientRate clientRate) {
        ivClientRate.setImageResource(clientRate.getIcon());
        tvClientRate.setText(isVertical() ? clientRate.getVerticalCaption() : clientRate.getHorizontalCaption());
        tvClientRate.setTextColor(clientRate.getColor());
    }

    /**
     * Shows the order's mark if it is known; otherwise requests it for the order's client (the
     * creator) and, once the service answers with a mark, passes it to the listener with the
     * order id. No answer, or no mark, leaves the view hidden. A demo order's mark is set by the
     * list (TestUtils.getTestClientRate), and the demo asks no server.
     */
    public void setClientRate(@NonNull Order order, @NonNull OnUpdateClientRateListener listener) {
        // A recycled row drops the request it made for its previous order.
        cancel();
        setVisibility(GONE);
        ClientRate clientRate = order.getClientRate();
        if (clientRate != null) {
            setClientRate(clientRate);
            setVisibility(VISIBLE);
        } else if (!TestUtils.isTestOrder(order)) {
            this.idOrder = order.getIdOrder();
            this.listener = listener;
            eventBus.register(this);
            Bundle args = new Bundle();
            args.putString(ID_ORDER, idOrder);
            call = RestService.getService(RatingRestService.class).getClientRate(order.getCreator());
            call.enqueue(CallbackBuilder.buildCallback(DriverPersonalRatingResponseEvent.class, args));
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(DriverPersonalRatingResponseEvent event) {
        if (idOrder == null || !idOrder.equals(event.getArgs().getString(ID_ORDER))) {
            return;
        }
        String answeredIdOrder = idOrder;
        OnUpdateClientRateListener answerListener = listener;
        cancel();
        // Without a mark the listener is not called: it would rebind the row and ask again.
        if (event.isSuccess() && event.getModel().getRate() != null) {
            answerListener.onUpdateClientRate(event.getModel().getRate(), answeredIdOrder);
        } else {
            LogUtils.LOGD(TAG, "No client rate for order %s", answeredIdOrder);
        }
    }

    @Override
    public void onDestroy() {
        cancel();
    }

    private void cancel() {
        if (call != null) {
            call.cancel();
            call = null;
        }
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        idOrder = null;
        listener = null;
    }
}
