/*
 * Declares lookup of Locality records by String id on top of the shared entity repository
 * contract; findById may return null.
 */
package mobi.prironix.driver.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import mobi.prironix.common.repository.EntityRepository;
import mobi.prironix.driver.model.repository.Locality;

public interface LocalityRepository extends
        EntityRepository<Locality, String> {

    @Nullable
    Locality findById(@NonNull String idLocality);
}
