/*
 * Edits the list of services the driver offers, backed by ServicesLocalStore. The inherited
 * fragment reads the stored list and calls saveChanges with the edited ArrayList. An unchanged
 * list closes the screen. Otherwise the list is sent in an UpdateServicesRequest and also carried
 * in the request args, so the success handler stores exactly what was sent, refreshes the
 * navigation drawer header and closes the screen.
 */
package mobi.prironix.driver.ui.fragment.tool.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.model.order.ServiceItem;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.event.UpdateNavigationDrawerHeaderEvent;
import mobi.prironix.driver.model.rest.request.update.UpdateServicesRequest;
import mobi.prironix.driver.rest.SettingsRestService;
import mobi.prironix.driver.storage.ServicesLocalStore;
import mobi.prironix.driver.ui.fragment.input.AbstractServicesFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateServicesFragment extends AbstractServicesFragment
{
    /**
     * Bundle key that carries the submitted service list from saveChanges to onEvent.
     */
    private static final String SERVICES = "a";

    private final ServicesLocalStore servicesLocalStore = getLocalStore(ServicesLocalStore.class);

    @NonNull
    public static UpdateServicesFragment newInstance()
    {
        return new UpdateServicesFragment();
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        showCurrentView();
    }

    @Override
    protected boolean hasServices()
    {
        // Whether services exist is decided entirely by the local store.
        return servicesLocalStore.hasServices();
    }

    @NonNull
    @Override
    protected List<ServiceItem> getServices()
    {
        return servicesLocalStore.getServices();
    }

    @Override
    protected void saveChanges(@NonNull final ArrayList<ServiceItem> services)
    {
        final List<ServiceItem> storedServices = servicesLocalStore.getServices();

        // List.equals compares elements in order, so the same services in a different order count
        // as a change and are sent.
        final boolean noChanges = services.equals(storedServices);
        if (noChanges)
        {
            LogUtils.LOGD(TAG, "No services changes. Ignore save");
            getActivity().finish();
        }
        else
        {
            final Bundle args = new Bundle();
            // putParcelableArrayList takes an ArrayList, which is why saveChanges receives an
            // ArrayList rather than a List.
            args.putParcelableArrayList(SERVICES, services);

            final UpdateServicesRequest request = new UpdateServicesRequest(services);

            startActionLoading(RestService.getService(SettingsRestService.class)
                    .updateServices(request), UpdateServicesResponseEvent.class, args);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(@NonNull final UpdateServicesResponseEvent event)
    {
        if (event.isSuccess())
        {
            // Read back with the same key; the stored list is replaced only after the server
            // confirms.
            final ArrayList<ServiceItem> services = event.getArgs().getParcelableArrayList(SERVICES);

            servicesLocalStore.updateServices(services);

            // The drawer header is refreshed after the services change and before the screen
            // closes.
            eventBus.post(new UpdateNavigationDrawerHeaderEvent());
            showSuccessResultMessage(finishCurrentActivity());
        }
        else
        {
            // Failures go to the shared handler and leave the stored services unchanged.
            handleError(event);
        }
    }

    @Override
    protected final int getButtonActionCaption()
    {
        return R.string.btn_save;
    }

    /**
     * Event type that routes only service update results to this fragment; a success carries no
     * body.
     */
    public static final class UpdateServicesResponseEvent extends AbstractRestResultEvent<EmptyBodyResponse>
    {
    }
}
