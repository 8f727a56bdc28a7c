/*
 * Mutable record of one past order: identifiers, departure and destination points, distance,
 * duration, cost and commission, start and end times, route, city id, current cost, order type and
 * status. Every setter assigns its field and returns this, so a record can be filled in one
 * chained expression. No field is checked or derived; unset objects stay null and unset numbers
 * stay zero.
 */
package mobi.prironix.driver.model.repository;

import java.math.BigDecimal;

import mobi.prironix.common.model.location.DeparturePoint;
import mobi.prironix.common.model.location.DestinationPoint;
import mobi.prironix.common.model.location.TripRoute;
import mobi.prironix.common.model.logic.ExOrderStatus;
import mobi.prironix.common.model.logic.OrderType;
import mobi.prironix.common.model.order.CurrentCost;
import mobi.prironix.common.utils.ToStringUtils;

public class OrderHistory {
    /**
     * Both id and session are plain strings, stored without validation.
     */
    private String id;
    private String session;

    private DeparturePoint departure;
    private DestinationPoint destination;
    private BigDecimal distance;
    /**
     * Primitive fields default to 0 when never set, unlike the BigDecimal fields, which stay null.
     */
    private int duration;
    private BigDecimal cost;
    private BigDecimal commission;
    /**
     * startTime and endTime are plain longs; nothing here relates or orders them.
     */
    private long startTime;
    private long endTime;
    private TripRoute route;
    /**
     * idCity is a bare id string, not a Locality.
     */
    private String idCity;
    /**
     * currentCost is stored alongside cost; the two are not reconciled here.
     */
    private CurrentCost currentCost;
    private OrderType type;
    private ExOrderStatus status;

    public String getId() {
        return id;
    }

    /**
     * For example, new OrderHistory().setId(a).setSession(b) fills two fields in one expression.
     */
    public OrderHistory setId(String id) {
        this.id = id;
        return this;
    }

    public String getSession() {
        return session;
    }

    public OrderHistory setSession(String session) {
        this.session = session;
        return this;
    }

    /**
     * The departure accessors are spelled getDepature and setDepature; callers must use these
     * names.
     */
    public DeparturePoint getDepature() {
        return departure;
    }

    public OrderHistory setDepature(DeparturePoint departure) {
        this.departure = departure;
        return this;
    }

    public DestinationPoint getDestination() {
        return destination;
    }

    public OrderHistory setDestination(DestinationPoint destination) {
        this.destination = destination;
        return this;
    }

    public BigDecimal getDistance() {
        return distance;
    }

    public OrderHistory setDistance(BigDecimal distance) {
        this.distance = distance;
        return this;
    }

    public int getDuration() {
        return duration;
    }

    public OrderHistory setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public OrderHistory setCost(BigDecimal cost) {
        this.cost = cost;
        return this;
    }

    /**
     * Likewise, the commission accessors are named getComission and setComission.
     */
    public BigDecimal getComission() {
        return commission;
    }

    public OrderHistory setComission(BigDecimal commission) {
        this.commission = commission;
        return this;
    }

    public long getStartTime() {
        return startTime;
    }

    public OrderHistory setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public long getEndTime() {
        return endTime;
    }

    public OrderHistory setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public TripRoute getRoute() {
        return route;
    }

    public OrderHistory setRoute(TripRoute route) {
        this.route = route;
        return this;
    }

    public String getIdCity() {
        return idCity;
    }

    public OrderHistory setIdCity(String idCity) {
        this.idCity = idCity;
        return this;
    }

    public CurrentCost getCurrentCost() {
        return currentCost;
    }

    public OrderHistory setCurrentCost(CurrentCost currentCost) {
        this.currentCost = currentCost;
        return this;
    }

    public OrderType getType() {
        return type;
    }

    public OrderHistory setType(OrderType type) {
        this.type = type;
        return this;
    }

    public ExOrderStatus getStatus() {
        return status;
    }

    public OrderHistory setStatus(ExOrderStatus status) {
        this.status = status;
        return this;
    }

    @Override
    public String toString() {
        // The output format is whatever ToStringUtils produces for this object.
        return ToStringUtils.toString(this);
    }
}
