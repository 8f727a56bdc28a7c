/*
 * Lets the user choose which services to add to an order. show() stores the preselected services
 * in the arguments. setupContent merges the locally stored payment services with that selection
 * and hands the result to a list adapter. The adapter holds the live choice: onSaveInstanceState
 * stores its services so a recreated dialog reads them in place of the original arguments, and the
 * OK button passes them to the listener. show() requires the host fragment to implement the
 * listener interface.
 */
package mobi.prironix.driver.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.model.order.ServiceItem;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.ui.dialog.BaseDialog;
import mobi.prironix.driver.R;
import mobi.prironix.driver.storage.ServicesLocalStore;
import mobi.prironix.driver.ui.adapter.DriverServiceListAdapter;
import mobi.prironix.driver.utils.ConverterUtils;

public class ConfigureOrderServicesDialog extends BaseDialog<ConfigureOrderServicesDialog.ConfigureOrderServicesDialogListener> {

    /**
     * Bundle key for the selection saved across recreation.
     */
    private static final String CURRENT_SELECTED_ITEMS = "ca";
    /**
     * Bundle key for the initial selection passed in the arguments.
     */
    private static final String SELECTED = "se";

    private DriverServiceListAdapter adapter;
    private ConfigureOrderServicesDialogListener listener;

    public static <T extends Fragment & ConfigureOrderServicesDialogListener> void show(@NonNull final T fragment,
                                                                                        @Nullable final List<ServiceItem> availableServices) {
        final ConfigureOrderServicesDialog dialog = new ConfigureOrderServicesDialog();
        final Bundle args = setupCommonArguments(dialog, null, fragment.getString(R.string.tv_service_add_to_order_select), null, true, 0);

        args.putInt(OK_BTN_TEXT_RES, android.R.string.ok);

        // A null list becomes an empty one, so setupContent always receives a list. It is copied
        // into an ArrayList because putParcelableArrayList requires that type.
        args.putParcelableArrayList(SELECTED, availableServices != null
                ? new ArrayList<ServiceItem>(availableServices) : new ArrayList<ServiceItem>());
        // The dialog is shown through the host's child fragment manager.
        show(fragment.getChildFragmentManager(), dialog, null);
    }

    @Override
    @NonNull
    protected Class<ConfigureOrderServicesDialogListener> getListenerClass() {
        return ConfigureOrderServicesDialogListener.class;
    }

    @Override
    protected void setListener(@NonNull final ConfigureOrderServicesDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void setupContent(final AlertDialog.Builder builder, final Bundle args, final DialogInterface.OnClickListener listener, final Bundle savedInstanceState) {
        final List<ServiceItem> servicesLocal = LocalStoreFactory.getLocalStore(ServicesLocalStore.class).getPaymentServices();
        final List<ServiceItem> selected;
        // The saved state takes precedence over the arguments, so choices made before a rotation
        // survive it.
        if (savedInstanceState != null)
            selected = savedInstanceState.getParcelableArrayList(CURRENT_SELECTED_ITEMS);
        else
            selected = args.getParcelableArrayList(SELECTED);
        // Each locally stored payment service becomes a row, and the selected list marks which
        // rows start chosen.
        adapter = new DriverServiceListAdapter(getContext(), ConverterUtils.toDriverServiceList(servicesLocal, selected));

        // No item click listener is passed, so tapping a row neither dismisses the dialog nor
        // reaches the listener.
        builder.setAdapter(adapter, null);
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The adapter's current choice is saved under the key that setupContent reads first on
        // recreation.
        savedInstanceState.putParcelableArrayList(CURRENT_SELECTED_ITEMS, adapter.getCurrentServices());
    }

    @Override
    @Nullable
    protected DialogInterface.OnClickListener createDialogClickListener() {
        // On the button press, the listener receives the adapter's current selection, not the
        // initial one.
        return (dialogInterface, i) -> listener.onOrderServicesConfigured(adapter.getCurrentServices());
    }

    public interface ConfigureOrderServicesDialogListener {

        void onOrderServicesConfigured(@NonNull List<ServiceItem> selectedServices);
    }
}
