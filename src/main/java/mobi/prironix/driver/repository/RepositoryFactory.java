package mobi.prironix.driver.repository;

import android.content.Context;

import mobi.prironix.driver.repository.impl.SQLLIteOrderHistoryRepository;
import mobi.prironix.driver.repository.impl.SQLLiteLocalityRepository;
import mobi.prironix.driver.repository.impl.SQLLiteOrderRepository;
import mobi.prironix.driver.repository.impl.SQLLiteSectorRepository;
import mobi.prironix.driver.repository.impl.TestSQLLiteOrderRepository;
import mobi.prironix.driver.repository.impl.PrironixDatabase;

/**
 * Static factory. Each call builds a new repository object; none are cached here.
 */
public final class RepositoryFactory {

    public static OrderHistoryRepository createOrderHistoryRepository(Context context) {
        return new SQLLIteOrderHistoryRepository(context);
    }

    public static SectorRepository createSectorRepository(Context context) {
        return new SQLLiteSectorRepository(context);
    }

    public static LocalityRepository createLocalityRepository(Context context) {
        return new SQLLiteLocalityRepository(context);
    }

    public static TestSQLLiteOrderRepository createTestOrderRepository(Context context) {
        return new TestSQLLiteOrderRepository(context);
    }

    public static OrderRepository createOrderRepository(Context context) {
        return new SQLLiteOrderRepository(context);
    }

    /**
     * Drops through the shared database instance first and only then releases it. Repositories
     * built earlier keep the provider they got in their constructor.
     */
    public static void dropDatabase(Context context) {
        PrironixDatabase.getInstance(context).dropDatabase();
        PrironixDatabase.release();
    }

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private RepositoryFactory() {
    }
}
