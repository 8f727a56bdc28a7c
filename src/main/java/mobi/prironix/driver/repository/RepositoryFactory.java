/*
 * Static factory that builds the SQLite-backed repository implementations, each from an Android
 * Context, and can drop the shared PrironixDatabase.
 */
package mobi.prironix.driver.repository;

import android.content.Context;

import mobi.prironix.driver.repository.impl.SQLiteOrderHistoryRepository;
import mobi.prironix.driver.repository.impl.SQLiteLocalityRepository;
import mobi.prironix.driver.repository.impl.SQLiteOrderRepository;
import mobi.prironix.driver.repository.impl.SQLiteSectorRepository;
import mobi.prironix.driver.repository.impl.TestSQLiteOrderRepository;
import mobi.prironix.driver.repository.impl.PrironixDatabase;

public final class RepositoryFactory {

    public static OrderHistoryRepository createOrderHistoryRepository(Context context) {
        return new SQLiteOrderHistoryRepository(context);
    }

    public static SectorRepository createSectorRepository(Context context) {
        return new SQLiteSectorRepository(context);
    }

    public static LocalityRepository createLocalityRepository(Context context) {
        return new SQLiteLocalityRepository(context);
    }

    /**
     * Returns the concrete test class, not an interface, so callers can reach members beyond
     * OrderRepository.
     */
    public static TestSQLiteOrderRepository createTestOrderRepository(Context context) {
        return new TestSQLiteOrderRepository(context);
    }

    public static OrderRepository createOrderRepository(Context context) {
        return new SQLiteOrderRepository(context);
    }

    /**
     * Drops the schema through the shared PrironixDatabase instance and only then calls release,
     * because dropDatabase needs that instance to exist.
     */
    public static void dropDatabase(Context context) {
        PrironixDatabase.getInstance(context).dropDatabase();
        PrironixDatabase.release();
    }

    /**
     * Private constructor keeps the class usable only through its static methods.
     */
    private RepositoryFactory() {
    }
}
