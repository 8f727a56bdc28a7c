/*
 * Maps Locality objects to rows of one SQLite table and back. create copies the nine fields into
 * ContentValues and inserts them through the caller's Transaction. findById queries the readable
 * database by id, projecting the nine columns in the order getLocality reads them, and returns the
 * first match or null. getIdColumnName and getTableName give the base repository its table and
 * key.
 */
package mobi.prironix.driver.repository.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import mobi.prironix.common.model.db.Transaction;
import mobi.prironix.common.repository.impl.AbstractEntityRepository;
import mobi.prironix.driver.model.repository.Locality;
import mobi.prironix.driver.repository.LocalityRepository;

/**
 * Localities are stored in the locality table, keyed by id_locality, and every field is stored and
 * read as a string.
 */
public class SQLiteLocalityRepository extends AbstractEntityRepository<Locality, String>
        implements LocalityRepository {

    /**
     * The table and one of its columns are both named "locality". They are separate constants, so
     * either can be renamed without touching the other.
     */
    private static final String TABLE_LOCALITY = "locality";

    /**
     * This key is the one that findById filters on and that getIdColumnName hands to the base
     * class.
     */
    private static final String COLUMN_ID_LOCALITY = "id_locality";
    private static final String COLUMN_LOCALITY = "locality";
    private static final String COLUMN_ID_CITY = "id_city";
    private static final String COLUMN_CITY = "city";
    private static final String COLUMN_ID_STATE = "id_state";
    private static final String COLUMN_STATE = "state";
    private static final String COLUMN_ID_COUNTRY = "id_country";
    private static final String COLUMN_COUNTRY = "country";
    private static final String COLUMN_LOCALE = "locale";

    public SQLiteLocalityRepository(@NonNull Context context) {
        // The context only picks the shared database from PrironixDatabase.getInstance; the base
        // class keeps it, and findById reaches it as dbProvider.
        super(PrironixDatabase.getInstance(context));
    }

    @Override
    protected String getIdColumnName() {
        return COLUMN_ID_LOCALITY;
    }

    @Override
    @NonNull
    protected String getTableName() {
        return TABLE_LOCALITY;
    }

    @Override
    public void create(@NonNull Transaction tx, @NonNull Locality locality) {
        ContentValues values = new ContentValues();
        // A null getter value is stored as SQL NULL, and getString later returns it as null, so an
        // unset field comes back unset rather than empty.
        values.put(COLUMN_ID_LOCALITY, locality.getIdLocality());
        values.put(COLUMN_LOCALITY, locality.getLocality());
        values.put(COLUMN_ID_CITY, locality.getIdCity());
        values.put(COLUMN_CITY, locality.getCity());
        values.put(COLUMN_ID_STATE, locality.getIdState());
        values.put(COLUMN_STATE, locality.getState());
        values.put(COLUMN_ID_COUNTRY, locality.getIdCountry());
        values.put(COLUMN_COUNTRY, locality.getCountry());
        values.put(COLUMN_LOCALE, locality.getLocale());
        // The insert goes through the caller's transaction. Column order here is free; only the
        // read projection and getLocality must agree.
        tx.insert(getTableName(), values);
    }

    @Nullable
    @Override
    public Locality findById(@NonNull String idLocality) {
        Locality locality = null;
        final SQLiteDatabase db = dbProvider.getReadableDatabase();
        // If several rows shared an id, only the first one returned would be used.
        try (Cursor cursor = db.query(
                getTableName(),
                new String[] {
                        COLUMN_ID_LOCALITY,
                        COLUMN_LOCALITY,
                        COLUMN_ID_CITY,
                        COLUMN_CITY,
                        COLUMN_ID_STATE,
                        COLUMN_STATE,
                        COLUMN_ID_COUNTRY,
                        COLUMN_COUNTRY,
                        COLUMN_LOCALE},
                COLUMN_ID_LOCALITY + " = ?",
                new String[] {idLocality},
                null,
                null,
                null)) {
            // No row for the id leaves locality null.
            if (cursor != null) {
                // An empty cursor makes moveToFirst return false, so nothing is built.
                if (cursor.moveToFirst()) {
                    locality = getLocality(cursor);
                }
            }
        }
        // Callers must handle null for an unknown id, since findById throws nothing for a missing
        // row.
        return locality;
    }

    /**
     * Indices 0 to 8 follow the projection in findById. Adding a column means changing both
     * places.
     */
    private Locality getLocality(Cursor cursor) {
        // Each setter returns the same Locality, so the chain fills all nine fields on one new
        // object.
        return new Locality()
                .setIdLocality(cursor.getString(0))
                .setLocality(cursor.getString(1))
                .setIdCity(cursor.getString(2))
                .setCity(cursor.getString(3))
                .setIdState(cursor.getString(4))
                .setState(cursor.getString(5))
                .setIdCountry(cursor.getString(6))
                .setCountry(cursor.getString(7))
                .setLocale(cursor.getString(8));
    }
}
