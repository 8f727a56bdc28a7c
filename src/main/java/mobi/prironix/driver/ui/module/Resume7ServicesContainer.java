/*
 * Lists driver services as caption/value rows, one per ServiceItem, each showing the service code
 * caption and its price change in the national currency. init inflates the container and caches
 * the inflater, the currency and the data container; both setData overloads clear the container
 * and rebuild it, falling back to a single empty-text row.
 */
package mobi.prironix.driver.ui.module;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mobi.prironix.common.model.logic.CurrencyUnit;
import mobi.prironix.common.model.order.ServiceItem;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.request.signup.Services;
import mobi.prironix.driver.utils.AppUtils;

public class Resume7ServicesContainer extends LinearLayout {
    private LayoutInflater layoutInflater;
    private CurrencyUnit currency;
    private ViewGroup dataContainer;

    public Resume7ServicesContainer(Context context) {
        super(context);
        init();
    }

    public Resume7ServicesContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Resume7ServicesContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Resume7ServicesContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        layoutInflater = LayoutInflater.from(getContext());
        // The currency is read once at construction, so later changes in the store do not affect
        // rows this instance builds afterwards.
        currency = LocalStoreFactory.getLocalStore(UnitsLocalStore.class).getNationalCurrency();
        inflate(getContext(), R.layout.view_signup_7_services_container, this);
        dataContainer = (ViewGroup) findViewById(R.id.data_container);
    }

    /**
     * Shows the empty text only when services is null; a non-null Services whose list is empty
     * leaves the container with no rows.
     */
    public void setData(@Nullable Services services) {
        dataContainer.removeAllViews();
        if (services != null) {
            List<ServiceItem> serviceItems = services.getServices();
            for (int i = 0; i < serviceItems.size(); i++) {
                dataContainer.addView(createRowItem(serviceItems.get(i), i));
            }
        } else {
            showEmptyText();
        }
    }

    /**
     * Unlike the Services overload, here the empty text is triggered by an empty list.
     */
    public void setData(@NonNull List<ServiceItem> serviceItems) {
        dataContainer.removeAllViews();
        if (!serviceItems.isEmpty()) {
            for (int i = 0; i < serviceItems.size(); i++) {
                dataContainer.addView(createRowItem(serviceItems.get(i), i));
            }
        } else {
            showEmptyText();
        }
    }

    private void showEmptyText() {
        // The inflated layout's root is cast straight to TextView, so view_empty_text must have a
        // TextView as its root.
        TextView textView = (TextView) layoutInflater.inflate(R.layout.view_empty_text, null);
        textView.setText(R.string.tv_driver_service_list_empty);
        dataContainer.addView(textView);
    }


    private View createRowItem(ServiceItem serviceItem, int index) {
        View view = layoutInflater.inflate(R.layout.row_caption_value_item, null);
        TextView tvCaption = (TextView) view.findViewById(R.id.tv_caption);
        TextView tvValue = (TextView) view.findViewById(R.id.tv_value);
        // The first row hides its divider so the list does not start with a separator line.
        if (index == 0) {
            view.findViewById(R.id.v_divider).setVisibility(GONE);
        }
        tvCaption.setText(serviceItem.getCode().getCaption());
        // The value comes only from the item's price change, formatted with the currency snapshot
        // from init.
        tvValue.setText(AppUtils.getPriceChange(getContext(), serviceItem.getPriceChange(), currency, false));
        return view;
    }
}
