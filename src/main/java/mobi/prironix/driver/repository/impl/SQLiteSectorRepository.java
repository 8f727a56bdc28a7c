/*
 * Persists sector rows per locality and answers lookups on them. saveSectors writes one row per
 * SectorItem through a transaction the caller supplies. findSector matches a SectorBorder against
 * the stored border text and builds a Sector from the boundary and rect flag. findAllSectors
 * parses every boundary of a locality into a JSON array, and containsSectors only counts rows. All
 * of them reach the table through getTableName.
 */
package mobi.prironix.driver.repository.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.prironix.common.model.db.Transaction;
import mobi.prironix.common.repository.impl.AbstractRepository;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.driver.model.local.geometric.MultiPolygon;
import mobi.prironix.driver.model.local.location.Sector;
import mobi.prironix.driver.model.local.location.SectorBorder;
import mobi.prironix.driver.model.rest.response.items.SectorItem;
import mobi.prironix.driver.repository.SectorRepository;

/**
 * Stores sector polygons per locality. boundary holds a JSON array string, and border holds the
 * key used for lookups.
 */
public class SQLiteSectorRepository extends AbstractRepository implements SectorRepository {

    private static final String TABLE_SECTOR = "sector";
    private static final String COLUMN_ID_LOCALITY = "id_locality";
    private static final String COLUMN_BOUNDARY = "boundary";
    private static final String COLUMN_IS_RECT = "is_rect";
    private static final String COLUMN_BORDER = "border";

    public SQLiteSectorRepository(Context context) {
        // The database from PrironixDatabase.getInstance goes to AbstractRepository, whose
        // dbProvider the read methods use.
        super(PrironixDatabase.getInstance(context));
    }

    @Override
    public void saveSectors(Transaction transaction, String idLocality, List<SectorItem> sectorItems) {
        // Rows are only appended; nothing here removes earlier rows for the locality.
        for (int i = 0; i < sectorItems.size(); i++) {
            final SectorItem sectorItem = sectorItems.get(i);
            final ContentValues tmpCv = new ContentValues();
            tmpCv.put(COLUMN_ID_LOCALITY, idLocality);
            tmpCv.put(COLUMN_BOUNDARY, sectorItem.getBoundary());
            // Stored as 1 or 0; findSector reads any positive value as true.
            tmpCv.put(COLUMN_IS_RECT, sectorItem.isRect() ? 1 : 0);
            tmpCv.put(COLUMN_BORDER, sectorItem.getSector());
            // Rows go through the caller's transaction, not a database of their own, so when they
            // become visible depends on how that transaction ends.
            transaction.insert(getTableName(), tmpCv);
        }

        // An empty list inserts nothing and still logs a count of 0.
        LogUtils.LOGI(TAG, "Saved %s locality sectors", sectorItems.size());
    }

    @Override
    @Nullable
    public Sector findSector(SectorBorder sectorBorder, @NonNull String idLocality) {
        final SQLiteDatabase db = dbProvider.getReadableDatabase();
        // The border is matched by exact text equality with toJsonArrayString, so the saved border
        // must be in that same form. The same JSON written with extra spaces finds no row, and the
        // method returns null.
        final Cursor cursor = db.query(
                getTableName(),
                new String[] {COLUMN_BOUNDARY, COLUMN_IS_RECT, COLUMN_BORDER},
                COLUMN_BORDER + " = ? AND " + COLUMN_ID_LOCALITY + " = ?",
                new String[] {
                        sectorBorder.toJsonArrayString(),
                        idLocality
                },
                null,
                null,
                null);

        // try-with-resources closes the cursor on every path, including the return inside, and
        // skips closing when the cursor is null.
        try (Cursor c = cursor) {
            if (c != null && c.moveToFirst()) {
                // Only the first row is used if several share the same border and locality.
                final MultiPolygon multiPolygon = MultiPolygon.build(cursor.getString(0));
                // Indexes follow the projection: 0 is boundary and 1 is is_rect.
                return new Sector(multiPolygon, cursor.getInt(1) > 0);
            }
        }

        return null;
    }

    @Override
    public List<JsonArray> findAllSectors(String idLocality) {
        final SQLiteDatabase db = dbProvider.getReadableDatabase();

        final Cursor cursor = db.query(getTableName(),
                new String[] {
                        COLUMN_BOUNDARY
                },
                COLUMN_ID_LOCALITY + "= ?",
                new String[] {idLocality},
                null,
                null,
                null
        );

        try (Cursor c = cursor) {
            if (c == null || !c.moveToFirst()) {
                // Collections.emptyList is immutable, so callers must not add to the result.
                return Collections.emptyList();
            }

            final List<JsonArray> result = new ArrayList<>(4);

            do {
                // Each stored boundary must be a JSON array, because getAsJsonArray throws on any
                // other JSON value. No ordering is requested, so the list order is not fixed.
                final JsonArray array = new JsonParser().parse(c.getString(0)).getAsJsonArray();
                result.add(array);
            } while (c.moveToNext());

            return result;
        }
    }

    @Override
    public boolean containsSectors(String idLocality) {
        final SQLiteDatabase db = dbProvider.getReadableDatabase();
        // True if at least one sector row exists for the locality.
        final long count = DatabaseUtils.queryNumEntries(db, getTableName(), COLUMN_ID_LOCALITY + " = ?", new String[]{idLocality});

        return count > 0;
    }

    @android.support.annotation.NonNull
    @NonNull
    @Override
    protected String getTableName() {
        // Every insert and query above takes the table name from here, so a subclass that
        // overrides it moves the whole repository to another table.
        return TABLE_SECTOR;
    }

}
