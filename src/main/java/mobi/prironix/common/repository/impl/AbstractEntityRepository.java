/*
 * Supplies keyed lookups and deletes by matching one id column against the key's String.valueOf
 * text. It also offers a standalone create that wraps the subclass's transactional create in a
 * transaction of its own.
 */
package mobi.prironix.common.repository.impl;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import lombok.SneakyThrows;

import mobi.prironix.common.model.db.Transaction;
import mobi.prironix.common.repository.EntityRepository;
import mobi.prironix.common.utils.LogUtils;

public abstract class AbstractEntityRepository<E, K> extends AbstractRepository implements EntityRepository<E, K> {
    protected final String TAG = LogUtils.makeLogTag(getClass());

    protected AbstractEntityRepository(SQLiteOpenHelper connectionHolder) {
        super(connectionHolder);
    }

    /**
     * Subclasses with keys must override this; contains and remove build their where clause from
     * it and otherwise throw UnsupportedOperationException.
     */
    protected String getIdColumnName() {
        throw new UnsupportedOperationException("This method should be overrided by sub class");
    }

    @Override
    public boolean contains(@NonNull K key) {
        SQLiteDatabase db = dbProvider.getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, getTableName(), getIdColumnName() + " = ?", new String[]{String.valueOf(key)}) > 0;
    }

    @Override
    public boolean remove(@NonNull K key) {
        SQLiteDatabase db = dbProvider.getWritableDatabase();
        int count = db.delete(getTableName(), getIdColumnName() + " = ?", new String[]{String.valueOf(key)});
        LogUtils.LOGD(TAG, "Removed %s orders by id = %s", count, key);
        // True only when exactly one row was deleted; zero matches and several matches both yield
        // false.
        return count == 1;
    }

    @Override
    @SneakyThrows
    public void create(@NonNull E entity) {
        // Closing ends the transaction, so if create throws, commit is skipped and the inserted
        // work is rolled back rather than kept.
        try (Transaction tr = beginTransaction()) {
            create(tr, entity);
            tr.commit();
        }
    }
}
