/*
 * Builds map polygons for a city's stored sectors in the background and delivers them, together
 * with one merged bounding box, as an EventBus success event of a class the caller chooses.
 * getCitySectors posts a load event that is handled on an async bus thread. The handler reads the
 * sector geometry from the sector repository, turns each polygon into a builder from the supplied
 * factory, and merges the bounds of all builders. Failures post a failed event of the same class
 * with the caller's args, and onDestroy unregisters the instance from the default bus.
 */
package mobi.prironix.driver.component.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.component.ManagedFragmentComponent;
import mobi.prironix.common.event.AbstractEvent;
import mobi.prironix.common.event.EventFactory;
import mobi.prironix.common.map.builders.MapObjectBuilderFactory;
import mobi.prironix.common.map.builders.PolygonBuilder;
import mobi.prironix.common.map.impl.common.BoundsBox;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.common.utils.CrashlyticsUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.component.CitySectorsMapBuilder;
import mobi.prironix.driver.model.local.CitySectorsContainer;
import mobi.prironix.driver.repository.RepositoryFactory;
import mobi.prironix.driver.repository.SectorRepository;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DefaultCitySectorsMapBuilder implements CitySectorsMapBuilder, ManagedFragmentComponent {

    private final EventBus eventBus = EventBus.getDefault();
    private final Context context;

    public DefaultCitySectorsMapBuilder(BaseFragment baseFragment) {
        eventBus.register(this);
        setBaseFragment(baseFragment);
        context = baseFragment.getContext();
    }

    @Override
    public void getCitySectors(
            @NonNull MapObjectBuilderFactory mapObjectBuilderFactory,
            @NonNull String idCity,
            @NonNull Class<? extends AbstractCitySectorsBuildEvent> resultEventClass,
            @Nullable Bundle args
    ) {
        eventBus.post(new LoadCurrentCityMapEvent(mapObjectBuilderFactory, idCity, resultEventClass, args));
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(LoadCurrentCityMapEvent loadCurrentCityMapEvent) {
        try {
            String idCity = loadCurrentCityMapEvent.idCity;

            // A repository is created on each load from the context captured at construction.
            SectorRepository sectorRepository = RepositoryFactory.createSectorRepository(context);
            List<JsonArray> sectorCoords = sectorRepository.findAllSectors(idCity);

            buildPolygonOptions(loadCurrentCityMapEvent, sectorCoords);
        } catch (Throwable e) {
            CrashlyticsUtils.logNonFatalException(e);
            eventBus.post(EventFactory.createFailedEvent(loadCurrentCityMapEvent.resultEventClass, e, loadCurrentCityMapEvent.getArgs()));
        }

    }

    private void buildPolygonOptions(LoadCurrentCityMapEvent loadCurrentCityMapEvent, List<JsonArray> jsonCoords) {
        List<PolygonBuilder> polygonBuilders = new ArrayList<>(jsonCoords.size());
        ArrayList<BoundsBox> cityBoundsBoxes = new ArrayList<>(jsonCoords.size());
        buildPolygonOptions(loadCurrentCityMapEvent.mapObjectBuilderFactory, polygonBuilders, jsonCoords, cityBoundsBoxes);

        // Bounds are merged only when at least one polygon was built, so a city with no sectors
        // yields a container with a null bounds box.
        BoundsBox cityBoundsBox = !polygonBuilders.isEmpty()
                ? BoundsBox.merge(cityBoundsBoxes)
                : null;

        eventBus.post(EventFactory.createSuccessEvent(
                loadCurrentCityMapEvent.resultEventClass,
                new CitySectorsContainer(polygonBuilders, cityBoundsBox),
                loadCurrentCityMapEvent.getArgs()
        ));
    }

    private void buildPolygonOptions(MapObjectBuilderFactory mapObjectBuilderFactory, List<PolygonBuilder> polygonBuilders, List<JsonArray> jsonPolygons, List<BoundsBox> cityBoundsBoxes) {
        // The same colour is used for fill and stroke, and the stroke width is zero.
        int cityBorderColor = context.getResources().getColor(R.color.city_background);
        // Each stored array is a list of polygons, each polygon a list of rings; e.g. [[ringA,
        // ringB], [ringC]] gives two builders, the first outlined by ringA with hole ringB and the
        // second outlined by ringC.
        for (JsonArray jsonCoord : jsonPolygons) {
            for (JsonElement geoDataElement : jsonCoord) {
                PolygonBuilder polygonBuilder = mapObjectBuilderFactory.newPolygonBuilder();
                polygonBuilder.strokeWidth(0).fillColor(cityBorderColor).strokeColor(cityBorderColor);

                // the first ring is the outer border, the following ones are holes
                boolean isExternal = true;
                for (JsonElement pointElement : geoDataElement.getAsJsonArray()) {
                    if (isExternal) {
                        polygonBuilder.addPoints(pointElement.getAsJsonArray());
                        isExternal = false;
                    } else {
                        polygonBuilder.addHoles(pointElement.getAsJsonArray());
                    }
                }

                // Bounds are read only after all rings are added, and both output lists grow
                // together so their indexes stay aligned.
                cityBoundsBoxes.add(polygonBuilder.getBoundsBox());
                polygonBuilders.add(polygonBuilder);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    /**
     * Internal event that carries the builder factory, city id, result class and caller args to
     * the async handler.
     */
    public static final class LoadCurrentCityMapEvent extends AbstractEvent {

        private final MapObjectBuilderFactory mapObjectBuilderFactory;
        private final String idCity;
        private final Class<? extends AbstractCitySectorsBuildEvent> resultEventClass;

        private LoadCurrentCityMapEvent(
                @NonNull MapObjectBuilderFactory mapObjectBuilderFactory,
                @NonNull String idCity,
                @NonNull Class<? extends AbstractCitySectorsBuildEvent> resultEventClass,
                @Nullable Bundle args
        ) {
            this.mapObjectBuilderFactory = mapObjectBuilderFactory;
            this.idCity = idCity;
            this.resultEventClass = resultEventClass;
            setArgs(args);
        }
    }
}
