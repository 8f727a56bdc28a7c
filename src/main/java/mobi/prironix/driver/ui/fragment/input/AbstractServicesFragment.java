/*
 * Lists the available services with their price changes, lets the user edit each service's price
 * change in an input activity, and passes the edited list to saveChanges. showCurrentView requests
 * the service list. onEvent builds the adapter from the response items and the subclass's current
 * services, with this fragment as the row click listener. onClick opens the price input with the
 * service code in a bundle, and onActivityResult uses that code to update the matching adapter
 * item. The adapter is created only after a successful load.
 */
package mobi.prironix.driver.ui.fragment.input;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.model.logic.PriceChangeType;
import mobi.prironix.common.model.logic.TravelService;
import mobi.prironix.common.model.logic.VectorChangeType;
import mobi.prironix.common.model.order.PriceChange;
import mobi.prironix.common.model.order.ServiceItem;
import mobi.prironix.common.model.ui.InputValueParams;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.ui.fragment.input.AbstractInputFragment;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.local.DriverServiceItem;
import mobi.prironix.driver.model.rest.response.ServiceListResponse;
import mobi.prironix.driver.rest.ParamsRestService;
import mobi.prironix.driver.ui.activity.InputValueActivity;
import mobi.prironix.driver.ui.adapter.DriverServiceListAdapter;
import mobi.prironix.driver.utils.ConverterUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Фрагмент для отображения и ввода услуг
 */
public abstract class AbstractServicesFragment extends BaseDataLoaderFragment implements View.OnClickListener {

    /**
     * Posted when the service list request finishes; onEvent subscribes to it.
     */
    public static final class ServiceListResponseEvent extends AbstractRestResultEvent<ServiceListResponse> {

    }

    /**
     * Request code that marks a price-change input result in onActivityResult.
     */
    private static final int SERVICE_PRICE_CHANGE_REQUEST_CODE = 345;

    private ListView lvItems;

    private TextView tvEmpty;

    private ViewGroup vgBottomControl;

    private Button btnAction;

    private DriverServiceListAdapter adapter;

    @Override
    protected final void findViews(@NonNull View rootView) {
        lvItems = (ListView) rootView.findViewById(R.id.recycler_view);
        tvEmpty = (TextView) rootView.findViewById(R.id.tv_empty);
        vgBottomControl = (ViewGroup) rootView.findViewById(R.id.vg_bottom_control);
        btnAction = (Button) rootView.findViewById(R.id.btn_action);
    }

    @Override
    @CallSuper
    protected void customizeFragment(boolean isRestored, @NonNull Bundle savedInstanceState) {
        // Registration lets this fragment receive ServiceListResponseEvent.
        eventBus.register(this);
        // tvEmpty is shown in place of the list while the adapter has no items.
        lvItems.setEmptyView(tvEmpty);
        addFloatActionButtonBehaviour(vgBottomControl);
        btnAction.setText(getButtonActionCaption());
        // The adapter exists only after a successful load, so the button does nothing until the
        // load has finished.
        btnAction.setOnClickListener(v -> {
            if (adapter != null) {
                saveChanges(adapter.getCurrentServices());
            }
        });
    }

    /**
     * loadData необходим показываем данные
     */
    protected final void showCurrentView() {
        hideLoadingIfError();
        // Sends the request only when the base class reports that loading is still needed.
        if(isRequireDataLoading()) {
            startInitLoading(RestService.getService(ParamsRestService.class).driverParams(),
                    ServiceListResponseEvent.class);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public final void onEvent(ServiceListResponseEvent event) {
        if(event.isSuccess()) {
            hideLoading();
            // With no current services an empty list is used, so the list is built from the
            // response items alone.
            List<ServiceItem> services = hasServices() ? getServices() : Collections.<ServiceItem>emptyList();
            handleServiceListResponseSuccess(event.getModel(), services);
            completeDataLoading();
        } else {
            handleError(event);
        }
    }

    private void handleServiceListResponseSuccess(@NonNull ServiceListResponse serviceListResponse,
                                                  @NonNull List<ServiceItem> services) {
        List<DriverServiceItem> serviceItemList = ConverterUtils.toDriverServiceList(serviceListResponse.getItems(), services);
        // The fragment is passed as the click listener, so row clicks arrive at onClick.
        adapter = new DriverServiceListAdapter(getContext(), serviceItemList, this);
        lvItems.setAdapter(adapter);
    }

    @Override
    public final void onClick(View view) {
        // The clicked view's tag must hold the DriverServiceItem; it is read without a check.
        DriverServiceItem item = (DriverServiceItem)view.getTag();
        ServiceItem service = item.getService();
        Bundle bundle = new Bundle();
        // The enum name travels with the request so that onActivityResult can find the service
        // again through TravelService.valueOf.
        bundle.putString("code", service.getCode().name());
        PriceChange priceChange = service.getPriceChange();
        if(priceChange == null) {
            // A service without a price change opens the editor with a fixed surcharge of zero.
            priceChange = createNullPriceChange();
        }
        InputValueParams params = new InputValueParams()
                .setTitleResource(R.string.activity_title_price_change)
                .setInputHintResource(R.string.tv_service_surcharge);

        InputValueActivity.startPriceChangeInput(this, params, priceChange, null, view, SERVICE_PRICE_CHANGE_REQUEST_CODE, bundle);
    }

    private PriceChange createNullPriceChange() {
        final PriceChange createdPriceChange = new PriceChange();
        createdPriceChange.setType(PriceChangeType.fixed);
        createdPriceChange.setValue(BigDecimal.ZERO);
        createdPriceChange.setVector(VectorChangeType.surcharge);
        return createdPriceChange;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == SERVICE_PRICE_CHANGE_REQUEST_CODE) {
            if(resultCode == Activity.RESULT_OK) {
                PriceChange priceChange = data.getParcelableExtra(RESULT);
                // A result whose value is zero is stored as no price change at all. Example: a
                // fixed surcharge of 0 becomes null for that service.
                if(priceChange != null && priceChange.getValue().compareTo(BigDecimal.ZERO) == 0) {
                    priceChange = null;
                }
                // The bundle comes back under ARGS, and its "code" entry names the service to
                // update.
                Bundle bundle = data.getParcelableExtra(AbstractInputFragment.ARGS);
                String code = bundle.getString("code");
                adapter.updateServiceResponseItem(TravelService.valueOf(code), priceChange);
            }
        } else {
            // Any other request code goes to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @StringRes
    protected abstract int getButtonActionCaption();

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_input_services;
    }

    /**
     * Current services to show alongside the response items; read only when hasServices returns
     * true.
     */
    @NonNull
    protected abstract List<ServiceItem> getServices();

    protected abstract boolean hasServices();

    /**
     * Receives the adapter's current services when the action button is pressed after loading.
     */
    protected abstract void saveChanges(@NonNull ArrayList<ServiceItem> serviceItems);

}
