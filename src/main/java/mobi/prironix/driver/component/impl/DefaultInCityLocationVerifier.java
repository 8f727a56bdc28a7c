/*
 * Checks whether a location lies inside a locality's sector. The last sector border and sector are
 * cached, so the repository is queried only when a point falls outside the cached border. The
 * cache ignores locality: a different locality inside the same border reuses the cached sector.
 */
package mobi.prironix.driver.component.impl;

import android.content.Context;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.driver.component.InCityLocationVerifier;
import mobi.prironix.driver.model.local.geometric.Point;
import mobi.prironix.driver.model.local.location.Sector;
import mobi.prironix.driver.model.local.location.SectorBorder;
import mobi.prironix.driver.repository.RepositoryFactory;

public class DefaultInCityLocationVerifier implements InCityLocationVerifier {

    private final Context context;

    private SectorBorder currentSectorBorder;
    private Sector currentSector;

    public DefaultInCityLocationVerifier(Context context) {
        this.context = context;
    }

    @Override
    public boolean isLocationInCity(@NonNull LocationPoint location, @Nullable String locality) {
        // A null locality returns false and leaves the cache untouched.
        if (locality == null) return false;
        // Reload when nothing is cached or the point has left the cached border; the new border is
        // built around this point.
        if (currentSectorBorder == null) {
            loadData(location, locality);
        } else if (!currentSectorBorder.contains(location)) {
            loadData(location, locality);
        }
        // No sector found for the border and locality counts as outside the city.
        if (currentSector != null) {
            // Point takes longitude first.
            return currentSector.contains(new Point(location.getLng(), location.getLat()));
        }
        return false;
    }

    private void loadData(LocationPoint location, String locality) {
        currentSectorBorder = SectorBorder.build(location);
        currentSector = RepositoryFactory.createSectorRepository(context).findSector(currentSectorBorder, locality);
    }
}
