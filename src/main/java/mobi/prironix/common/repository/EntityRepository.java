/*
 * Adds keyed operations to the base repository: existence check, insert alone or within a caller's
 * transaction, and delete by key.
 */
package mobi.prironix.common.repository;

import android.support.annotation.NonNull;

import mobi.prironix.common.model.db.Transaction;

public interface EntityRepository<E, K> extends BaseRepository {
    boolean contains(@NonNull K key);

    void create(@NonNull E entity);

    void create(@NonNull Transaction transaction, @NonNull E device);

    boolean remove(@NonNull K key);
}
