/*
 * Declares building map objects for the sectors of one city, found by its id, through a
 * MapObjectBuilderFactory. The result comes back as an event of a caller-chosen class that carries
 * a CitySectorsContainer.
 */
package mobi.prironix.driver.component;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import mobi.prironix.common.event.AbstractModelEvent;
import mobi.prironix.common.map.builders.MapObjectBuilderFactory;
import mobi.prironix.driver.model.local.CitySectorsContainer;

public interface CitySectorsMapBuilder {
    /**
     * Passes null as the extra Bundle to the four-argument form.
     */
    default void getCitySectors(@NonNull final MapObjectBuilderFactory mapObjectBuilderFactory,
                                @NonNull final String idCity,
                                @NonNull final Class<? extends AbstractCitySectorsBuildEvent> eventClass) {
        getCitySectors(mapObjectBuilderFactory, idCity, eventClass, null);
    }

    void getCitySectors(@NonNull final MapObjectBuilderFactory mapObjectBuilderFactory,
                        @NonNull final String idCity,
                        @NonNull final Class<? extends AbstractCitySectorsBuildEvent> eventClass,
                        @Nullable final Bundle data);

    /**
     * Bound for the eventClass argument; its model type ties each build result to a
     * CitySectorsContainer.
     */
    abstract class AbstractCitySectorsBuildEvent extends AbstractModelEvent<CitySectorsContainer> {
    }
}
