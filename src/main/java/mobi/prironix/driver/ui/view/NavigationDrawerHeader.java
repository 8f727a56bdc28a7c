/*
 * Fills the drawer header from the local stores. onFinishInflate looks up the child views once.
 * After that, updateData can be called any number of times, and each call reads DriverLocalStore,
 * WorkLocalStore, UnitsLocalStore, ContactsLocalStore and ServicesLocalStore afresh and overwrites
 * every field. The listener setters and hideExpandable also use those views, so all of them need
 * the layout to be inflated first.
 */
package mobi.prironix.driver.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.view.UnitView;
import mobi.prironix.common.utils.PhoneUtils;
import mobi.prironix.driver.PrironixApplication;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.local.ServiceIconType;
import mobi.prironix.driver.model.rest.common.PhoneItem;
import mobi.prironix.driver.storage.ContactsLocalStore;
import mobi.prironix.driver.storage.DriverLocalStore;
import mobi.prironix.driver.storage.ServicesLocalStore;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.listener.OnServiceIconClickListener;
import mobi.prironix.driver.utils.AppUtils;

/**
 * The drawer's header (root of nav_header): the driver's name and balance, the icons of the
 * services offered (wifi, card, insured), and the primary phone, which expands to the additional
 * contact phones. MainActivity refreshes it with updateData whenever the stores change and
 * collapses it when the drawer closes.
 */
public class NavigationDrawerHeader extends LinearLayout {

    private TextView tvName;
    private UnitView uvBalance;
    private ImageView ivWifi;
    private ImageView ivCard;
    private ImageView ivInsured;
    private TextView tvPrimaryPhone;
    private TextView tvAdditionalPhones;
    private ExpandableLayout elPhones;

    /**
     * Only constructors taking an AttributeSet exist, so the header is created by inflating a
     * layout rather than in code.
     */
    public NavigationDrawerHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationDrawerHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public NavigationDrawerHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        // The children exist only after inflation has finished, which is why the views are looked
        // up here and not in the constructors; until then every view field is null.
        super.onFinishInflate();
        tvName = (TextView) findViewById(R.id.tv_name);
        uvBalance = (UnitView) findViewById(R.id.uv_balance);
        ivWifi = (ImageView) findViewById(R.id.iv_wifi);
        ivCard = (ImageView) findViewById(R.id.iv_card);
        ivInsured = (ImageView) findViewById(R.id.iv_insured);
        tvPrimaryPhone = (TextView) findViewById(R.id.tv_primary_phone);
        tvAdditionalPhones = (TextView) findViewById(R.id.tv_additional_phones);
        elPhones = (ExpandableLayout) findViewById(R.id.el_phones);
        // The application context is cast to PrironixApplication, so this needs the app's own
        // Application class to be the one running.
        AppUtils.setValueOswaldTypeface(uvBalance, (PrironixApplication) getContext().getApplicationContext(), Typeface.NORMAL);
    }

    public void updateData() {
        DriverLocalStore driverLocalStore = LocalStoreFactory.getLocalStore(DriverLocalStore.class);
        ServicesLocalStore servicesLocalStore = LocalStoreFactory.getLocalStore(ServicesLocalStore.class);

        tvName.setText(driverLocalStore.getAccountName());
        // The balance is shown with the national currency from UnitsLocalStore as its unit.
        uvBalance.setValue(LocalStoreFactory.getLocalStore(WorkLocalStore.class).getBalance(),
                LocalStoreFactory.getLocalStore(UnitsLocalStore.class).getNationalCurrency());
        tvPrimaryPhone.setText(PhoneUtils.toCallPhoneFormat(driverLocalStore.getPrimaryPhone()));

        List<PhoneItem> contacts = LocalStoreFactory.getLocalStore(ContactsLocalStore.class).getContacts();
        // Phones are joined with a line break between entries and none before the first or after
        // the last. Contacts A and B give A, a line break, then B, and an empty contact list
        // leaves the text empty.
        StringBuilder phones = new StringBuilder();
        for (PhoneItem contact : contacts) {
            if (phones.length() > 0) {
                phones.append('\n');
            }
            phones.append(PhoneUtils.toCallPhoneFormat(contact.getPhone()));
        }
        tvAdditionalPhones.setText(phones);

        // GONE rather than INVISIBLE, so an unavailable service leaves no gap between the
        // remaining icons.
        ivWifi.setVisibility(servicesLocalStore.isWifiServiceAvailable() ? View.VISIBLE : View.GONE);
        ivCard.setVisibility(servicesLocalStore.isCardServiceAvailable() ? View.VISIBLE : View.GONE);
        ivInsured.setVisibility(servicesLocalStore.isInsuredServiceAvailable() ? View.VISIBLE : View.GONE);
    }

    public void hideExpandable() {
        // collapse hides every child of elPhones after its first, so only its header row stays
        // visible until it is tapped or expanded again.
        elPhones.collapse();
    }

    public void setOnBalanceClickListener(View.OnClickListener listener) {
        uvBalance.setOnClickListener(listener);
    }

    public void setOnServiceIconClickListener(OnServiceIconClickListener listener) {
        // Each icon reports its own ServiceIconType to the one listener; calling this again
        // replaces all three click handlers.
        ivWifi.setOnClickListener(v -> listener.onClick(ServiceIconType.wifi));
        ivCard.setOnClickListener(v -> listener.onClick(ServiceIconType.card));
        ivInsured.setOnClickListener(v -> listener.onClick(ServiceIconType.insured));
    }

    /**
     * These getters return the views found in onFinishInflate and are null before it runs.
     */
    public TextView getTvName() {
        return tvName;
    }

    public UnitView getUvBalance() {
        return uvBalance;
    }

    public ImageView getIvWifi() {
        return ivWifi;
    }

    public ImageView getIvCard() {
        return ivCard;
    }

    public ImageView getIvInsured() {
        return ivInsured;
    }

    public TextView getTvPrimaryPhone() {
        return tvPrimaryPhone;
    }
}
