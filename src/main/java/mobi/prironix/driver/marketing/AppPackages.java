/*
 * Constant interface of Android application package identifiers, gathered into NAMES as a single
 * read-only list for lookup or iteration.
 */
package mobi.prironix.driver.marketing;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public interface AppPackages {

    String REGION_TAXI = "kz.taksiregion.driver";
    String TAX_SEE_DRIVER = "com.taxsee.driver";
    String YANDEX_TAXIMETER = "ru.yandex.taximeter";
    String ITS_TAXI = "com.its.taxi";
    String IN_DRIVER = "sinet.startup.inDriver";
    String TMK_DRIVER = "ru.taxi.id700";
    String TM_DRIVER = "ru.taximaster.www";
    String EST_DRIVER = "est.driver";
    String EST_DRIVER_PLUS = "est.driver.plus";
    String O_TAXI = "otaxi.noorex";

    /**
     * NAMES is assembled by hand and holds all ten constants in declaration order, so any new
     * constant must also be added here. Collections.unmodifiableList makes add or remove throw
     * UnsupportedOperationException.
     */
    List<String> NAMES = Collections.unmodifiableList(Arrays.asList(
            REGION_TAXI, TAX_SEE_DRIVER, YANDEX_TAXIMETER,
            ITS_TAXI, IN_DRIVER, TMK_DRIVER, TM_DRIVER, EST_DRIVER, EST_DRIVER_PLUS,
            O_TAXI
    ));
}
