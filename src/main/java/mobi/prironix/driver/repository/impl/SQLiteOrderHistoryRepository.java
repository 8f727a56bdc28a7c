/*
 * Persists order history in the SQLite table order_history and reads it back per session. create
 * turns one OrderHistory into one row, storing amounts as plain decimal strings, enums by name and
 * nested location, route and cost objects as JSON text; getTotalWorkOrders sums distance, cost and
 * commission over a session's rows; getOrderHistoryDetails rebuilds OrderHistoryDetails objects
 * newest first; remove deletes one row by id. Reads and deletes use the dbProvider held by the
 * base class, while create writes through a caller-supplied Transaction.
 */
package mobi.prironix.driver.repository.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.converter.PersistConverter;
import mobi.prironix.common.model.db.Transaction;
import mobi.prironix.common.model.location.DeparturePoint;
import mobi.prironix.common.model.location.DestinationPoint;
import mobi.prironix.common.model.location.TripRoute;
import mobi.prironix.common.model.logic.ExOrderStatus;
import mobi.prironix.common.model.logic.OrderType;
import mobi.prironix.common.repository.impl.AbstractEntityRepository;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.driver.ComponentFactory;
import mobi.prironix.driver.model.local.order.DefaultCurrentCost;
import mobi.prironix.driver.model.repository.OrderHistory;
import mobi.prironix.driver.model.repository.OrderHistoryDetails;
import mobi.prironix.driver.model.repository.TotalWorkOrders;
import mobi.prironix.driver.repository.OrderHistoryRepository;

public class SQLiteOrderHistoryRepository extends AbstractEntityRepository<OrderHistory, String>
        implements OrderHistoryRepository {

    private static final String TABLE_ORDER_HISTORY = "order_history";

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_SESSION = "session";
    private static final String COLUMN_DEPARTURE = "departure";
    private static final String COLUMN_DESTINATION = "destination";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_DISTANCE = "distance";
    private static final String COLUMN_DURATION = "duration";
    private static final String COLUMN_COST = "cost";
    private static final String COLUMN_COMISSION = "commission";
    private static final String COLUMN_START_TIME = "start_time";
    private static final String COLUMN_END_TIME = "end_time";
    private static final String COLUMN_ROUTE = "route";
    private static final String COLUMN_ID_CITY = "id_city";
    private static final String COLUMN_CURRENT_COST = "current_cost";

    /**
     * Serialises the departure, destination, route and current cost objects to JSON on write and
     * parses them back on read; both directions must use the same converter so stored text stays
     * readable.
     */
    private final PersistConverter gsonPersistConverter = ComponentFactory.createGsonPersistConverter();

    public SQLiteOrderHistoryRepository(@NonNull Context context) {
        // All repositories built from PrironixDatabase.getInstance share one database object
        // rather than opening their own.
        super(PrironixDatabase.getInstance(context));
    }

    @Override
    protected String getIdColumnName() {
        return COLUMN_ID;
    }

    @Override
    @NonNull
    protected String getTableName() {
        return TABLE_ORDER_HISTORY;
    }

    /**
     * Every non-null getter is dereferenced here, so type, status, distance and cost must be set;
     * commission alone may be null and is then stored as SQL NULL.
     */
    @Override
    public void create(@NonNull Transaction tx, @NonNull OrderHistory orderHistory) {
        final ContentValues values = new ContentValues();
        values.put(COLUMN_ID, orderHistory.getId());
        values.put(COLUMN_SESSION, orderHistory.getSession());
        values.put(COLUMN_DEPARTURE, gsonPersistConverter.toString(orderHistory.getDepature()));
        values.put(COLUMN_DESTINATION, gsonPersistConverter.toString(orderHistory.getDestination()));
        values.put(COLUMN_TYPE, orderHistory.getType().name());
        values.put(COLUMN_STATUS, orderHistory.getStatus().name());
        // toPlainString avoids exponent notation, so a distance of 1E+1 is stored as "10" and
        // later parses back with new BigDecimal without loss.
        values.put(COLUMN_DISTANCE, orderHistory.getDistance().toPlainString());
        values.put(COLUMN_DURATION, orderHistory.getDuration());
        values.put(COLUMN_COST, orderHistory.getCost().toPlainString());
        values.put(COLUMN_COMISSION, orderHistory.getComission() != null
                ? orderHistory.getComission().toPlainString()
                : null);
        values.put(COLUMN_START_TIME, orderHistory.getStartTime());
        values.put(COLUMN_END_TIME, orderHistory.getEndTime());
        values.put(COLUMN_ROUTE, gsonPersistConverter.toString(orderHistory.getRoute()));
        values.put(COLUMN_ID_CITY, orderHistory.getIdCity());
        values.put(COLUMN_CURRENT_COST, gsonPersistConverter.toString(orderHistory.getCurrentCost()));
        // The row is added through the caller's Transaction, so it is committed or rolled back
        // together with the rest of that transaction.
        tx.insert(getTableName(), values);
        // The pretty-printing converter is created only when debug logging is on, so normal runs
        // skip that serialisation.
        if (LogUtils.isDebugEnabled()) {
            LogUtils.LOGD(TAG, "Created orderHistory: %s", orderHistory);
            LogUtils.LOGD(TAG, "Current cost:\n%s", ComponentFactory.createPrettyOutGsonPersistConverter()
                    .toString(orderHistory.getCurrentCost()));
        }
    }

    @NonNull
    @Override
    public TotalWorkOrders getTotalWorkOrders(@Nullable String session) {
        // Totals start at zero, so a null session or a session with no rows yields zero orders and
        // zero amounts.
        BigDecimal distance = BigDecimal.ZERO;
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal comission = BigDecimal.ZERO;
        int nOrders = 0;
        if (session != null) {
            final SQLiteDatabase db = dbProvider.getReadableDatabase();
            try (Cursor cursor = db.query(
                    getTableName(),
                    new String[] {
                            COLUMN_ID,
                            COLUMN_DISTANCE,
                            COLUMN_COST,
                            COLUMN_COMISSION},
                    COLUMN_SESSION + " = ? ",
                    new String[] {session},
                    null,
                    null,
                    null)) {
                // A null or empty cursor leaves the zero totals untouched.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        nOrders++;
                        // Distance and cost are summed as BigDecimal from their stored strings, so
                        // rows with costs "120.50" and "80.25" give an amount of exactly 200.75
                        // with no floating-point rounding.
                        distance = distance.add(new BigDecimal(cursor.getString(1)));
                        amount = amount.add(new BigDecimal(cursor.getString(2)));
                        String comissionStr = cursor.getString(3);
                        // Rows saved without a commission hold NULL here and are skipped, so they
                        // add nothing to the commission total.
                        if (comissionStr != null) {
                            comission = comission.add(new BigDecimal(comissionStr));
                        }
                    } while (cursor.moveToNext());
                }
            }
            LogUtils.LOGD(TAG, "Retrieved %s orders", nOrders);
        }
        // The first argument is true only when the summed commission is above zero; commissions
        // "5" and "-5" sum to 0 and give false.
        return new TotalWorkOrders(comission.signum() > 0, nOrders, distance, amount, comission);
    }

    @NonNull
    @Override
    public List<OrderHistoryDetails> getOrderHistoryDetails(@NonNull String session) {
        // The capacity of 15 is only a starting size; the list grows to hold every row of the
        // session.
        List<OrderHistoryDetails> orders = new ArrayList<>(15);
        final SQLiteDatabase db = dbProvider.getReadableDatabase();
        try (Cursor cursor = db.query(
                getTableName(),
                new String[] {
                        COLUMN_ID,
                        COLUMN_DISTANCE,
                        COLUMN_DURATION,
                        COLUMN_COST,
                        COLUMN_START_TIME,
                        COLUMN_DEPARTURE,
                        COLUMN_DESTINATION,
                        COLUMN_ROUTE,
                        COLUMN_ID_CITY,
                        COLUMN_CURRENT_COST,
                        COLUMN_TYPE,
                        COLUMN_STATUS},
                COLUMN_SESSION + " = ? ",
                new String[] {session},
                null,
                null,
                COLUMN_START_TIME + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The cursor indices 0 to 11 follow the projection order above, so adding or
                    // reordering columns there means updating every getter index here and in
                    // getOrderType.
                    orders.add(
                            new OrderHistoryDetails()
                                    .setId(cursor.getString(0))
                                    .setDistance(new BigDecimal(cursor.getString(1)))
                                    .setDuration(cursor.getInt(2))
                                    .setCost(new BigDecimal(cursor.getString(3)))
                                    .setStartUnixTime(cursor.getLong(4))
                                    .setDeparture(gsonPersistConverter.fromString(cursor.getString(5),
                                            DeparturePoint.class))
                                    .setDestination(gsonPersistConverter.fromString(cursor.getString(6),
                                            DestinationPoint.class))
                                    .setRoute(gsonPersistConverter.fromString(cursor.getString(7),
                                            TripRoute.class))
                                    .setIdCity(cursor.getString(8))
                                    .setCurrentCost(gsonPersistConverter.fromString(cursor.getString(9),
                                            DefaultCurrentCost.class))
                                    .setType(getOrderType(cursor))
                                    .setStatus(ExOrderStatus.valueOf(cursor.getString(11)))
                    );
                } while (cursor.moveToNext());
            }
        }
        return orders;
    }

    /**
     * Reads the type column at index 10 of the getOrderHistoryDetails projection, so it is only
     * valid with a cursor built from that query.
     */
    @NonNull
    private OrderType getOrderType(Cursor cursor) {
        String storedType = cursor.getString(10);
        // the stored value "taxometr" maps to OrderType.taximeter
        if ("taxometr".equals(storedType)) {
            return OrderType.taximeter;
        }
        // Any other stored value must match an OrderType constant name exactly, or valueOf throws
        // IllegalArgumentException; a NULL type throws NullPointerException.
        return OrderType.valueOf(storedType);
    }

    /**
     * Deletes directly through the writable database rather than a Transaction, and reports
     * success only when exactly one row had the given id; zero matches return false.
     */
    @Override
    public boolean remove(OrderHistoryDetails orderDetail) {
        final SQLiteDatabase db = dbProvider.getWritableDatabase();
        String[] whereArgs = { orderDetail.getId() };
        int nremoved = db.delete(getTableName(), COLUMN_ID + " = ?" , whereArgs);
        LogUtils.LOGD(TAG, "Removed %s orders by id = %s", nremoved, orderDetail.getId());
        return nremoved == 1;
    }
}
