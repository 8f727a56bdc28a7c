/*
 * Checks three taximeter rules in isolation. The first is the price DurationTaximeterCalculator
 * gives for out-of-city time. The second is whether a new taximeter reports its start as in the
 * city when auto-detection is off. The third is the status after two location events. Every test
 * runs with a registered driver stored in setUp, and tearDown releases the taximeter held by
 * TaximeterFactory so the next test gets a new instance.
 */
package mobi.prironix.driver.component.taximeter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.RegisteredDriver;
import mobi.prironix.driver.component.LocationTracker;
import mobi.prironix.driver.component.Taximeter;
import mobi.prironix.driver.component.taximeter.calculator.DurationTaximeterCalculator;
import mobi.prironix.driver.component.taximeter.impl.AbstractTaximeter;
import mobi.prironix.driver.component.taximeter.impl.TaximeterFactory;
import mobi.prironix.driver.model.local.order.TaximeterOptions;
import mobi.prironix.driver.model.local.order.TaximeterStatus;
import mobi.prironix.driver.model.rest.common.Rate;
import mobi.prironix.driver.storage.RateLocalStore;
import mobi.prironix.driver.storage.WorkSettingsLocalStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What the taximeter counts: the out-of-city minute price of a time rate, the in-city start
 * when out-of-city detection is off, and leaving for the client before the fare runs.
 */
public class TaximeterCountingTest extends AppTest {

    /**
     * Given as longitude then latitude, the order LocationPoint takes throughout these tests.
     */
    private static final LocationPoint START = new LocationPoint(30.5241, 50.4501);

    @Before
    public void setUp() {
        RegisteredDriver.store(true);
    }

    @After
    public void tearDown() {
        TaximeterFactory.releaseTaximeter();
    }

    @Test
    public void timeRateChargesTheOutOfCityMinutePrice() {
        Rate rate = LocalStoreFactory.getLocalStore(RateLocalStore.class).getRate()
                .setPricePerKmOutCity(new BigDecimal("10")).setPricePerMinOutCity(new BigDecimal("3"));
        // The result 6.00 equals the minute price 3 times two minutes, not the per-km price 10
        // times the distance 1, so a time rate charges by time and the 120 passed counts as two
        // minutes. The expected value is written as 6.00 because assertEquals on BigDecimal also
        // compares scale.
        assertEquals(new BigDecimal("6.00"),
                new DurationTaximeterCalculator(rate).getCostByDistanceOrTimeOutCity(BigDecimal.ONE, 120).getPrice());
    }

    @Test
    public void withoutOutOfCityDetectionATripStartsInTheCity() {
        LocalStoreFactory.getLocalStore(WorkSettingsLocalStore.class).setAutoDetectOutCityModeEnabled(false);
        Taximeter taximeter = TaximeterFactory.createAndGetNewTaximeterInstance(
                RuntimeEnvironment.getApplication(), START, new TaximeterOptions());
        assertTrue(taximeter.isCurrentLocationInCity());
    }

    @Test
    public void drivingOffAfterAcceptingLeavesForTheClientWithoutRunningTheFare() {
        AbstractTaximeter taximeter = (AbstractTaximeter) TaximeterFactory.createAndGetNewTaximeterInstance(
                RuntimeEnvironment.getApplication(), START, new TaximeterOptions());
        // The first event is at START; the second is about 0.01 degree of latitude further. The
        // move must put the taximeter in pre_running, the leg to the client, and not start the
        // fare.
        taximeter.onEvent(new LocationTracker.LocationTrackEvent(START));
        taximeter.onEvent(new LocationTracker.LocationTrackEvent(new LocationPoint(30.5241, 50.4601)));
        assertEquals(TaximeterStatus.pre_running, taximeter.getStatus());
    }
}
