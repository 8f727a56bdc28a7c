/*
 * Fills a test_active_order table with five sample orders built from raw JSON resources.
 * initTestData calls removeAll, then inserts all five through one transaction. Before insertion,
 * each order gets the stored account's name and primary phone, a unique id, a creator number from
 * 1 to 5, and created and order times relative to now. Because getTableName is overridden, every
 * query and write in SQLiteOrderRepository goes to the test table.
 */
package mobi.prironix.driver.repository.impl;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.List;

import mobi.prironix.common.converter.PersistConverter;
import mobi.prironix.common.model.db.Transaction;
import mobi.prironix.common.model.order.Client;
import mobi.prironix.common.storage.AccountLocalStore;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.driver.ComponentFactory;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.Order;

import mobi.prironix.driver.utils.TestUtils;
import org.joda.time.Instant;

public class TestSQLiteOrderRepository extends SQLiteOrderRepository {

    /**
     * The account's name and primary phone are read from here each time getOrders builds the test
     * data.
     */
    private final AccountLocalStore accountLocalStore = LocalStoreFactory.getLocalStore(AccountLocalStore.class);
    private final Resources resources;

    public TestSQLiteOrderRepository(Context context) {
        super(context);
        this.resources = context.getResources();
    }

    public void initTestData() {
        removeAll();
        // commit is reached only after all five creates have succeeded.
        try (Transaction tx = beginTransaction()) {
            for (Order order : getOrders()) {
                create(tx, order);
            }
            tx.commit();
        }
    }

    private Order[] getOrders() {
        final long now = DateTimeUtils.nowInSeconds();
        final PersistConverter gson = ComponentFactory.createGsonPersistConverter();

        // The same phone list is passed for both phone arguments of Client, and one Client
        // instance is shared by all five orders.
        List<String> phoneNumbers = Collections.singletonList(accountLocalStore.getPrimaryPhone());
        Client client = new Client(accountLocalStore.getAccountName(), phoneNumbers, phoneNumbers);

        // Ids use the current millisecond plus 0 to 4, so the five ids within one run all differ.
        final long nowInMillis = System.currentTimeMillis();

        // Created times step back by 0, 10, 20, 25 and 30 seconds, and order times step forward by
        // 180 seconds each. listActiveOrders therefore returns order1 through order5 in that
        // order. Queried within the same second, secondsAgo 20 returns only order1 and order2,
        // because the filter is strictly greater.
        Order order1 = customize(
                gson.fromString(AndroidUtils.getTextRawResource(resources, R.raw.test_order_1), Order.class),
                client,
                TestUtils.TEST_ID_ORDER_PREFIX + nowInMillis,
                1,
                now,
                now + 180
        );

        Order order2 = customize(
                gson.fromString(AndroidUtils.getTextRawResource(resources, R.raw.test_order_2), Order.class),
                client,
                TestUtils.TEST_ID_ORDER_PREFIX + (nowInMillis + 1),
                2,
                now - 10,
                now + 360
        );

        Order order3 = customize(
                gson.fromString(AndroidUtils.getTextRawResource(resources, R.raw.test_order_3), Order.class),
                client,
                TestUtils.TEST_ID_ORDER_PREFIX + (nowInMillis + 2),
                3,
                now - 20,
                now + 540
        );

        Order order4 = customize(
                gson.fromString(AndroidUtils.getTextRawResource(resources, R.raw.test_order_4), Order.class),
                client,
                TestUtils.TEST_ID_ORDER_PREFIX + (nowInMillis + 3),
                4,
                now - 25,
                now + 720
        );

        Order order5 = customize(
                gson.fromString(AndroidUtils.getTextRawResource(resources, R.raw.test_order_5), Order.class),
                client,
                TestUtils.TEST_ID_ORDER_PREFIX + (nowInMillis + 4),
                5,
                now - 30,
                now + 840
        );

        return new Order[] {
                order1,
                order2,
                order3,
                order4,
                order5
        };
    }

    /**
     * Times arrive in seconds and are turned into milliseconds for Instant, so 180 becomes 180,000
     * ms, matching the seconds that convertOrder multiplies back.
     */
    private Order customize(Order order, Client client, String idOrder, long creator, long createdUTC, long orderTimeUTC) {
        order.setClient(client);
        order.setIdOrder(idOrder);
        order.setCreated(new Instant(createdUTC * 1_000));
        order.setOrderTime(new Instant(orderTimeUTC * 1_000));
        order.setCreator(creator);

        return order;
    }

    /**
     * Prefixing the inherited name gives test_active_order.
     */
    @NonNull
    @Override
    protected String getTableName() {
        return "test_" + super.getTableName();
    }
}
