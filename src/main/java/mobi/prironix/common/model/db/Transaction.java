package mobi.prironix.common.model.db;

import android.content.ContentValues;

import java.io.Closeable;

/**
 * Open, insert, commit, then close; per the commit docs, no database work should happen between
 * commit and close.
 */
public interface Transaction extends Closeable {

    /**
     * Marks a transaction as successful. Do not do any more database work between calling this and
     * {@link #close()}.
     */
    void commit();

    /**
     * End a transaction.
     */
    @Override
    void close();

    /**
     * Convenience method for inserting a row into the database.
     *
     * @param table the table to insert the row into
     * @param values this map contains the initial column values for the row. The keys
     * should be the column names and the values the column values
     */
    long insert(String table, ContentValues values);
}
