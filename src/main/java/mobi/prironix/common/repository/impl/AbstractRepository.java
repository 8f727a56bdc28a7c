/*
 * Base for SQLite repositories. Each subclass names one table, and this class offers bulk delete
 * on it plus transactions through a private wrapper. A wrapper begins its transaction when
 * constructed, commit only marks it successful, and close ends it. Callers must therefore call
 * commit before close for changes to persist.
 */
package mobi.prironix.common.repository.impl;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import mobi.prironix.common.model.db.Transaction;
import mobi.prironix.common.repository.BaseRepository;
import mobi.prironix.common.utils.LogUtils;

public abstract class AbstractRepository implements BaseRepository {
    protected final String TAG = LogUtils.makeLogTag(getClass());
    protected final SQLiteOpenHelper dbProvider;

    protected AbstractRepository(SQLiteOpenHelper dbProvider) {
        this.dbProvider = dbProvider;
    }

    @NonNull
    protected abstract String getTableName();

    @NonNull
    public final Transaction beginTransaction() {
        // Each call opens a new non-exclusive transaction on the writable database, so callers
        // must close every transaction they begin.
        return new DefaultTransaction(dbProvider.getWritableDatabase());
    }

    public int removeAll() {
        // A null where clause deletes every row in the table.
        int count = dbProvider.getWritableDatabase().delete(getTableName(), null, null);
        LogUtils.LOGD(TAG, "Removed all %s rows from %s table", count, getTableName());
        return count;
    }

    private static final class DefaultTransaction implements Transaction {
        private final SQLiteDatabase db;

        private DefaultTransaction(SQLiteDatabase db) {
            this.db = db;
            this.db.beginTransactionNonExclusive();
        }

        @Override
        public long insert(String tableName, ContentValues cv) {
            // insertOrThrow raises SQLException on failure instead of returning -1, so a failed
            // insert aborts the caller before commit.
            return db.insertOrThrow(tableName, null, cv);
        }

        @Override
        public void commit() {
            db.setTransactionSuccessful();
        }

        @Override
        public void close() {
            db.endTransaction();
        }
    }
}
