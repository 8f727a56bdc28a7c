/*
 * Immutable pairing of city sector polygon builders with the bounds box around them, so both can
 * be passed on together. The list reference is kept as given, not copied.
 */
package mobi.prironix.driver.model.local;

import java.util.List;

import mobi.prironix.common.map.builders.PolygonBuilder;
import mobi.prironix.common.map.impl.common.BoundsBox;

public class CitySectorsContainer {

    private final List<PolygonBuilder> citySectors;
    private final BoundsBox citySectorsBounds;

    public CitySectorsContainer(final List<PolygonBuilder> citySectors, final BoundsBox citySectorsBounds) {
        this.citySectors = citySectors;
        this.citySectorsBounds = citySectorsBounds;
    }

    public List<PolygonBuilder> getCitySectors() {
        return citySectors;
    }

    public BoundsBox getCitySectorsBounds() {
        return citySectorsBounds;
    }
}
