/*
 * Keeps one shared SQLiteOpenHelper for the driver database file. getInstance builds it lazily,
 * and release closes and clears it so that the next call builds a fresh one. Schema setup runs the
 * drop script and then the create script through DBUtils, and dropDatabase reuses the drop script
 * to empty the schema on demand.
 */
package mobi.prironix.driver.repository.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import mobi.prironix.common.utils.DBUtils;
import mobi.prironix.common.utils.LogUtils;

public class PrironixDatabase extends SQLiteOpenHelper {

    public static final String TAG = LogUtils.makeLogTag(PrironixDatabase.class);

    private static final String DATABASE_NAME = "prironix-driver.db";
    private static final int DATABASE_VERSION = 1;
    private static PrironixDatabase INSTANCE;

    private final Context context;

    /**
     * The context from the first call is kept, and later calls ignore their argument until release
     * clears the instance.
     */
    public static PrironixDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new PrironixDatabase(context);
        }

        return INSTANCE;
    }

    public static void release() {
        if (INSTANCE != null) {
            INSTANCE.close();
            INSTANCE = null;
        }
    }

    private PrironixDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtils.LOGI(TAG, "onCreate db version= %s", DATABASE_VERSION);

        // The drop script runs before the create script, so creation follows the same teardown
        // that dropDatabase uses.
        DBUtils.executeAllSQL(db, context, "sql/db-drop.sql");
        DBUtils.executeAllSQL(db, context, "sql/db-create.sql");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.LOGI(TAG, "onUpgrade from %s to %s", oldVersion, newVersion);
    }

    public final void dropDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        DBUtils.executeAllSQL(db, context, "sql/db-drop.sql");
        // Version 0 makes SQLiteOpenHelper treat the file as new, so onCreate runs again the next
        // time a helper opens it, for example after release.
        db.setVersion(0);
        LogUtils.LOGI(TAG, "All db objects dropped");
    }

}
