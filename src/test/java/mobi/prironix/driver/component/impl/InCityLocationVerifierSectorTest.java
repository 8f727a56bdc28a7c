package mobi.prironix.driver.component.impl;

import mobi.prironix.driver.AppTest;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import mobi.prironix.common.model.db.Transaction;
import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.driver.ComponentFactory;
import mobi.prironix.driver.component.InCityLocationVerifier;
import mobi.prironix.driver.model.rest.response.items.SectorItem;
import mobi.prironix.driver.repository.RepositoryFactory;
import mobi.prironix.driver.repository.SectorRepository;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The in-city check reads the sector stored for the point's 0.05-degree cell and asks its polygon
 * (outer ring minus holes) whether the point lies inside.
 */
public class InCityLocationVerifierSectorTest extends AppTest {

    /**
     * One sector in the cell [30.5..30.55] x [50.45..50.5]: a square with a square hole, as the
     * server sends it (MultiPolygon of rings of [lng, lat]).
     */
    private static final String SECTOR_JSON = "{\"sector\":\"[[30.5,50.45],[30.55,50.5]]\",\"rect\":false,"
            + "\"boundary\":\"[[[[30.51,50.46],[30.54,50.46],[30.54,50.49],[30.51,50.49],[30.51,50.46]],"
            + "[[30.52,50.47],[30.53,50.47],[30.53,50.48],[30.52,50.48],[30.52,50.47]]]]\"}";

    @Test
    public void pointInsideTheSectorIsInCityAndPointsInTheHoleOrOutsideAreNot() {
        Context context = RuntimeEnvironment.getApplication();
        SectorRepository sectorRepository = RepositoryFactory.createSectorRepository(context);
        try (Transaction transaction = sectorRepository.beginTransaction()) {
            sectorRepository.saveSectors(transaction, "kyiv",
                    Collections.singletonList(new Gson().fromJson(SECTOR_JSON, SectorItem.class)));
            transaction.commit();
        }

        InCityLocationVerifier verifier = ComponentFactory.createInCityLocationVerifier(context);

        assertTrue(verifier.isLocationInCity(new LocationPoint(30.515, 50.465), "kyiv"));
        assertFalse(verifier.isLocationInCity(new LocationPoint(30.525, 50.475), "kyiv"));
        assertFalse(verifier.isLocationInCity(new LocationPoint(30.545, 50.495), "kyiv"));
    }
}
