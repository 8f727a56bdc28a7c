/*
 * Downloads and stores city sector data for a list of localities one at a time, then reports the
 * outcome as an EventBus event of a class the caller chooses. loadCitySectors posts a start event
 * that is handled on a background bus thread, which walks the list from its end and skips
 * localities whose sectors are already stored. For the first locality that is missing, it enqueues
 * a REST call whose callback Bundle carries the remaining list. The response handler saves the
 * sectors and the locality in one transaction and resumes with that list, so the chain alternates
 * between requests and responses until the list is empty and the success event is posted. Any
 * failure posts a failed event of the same class with the caller's args, and onDestroy must be
 * called to unregister from the default bus.
 */
package mobi.prironix.driver.component.impl;

import android.content.Context;
import android.os.Bundle;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import mobi.prironix.common.component.ManagedFragmentComponent;
import mobi.prironix.common.event.AbstractEvent;
import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.event.EventFactory;
import mobi.prironix.common.model.db.Transaction;
import mobi.prironix.common.rest.CallbackBuilder;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.common.utils.CrashlyticsUtils;
import mobi.prironix.driver.component.CitySectorMapLoader;
import mobi.prironix.driver.model.repository.Locality;
import mobi.prironix.driver.model.rest.response.CitySectorItemsResponse;
import mobi.prironix.driver.repository.LocalityRepository;
import mobi.prironix.driver.repository.RepositoryFactory;
import mobi.prironix.driver.repository.SectorRepository;
import mobi.prironix.driver.rest.LocationRestService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DefaultCitySectorMapLoader implements CitySectorMapLoader, ManagedFragmentComponent {

    private final EventBus eventBus = EventBus.getDefault();
    private final SectorRepository sectorRepository;
    private final LocalityRepository localityRepository;

    public DefaultCitySectorMapLoader(BaseFragment baseFragment) {
        this(baseFragment.getContext());
        setBaseFragment(baseFragment);
    }

    public DefaultCitySectorMapLoader(Context context) {
        // Registering here makes the subscribers live as soon as the object exists.
        eventBus.register(this);
        sectorRepository = RepositoryFactory.createSectorRepository(context);
        localityRepository = RepositoryFactory.createLocalityRepository(context);
    }

    @Override
    public void loadCitySectors(
            @NonNull List<Locality> localities,
            @NonNull Class<? extends AbstractCitySectorsLoadEvent> resultEventClass,
            @Nullable Bundle args
    ) {
        // An empty list is rejected synchronously, while an empty remainder later in the chain
        // means success.
        if (localities.size() == 0) {
            throw new IllegalArgumentException("localities is empty");
        }

        eventBus.post(new StartLoadEvent(localities, resultEventClass, args));
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(StartLoadEvent startLoadEvent) {
        try {
            // processIds removes items from the list, so other list types are copied, while an
            // ArrayList passed by the caller is consumed in place.
            if (startLoadEvent.localities instanceof ArrayList) {
                processIds(
                        startLoadEvent.resultEventClass,
                        (ArrayList<Locality>) startLoadEvent.localities,
                        startLoadEvent.getArgs()
                );
            } else {
                processIds(
                        startLoadEvent.resultEventClass,
                        new ArrayList<>(startLoadEvent.localities),
                        startLoadEvent.getArgs()
                );
            }
        } catch (Throwable e) {
            CrashlyticsUtils.logNonFatalException(e);
            eventBus.post(EventFactory.createFailedEvent(startLoadEvent.resultEventClass, e, startLoadEvent.getArgs()));
        }
    }

    private void processIds(
            Class<? extends AbstractCitySectorsLoadEvent> resultEventClass,
            ArrayList<Locality> localities,
            Bundle args
    ) {
        if (localities.isEmpty()) {
            eventBus.post(EventFactory.createSuccessEvent(resultEventClass, args));
        } else {
            // Taking the last element handles localities in reverse order.
            Locality currentLocality = localities.remove(localities.size() - 1);
            // Stored localities are skipped by recursion without a network call, so a run of them
            // deepens the stack by one frame each.
            if (sectorRepository.containsSectors(currentLocality.getIdLocality())) {
                processIds(resultEventClass, localities, args);
            } else {
                // The response arrives as a separate event, so everything needed to resume travels
                // in this Bundle; putParcelableArrayList needs an ArrayList, which is why the list
                // is kept as one.
                Bundle eventArgs = new Bundle();
                eventArgs.putParcelable(LOCALITY, currentLocality);
                eventArgs.putParcelableArrayList(LOCALITIES, localities);
                eventArgs.putParcelable(ARGS, args);
                eventArgs.putSerializable(RESULT_EVENT_CLASS, resultEventClass);

                RestService
                        .getService(LocationRestService.class)
                        .getCitySectors(currentLocality.getIdLocality())
                        .enqueue(CallbackBuilder.buildCallback(CitySectorItemsResponseEvent.class, eventArgs));
            }
        }
    }

    /**
     * Bundle keys used only between processIds and the response handler.
     */
    private static final String LOCALITY = "a";
    private static final String LOCALITIES = "b";
    private static final String ARGS = "c";
    private static final String RESULT_EVENT_CLASS = "d";

    /**
     * Runs on whichever thread posts the response event, and the next lookup or request starts
     * from there.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(CitySectorItemsResponseEvent event) {
        Bundle args = event.getArgs();
        Bundle originalArgs = args.getParcelable(ARGS);
        Class<? extends CitySectorMapLoader.AbstractCitySectorsLoadEvent> resultEventClass =
                Objects.requireNonNull((Class<? extends AbstractCitySectorsLoadEvent>) args.get(RESULT_EVENT_CLASS));

        if (event.isSuccess()) {
            try {
                Locality locality = args.getParcelable(LOCALITY);
                saveCitySectors(event.getModel(), Objects.requireNonNull(locality));

                ArrayList<Locality> localities = args.getParcelableArrayList(LOCALITIES);
                processIds(resultEventClass, Objects.requireNonNull(localities), originalArgs);
            } catch (Throwable e) {
                CrashlyticsUtils.logNonFatalException(e);
                eventBus.post(EventFactory.createFailedEvent(resultEventClass, e, originalArgs));
            }
        } else {
            // On an unsuccessful response the response event itself is the failure cause, and the
            // remaining localities are not processed.
            eventBus.post(EventFactory.createFailedEvent(resultEventClass, event, originalArgs));
        }
    }

    private void saveCitySectors(CitySectorItemsResponse citySectorItemsResponse, @NonNull Locality locality) {
        // The sectors and the locality row are written in one transaction, and commit is never
        // reached if either step throws.
        try (Transaction transaction = sectorRepository.beginTransaction()) {
            sectorRepository.saveSectors(transaction, locality.getIdLocality(), citySectorItemsResponse.getItems());
            // The locality row is created only when it is absent, so repeated loads do not
            // duplicate it.
            if (!localityRepository.contains(locality.getIdLocality())) {
                localityRepository.create(transaction, locality);
            }

            transaction.commit();
        }
    }

    @Override
    public void onDestroy() {
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    /**
     * Internal event that carries the request to the async handler; the private constructor leaves
     * loadCitySectors as the only place it is created.
     */
    public static final class StartLoadEvent extends AbstractEvent {

        private final List<Locality> localities;
        private final Class<? extends AbstractCitySectorsLoadEvent> resultEventClass;

        private StartLoadEvent(
                List<Locality> localities,
                Class<? extends AbstractCitySectorsLoadEvent> resultEventClass,
                Bundle args
        ) {
            this.localities = localities;
            this.resultEventClass = resultEventClass;
            setArgs(args);
        }
    }

    /**
     * Event class given to CallbackBuilder for the sector request; its args are the Bundle built
     * in processIds.
     */
    public static final class CitySectorItemsResponseEvent extends AbstractRestResultEvent<CitySectorItemsResponse> {

    }
}
