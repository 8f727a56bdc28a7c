/*
 * Stores the driver's active orders as rows of one table, writing them inside a caller's
 * Transaction and reading them back through cursors on the shared PrironixDatabase helper. Points,
 * client, options and cost details are held as text made by a Gson-based PersistConverter, money
 * values as plain decimal strings, and times as Unix seconds. create and convertOrder must agree
 * on which columns may be null: a missing destination marks an order stored without its route and
 * cost columns, and a missing commission marks a non-payment order. Every query goes through
 * getTableName, so a subclass can point the whole repository at another table.
 */
package mobi.prironix.driver.repository.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.prironix.common.converter.PersistConverter;
import mobi.prironix.common.model.db.Transaction;
import mobi.prironix.common.model.location.DeparturePoint;
import mobi.prironix.common.model.location.DestinationPoint;
import mobi.prironix.common.model.logic.OrderType;
import mobi.prironix.common.model.order.Client;
import mobi.prironix.common.model.order.CostDetails;
import mobi.prironix.common.model.order.OrderOptions;
import mobi.prironix.common.repository.impl.AbstractEntityRepository;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.driver.ComponentFactory;
import mobi.prironix.driver.model.Order;
import mobi.prironix.driver.repository.OrderRepository;

import org.joda.time.Instant;

public class SQLiteOrderRepository extends AbstractEntityRepository<Order, String> implements OrderRepository {

    private static final String TABLE_ACTIVE_ORDER = "active_order";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_DEPARTURE = "departure";
    private static final String COLUMN_DESTINATION = "destination";
    private static final String COLUMN_COST = "cost";
    private static final String COLUMN_DISTANCE = "distance";
    private static final String COLUMN_COMMISSION = "commission";
    private static final String COLUMN_ORDER_TIME = "order_time";
    private static final String COLUMN_CREATED = "created";
    private static final String COLUMN_ID_CITY = "id_city";
    private static final String COLUMN_CREATOR = "creator";
    private static final String COLUMN_CLIENT = "client";
    private static final String COLUMN_OPTIONS = "options";
    private static final String COLUMN_NOTES = "notes";
    private static final String COLUMN_COST_DETAILS = "cost_details";

    /**
     * The same converter instance serves the writes in create and the reads in convertOrder, so
     * both sides use one text format.
     */
    private final PersistConverter gsonPersistConverter;

    public SQLiteOrderRepository(Context context) {
        super(PrironixDatabase.getInstance(context));
        this.gsonPersistConverter = ComponentFactory.createGsonPersistConverter();
    }

    @Override
    public void create(@NonNull Transaction tx, @NonNull final Order order) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ID, order.getIdOrder());
        cv.put(COLUMN_TYPE, order.getType().name());
        cv.put(COLUMN_DEPARTURE, gsonPersistConverter.toString(order.getDeparture()));

        // Taximeter orders leave destination, distance, cost and cost details unset, and
        // convertOrder relies on a null destination to skip reading the other three.
        if (!order.isByTaximeterOrder()) {
            cv.put(COLUMN_DESTINATION, gsonPersistConverter.toString(order.getDestination()));
            // toPlainString avoids exponent form: a value of 100 with scale -2 is stored as "100"
            // rather than "1E+2", and convertOrder parses it back with new BigDecimal.
            cv.put(COLUMN_DISTANCE, order.getDistance().toPlainString());
            cv.put(COLUMN_COST, order.getCost().toPlainString());
            cv.put(COLUMN_COST_DETAILS, gsonPersistConverter.toString(order.getCostDetails()));
        }

        if (order.isPaymentOrder()) {
            // Only payment orders carry a commission, and a null column tells convertOrder to skip
            // setCommission.
            cv.put(COLUMN_COMMISSION, order.getCommission().toPlainString());
        }

        // Stored in seconds, because convertOrder multiplies these columns by 1000 to rebuild each
        // Instant.
        cv.put(COLUMN_ORDER_TIME, order.getOrderTimeAsUnixTime());
        cv.put(COLUMN_CREATED, order.getCreatedAsUnixTime());

        if (order.isCityPresent()) {
            cv.put(COLUMN_ID_CITY, order.getIdCity());
        }

        cv.put(COLUMN_CREATOR, order.getCreator());
        cv.put(COLUMN_CLIENT, gsonPersistConverter.toString(order.getClient()));

        // Options, notes and city stay NULL when absent, which is why convertOrder reads options
        // with fromNullableString.
        if (order.isOptionsPresent()) {
            cv.put(COLUMN_OPTIONS, gsonPersistConverter.toString(order.getOptions()));
        }

        if (order.isNotesPresent()) {
            cv.put(COLUMN_NOTES, order.getNotes());
        }

        // The insert goes through the caller's Transaction, not a database taken here, so several
        // creates can share one commit, as TestSQLiteOrderRepository does.
        tx.insert(getTableName(), cv);

        if (LogUtils.isDebugEnabled()) {
            // The pretty-printing converter is built only when debug logging is on.
            LogUtils.LOGD(TAG, "Current order:\n%s", ComponentFactory.createPrettyOutGsonPersistConverter().toString(order));
        }
    }

    // Column order must match the indexes used in convertOrder
    private String[] getColumns() {
        return new String[] {
                COLUMN_ID,
                COLUMN_TYPE,
                COLUMN_DEPARTURE,
                COLUMN_DESTINATION,
                COLUMN_COST,
                COLUMN_DISTANCE,
                COLUMN_COST_DETAILS,
                COLUMN_COMMISSION,
                COLUMN_ORDER_TIME,
                COLUMN_CREATED,
                COLUMN_ID_CITY,
                COLUMN_CREATOR,
                COLUMN_CLIENT,
                COLUMN_OPTIONS,
                COLUMN_NOTES
        };
    }

    /**
     * Returns orders created strictly after now minus secondsAgo, leaving out any id in exceptIds,
     * newest first. For secondsAgo 300 and exceptIds ["a", "b"], the query is created > ? AND (id
     * != ? AND id != ?) with arguments [now-300, "a", "b"]. When nothing matches, the result is an
     * empty list, not null.
     */
    @NonNull
    @Override
    public List<Order> listActiveOrders(int secondsAgo, List<String> exceptIds) {
        final List<Order> orders = new ArrayList<>(5);
        final SQLiteDatabase db = dbProvider.getReadableDatabase();

        final String selection = createSelection(exceptIds);
        final String[] selectionArgs = createSelectionArgs(secondsAgo, exceptIds);

        final Cursor cursor = db
                .query(getTableName(),
                        getColumns(),
                        selection,
                        selectionArgs,
                        null,
                        null,
                        COLUMN_CREATED + " DESC")
                ;
        // try-with-resources closes the cursor even if convertOrder throws, and a null cursor
        // passes because a null resource is not closed.
        try (Cursor c = cursor) {
            if (c != null && c.moveToFirst()) {
                do {
                    orders.add(convertOrder(c));
                } while (c.moveToNext());
            }
        }

        LogUtils.LOGD(TAG, "exceptIds=%s, selection=%s, selectionArgs=%s, list=%s", exceptIds, selection, selectionArgs, orders);
        return orders;
    }

    /**
     * Returns the first row with the given id, or null when no row has it.
     */
    @Override
    public Order findById(String id) {
        final SQLiteDatabase db = dbProvider.getReadableDatabase();

        final String selection = COLUMN_ID + " = ?";
        final String[] selectionArgs = new String[] {
                id
        };

        final Cursor cursor = db
                .query(getTableName(),
                        getColumns(),
                        selection,
                        selectionArgs,
                        null,
                        null,
                        null);
        try (Cursor c = cursor) {
            if (c != null && c.moveToFirst()) {
                return convertOrder(c);
            }
        }

        return null;
    }

    @NonNull
    @Override
    public List<Order> listActiveOrders(int secondsAgo) {
        // An empty exclusion list reduces the selection to created > ? with a single argument.
        return listActiveOrders(secondsAgo, Collections.<String>emptyList());
    }

    // First argument is the creation threshold, followed by the excluded ids
    private String[] createSelectionArgs(int secondsAgo, List<String> exceptIds) {
        // Example: now 1000 and secondsAgo 60 give a threshold of 940, so a row created at 940 is
        // left out and one created at 941 is kept.
        final long createdAfterInSeconds = DateTimeUtils.nowInSeconds() - secondsAgo;

        // There is one slot per placeholder from createSelection, in the same order, so changing
        // either method alone misaligns ids with placeholders.
        final String[] result = new String[1 + exceptIds.size()];
        result[0] = String.valueOf(createdAfterInSeconds);
        for (int i = 0; i < exceptIds.size(); ++i) {
           result[i + 1] = exceptIds.get(i);
        }

        return result;
    }

    /**
     * Builds the WHERE text from one created > ? placeholder plus one id != ? for each excluded
     * id, joined by AND, and the values themselves travel separately in createSelectionArgs.
     */
    private String createSelection(List<String> exceptIds) {
        final boolean wrapperStatement = !exceptIds.isEmpty();
        final StringBuilder builder = new StringBuilder();
        builder.append(COLUMN_CREATED + " > ?");

        // The parentheses are added only for a non-empty list, so an empty one does not produce a
        // dangling AND ().
        if (wrapperStatement) {
            builder.append(" AND (");
        }

        for (int i = 0; i < exceptIds.size(); ++i) {
            if (i > 0) {
                builder.append(" AND ");
            }
            builder.append(COLUMN_ID + " != ?");
        }

        if (wrapperStatement) {
            builder.append(")");
        }

        return builder.toString();
    }

    /**
     * The cursor must already sit on a valid row. OrderType.valueOf throws
     * IllegalArgumentException if the stored type name is not a constant of OrderType.
     */
    private Order convertOrder(Cursor cursor) {
        final Order order = new Order();
        order.setIdOrder(cursor.getString(0));
        order.setType(OrderType.valueOf(cursor.getString(1)));
        order.setDeparture(gsonPersistConverter.fromString(cursor.getString(2), DeparturePoint.class));

        final String destination = cursor.getString(3);
        // A non-null destination means create also wrote cost, distance and cost details, so those
        // three columns are read only in this branch.
        if (destination != null) {
            order.setDestination(gsonPersistConverter.fromString(destination, DestinationPoint.class));
            order.setCost(new BigDecimal(cursor.getString(4)));
            order.setDistance(new BigDecimal(cursor.getString(5)));
            order.setCostDetails(gsonPersistConverter.fromString(cursor.getString(6), CostDetails.class));
        }

        final String commission = cursor.getString(7);
        if (commission != null) {
            order.setCommission(new BigDecimal(commission));
        }

        // Converts seconds back to milliseconds: a stored 60 becomes an Instant at 60,000 ms.
        order.setOrderTime(new Instant(cursor.getLong(8) * 1000L));
        order.setCreated(new Instant(cursor.getLong(9) * 1000L));
        order.setIdCity(cursor.getString(10));
        order.setCreator(cursor.getLong(11));
        order.setClient(gsonPersistConverter.fromString(cursor.getString(12), Client.class));
        order.setOptions(gsonPersistConverter.fromNullableString(cursor.getString(13), OrderOptions.class));
        order.setNotes(cursor.getString(14));

        return order;
    }

    /**
     * Counts the same created > threshold window as listActiveOrders but without exclusions,
     * letting SQLite count the rows instead of loading them.
     */
    @Override
    public long countActiveOrders(int secondsAgo) {
        final long secs = DateTimeUtils.nowInSeconds() - secondsAgo;

        return DatabaseUtils
                .queryNumEntries(
                        dbProvider.getReadableDatabase(),
                        getTableName(),
                        COLUMN_CREATED + " > ?",
                        new String[] {
                                String.valueOf(secs)
                        }
                );
    }

    /**
     * Returns true only when exactly one row was deleted, so an unknown id gives false.
     */
    @Override
    public boolean remove(@NonNull String orderId) {
        final int count = dbProvider.getWritableDatabase()
                .delete(getTableName(), COLUMN_ID + " = ?", new String[]{orderId});

        LogUtils.LOGD(TAG, "Removed %s orders by id = %s", count, orderId);
        return count == 1;
    }

    /**
     * Deletes every row whose id differs from exceptOrderId and returns how many rows went, so an
     * id that matches no row clears the whole table.
     */
    @Override
    public int removeAllExcept(@NonNull String exceptOrderId) {
        final int count = dbProvider.getWritableDatabase()
                .delete(getTableName(), COLUMN_ID + " != ?", new String[]{exceptOrderId});

        LogUtils.LOGD(TAG, "Removed %s orders by id = %s", count, exceptOrderId);
        return count;
    }

    /**
     * Every read, write and count here uses this name, so overriding it moves the repository's
     * queries to another table.
     */
    @Override
    @NonNull
    protected String getTableName() {
        return TABLE_ACTIVE_ORDER;
    }

    @Override
    public String getIdColumnName() {
        return COLUMN_ID;
    }

}
