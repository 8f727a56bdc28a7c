/*
 * Minimal repository contract: open a write transaction, or delete every row.
 */
package mobi.prironix.common.repository;

import android.support.annotation.NonNull;

import mobi.prironix.common.model.db.Transaction;

public interface BaseRepository {
    @NonNull
    Transaction beginTransaction();

    int removeAll();
}
