/*
 * Floating work-status panel that shows the car's name, category image and number, and switches
 * between a map area and taximeter counters. It registers on the default EventBus when built:
 * taximeter-creation events switch to the counters, an order-completed event switches back to the
 * map, and release must be called to unregister. While the counters are visible and the widget is
 * shown, OrderTimer polls the current taximeter once a second and copies cost, duration and
 * distance into the views. show makes the widget visible after a 400 ms delay, and hide cancels
 * that delay and hides it at once.
 */
package mobi.prironix.driver.ui.view;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;

import mobi.prironix.common.model.logic.CurrencyUnit;
import mobi.prironix.common.model.order.CurrentCost;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.view.UnitView;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.PrironixApplication;
import mobi.prironix.driver.component.taximeter.impl.TaximeterFactory;
import mobi.prironix.driver.event.order.state.OrderCompletedEvent;
import mobi.prironix.driver.event.taximeter.ToCreateCalculatedTaxometerEvent;
import mobi.prironix.driver.event.taximeter.ToCreateOrderTaxometerEvent;
import mobi.prironix.driver.model.rest.request.signup.Car;
import mobi.prironix.driver.storage.CarLocalStore;
import mobi.prironix.driver.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lint's constructor check is suppressed because the only constructor takes the application
 * object, so the view cannot be built from a layout file.
 */
@SuppressLint("ViewConstructor")
public class WorkWidget extends FrameLayout {

    private static final String TAG = LogUtils.makeLogTag(WorkWidget.class);

    private final EventBus eventBus = EventBus.getDefault();
    private final UnitsLocalStore unitsLocalStore = LocalStoreFactory.getLocalStore(UnitsLocalStore.class);
    /**
     * Read once when the widget is built, so the cost keeps the currency stored at that time.
     */
    private final CurrencyUnit currency = unitsLocalStore.getNationalCurrency();

    private final ShowWidgetDelayTimer showWidgetDelayTimer = new ShowWidgetDelayTimer();

    private UnitView uvToPayCost;
    private TextView tvDuration;
    private UnitView uvDistance;
    private LinearLayout taximeterContainer;
    private TextView tvCarBrandModel;
    private ImageView ivCarCategory;
    private TextView tvCarNumber;
    private LinearLayout mapContainer;

    private Toast currentToast;

    private OrderTimer orderTimer;

    /**
     * Time in milliseconds since the epoch when the widget last became visible, or -1 while it is
     * hidden or has never been shown.
     */
    private long showWidgetTime = -1;

    public WorkWidget(@NonNull PrironixApplication prironixApplication) {
        super(prironixApplication);
        init();
        setup(prironixApplication);

        eventBus.register(this);

        // Chooses the starting area from whether a taximeter already exists when the widget is
        // built.
        if (TaximeterFactory.isTaximeterExists()) {
            setTaximeterView();
        } else {
            setMapView();
        }
    }

    private void init() {
        inflate(getContext(), R.layout.widget_work_started_on_top, this);

        uvToPayCost = (UnitView) findViewById(R.id.uv_to_pay_cost);
        tvDuration = (TextView) findViewById(R.id.tv_duration);
        uvDistance = (UnitView) findViewById(R.id.uv_distance);

        taximeterContainer = (LinearLayout) findViewById(R.id.taximeter_container);

        tvCarBrandModel = (TextView) findViewById(R.id.tv_car_brand_model);
        ivCarCategory = (ImageView) findViewById(R.id.iv_car_category);
        tvCarNumber = (TextView) findViewById(R.id.tv_car_number);

        mapContainer = (LinearLayout) findViewById(R.id.map_container);

        taximeterContainer.setVisibility(GONE);
        mapContainer.setVisibility(VISIBLE);
    }

    private void setup(PrironixApplication prironixApplication) {
        // The car is read once here, so later changes to the stored car are not shown by this
        // widget.
        Car car = LocalStoreFactory.getLocalStore(CarLocalStore.class).getCar();
        tvCarBrandModel.setText(car.getCarName());
        ivCarCategory.setImageResource(AppUtils.getCategoryImage(car.getCategory()));
        tvCarNumber.setText(car.getNumber());

        AppUtils.setOswaldTypeface(uvToPayCost, prironixApplication, Typeface.NORMAL);
        AppUtils.setOswaldTypeface(tvDuration, prironixApplication, Typeface.BOLD);
        AppUtils.setOswaldTypeface(uvDistance, prironixApplication, Typeface.BOLD);
    }

    private void setTaximeterView() {
        taximeterContainer.setVisibility(VISIBLE);
        mapContainer.setVisibility(GONE);

        // Counters are reset to zero before the first tick, with the scales giving two decimals
        // for cost and three for distance.
        uvToPayCost.setValue(new BigDecimal("0.00"), currency);
        tvDuration.setText(R.string.empty_duration_hh_mm_ss);
        // The counter timer starts here only if the widget is already shown; otherwise it starts
        // on the next setVisibility(VISIBLE).
        uvDistance.setValue(new BigDecimal("0.000"), unitsLocalStore.getDistanceUnit());
        if (showWidgetTime != -1) {
            startTaximeterDataUpdate();
        }
    }

    private void setMapView() {
        taximeterContainer.setVisibility(GONE);
        mapContainer.setVisibility(VISIBLE);

        stopTaximeterDataUpdate();
    }

    /**
     * MAIN_ORDERED delivers on the main thread, queued after the posting call, so the view changes
     * run on the UI thread whatever thread posts the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(ToCreateCalculatedTaxometerEvent event) {
        setTaximeterView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(ToCreateOrderTaxometerEvent event) {
        setTaximeterView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(OrderCompletedEvent event) {
        setMapView();
    }

    @Override
    public final void setVisibility(int visibility) {
        // Counters tick only when the taximeter area is visible and the widget itself is made
        // visible; every other combination stops them.
        super.setVisibility(visibility);
        if (taximeterContainer.getVisibility() == VISIBLE) {
            if (visibility == VISIBLE) {
                startTaximeterDataUpdate();
            } else {
                stopTaximeterDataUpdate();
            }
        } else {
            stopTaximeterDataUpdate();
        }

        if (visibility == VISIBLE) {
            showWidgetTime = System.currentTimeMillis();
        } else {
            showWidgetTime = -1;
        }
    }

    public void closeCurrentToastIfAvailable() {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
    }

    public void setCurrentToast(Toast currentToast) {
        this.currentToast = currentToast;
    }

    /**
     * Seconds left until five seconds have passed since the widget was shown, or 0 when hidden.
     * Example: shown 2.7 s ago gives numSeconds 2 and returns 3; after 5 s or more it returns 0.
     */
    public int getTimeoutBeforeOpenedInSeconds() {
        if (showWidgetTime == -1) {
            return 0;
        }

        int timeoutOpenedInSeconds = 0;
        // Integer division truncates, so 2999 ms counts as 2 seconds.
        int numSeconds = (int) ((System.currentTimeMillis() - showWidgetTime) / 1000);
        if (numSeconds < 5) {
            timeoutOpenedInSeconds = 5 - numSeconds;
        }
        return timeoutOpenedInSeconds;
    }

    private void updateCounters(CurrentCost currentCost) {
        uvToPayCost.setValue(currentCost.getTotalCost(), currency);
        tvDuration.setText(DateTimeUtils.toHourMinuteSecondsInterval(currentCost.getTotalDuration()));
        uvDistance.setValue(currentCost.getTotalDistance(), unitsLocalStore.getDistanceUnit());
    }

    private void stopTaximeterDataUpdate() {
        // Nulling the field marks that no timer is running, so repeated stops do nothing.
        if (orderTimer != null) {
            orderTimer.cancel();
            LogUtils.LOGD(TAG, "Order timer stopped");
            orderTimer = null;
        }
    }

    private void startTaximeterDataUpdate() {
        // a running timer would otherwise be lost and keep ticking forever
        stopTaximeterDataUpdate();
        orderTimer = new OrderTimer();
        orderTimer.start();
        LogUtils.LOGD(TAG, "Order timer started");
    }

    //public methods

    public final void release() {
        eventBus.unregister(this);
    }

    public final void show() {
        // The widget appears 400 ms later unless hide is called first.
        showWidgetDelayTimer.start();
    }

    public final void hide() {
        // Cancelling first keeps a pending delayed show from making the widget visible again after
        // this hide.
        showWidgetDelayTimer.cancel();
        setVisibility(GONE);
    }

    //private classes

    private final class ShowWidgetDelayTimer extends CountDownTimer {

        private ShowWidgetDelayTimer() {
            // Total time and interval are both 400 ms, so onTick does nothing and only onFinish
            // matters.
            super(400, 400);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            setVisibility(VISIBLE);
        }
    }

    private final class OrderTimer extends CountDownTimer {

        private OrderTimer() {
            // A duration of Long.MAX_VALUE makes the countdown effectively endless, so it stops
            // only through cancel.
            super(Long.MAX_VALUE, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (TaximeterFactory.isTaximeterExists()) {
                CurrentCost currentCost = TaximeterFactory.getCurrentTaximeter()
                        .getCurrentCost();
                updateCounters(currentCost);
            } else {
                // Switching to the map also cancels and clears this timer through
                // stopTaximeterDataUpdate.
                setMapView();
                cancel();
            }
        }

        @Override
        public void onFinish() {
        }
    }
}
