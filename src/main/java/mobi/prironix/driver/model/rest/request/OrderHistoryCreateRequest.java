/*
 * Mutable Gson body that describes one order for the history: its identity, city, start and end
 * times, places, type, status, distance, route, session, duration and cost. Each setter stores its
 * argument and returns this, so calls chain in any order. Fields that are never set stay null, and
 * by default Gson leaves null fields out of the JSON. No getters exist, so from Java the object is
 * only filled and then serialized.
 */
package mobi.prironix.driver.model.rest.request;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

import mobi.prironix.common.model.logic.ExOrderStatus;
import mobi.prironix.common.model.logic.OrderType;

import org.joda.time.Instant;

public class OrderHistoryCreateRequest {

    @SerializedName("idOrder")
    private String idOrder;

    @SerializedName("orderCity")
    private String orderCity;

    @SerializedName("startTime")
    private Instant startTime;

    @SerializedName("endTime")
    private Instant endTime;

    @SerializedName("departure")
    private String departure;

    @SerializedName("destination")
    private String destination;

    @SerializedName("type")
    private OrderType type;

    @SerializedName("status")
    private ExOrderStatus status;

    /**
     * BigDecimal keeps the exact decimal and its scale, so a distance set as 12.50 is written as
     * 12.50 rather than as a rounded double.
     */
    @SerializedName("distance")
    private BigDecimal distance;

    @SerializedName("route")
    private String route;

    @SerializedName("session")
    private String session;

    /**
     * Duration is a plain String, so its format is whatever the caller passes; nothing here parses
     * or checks it.
     */
    @SerializedName("duration")
    private String duration;

    @SerializedName("cost")
    private BigDecimal cost;

    @SerializedName("costDetails")
    private String costDetails;

    @SerializedName("changeLogs")
    private String changeLogs;

    /**
     * Every setter returns the same instance, so for example new
     * OrderHistoryCreateRequest().setIdOrder(id).setCost(c) yields one object with both fields
     * filled.
     */
    public OrderHistoryCreateRequest setIdOrder(String idOrder) {
        this.idOrder = idOrder;
        return this;
    }

    public OrderHistoryCreateRequest setOrderCity(String orderCity) {
        this.orderCity = orderCity;
        return this;
    }

    public OrderHistoryCreateRequest setStartTime(Instant startTime) {
        this.startTime = startTime;
        return this;
    }

    public OrderHistoryCreateRequest setEndTime(Instant endTime) {
        this.endTime = endTime;
        return this;
    }

    public OrderHistoryCreateRequest setType(OrderType type) {
        this.type = type;
        return this;
    }

    public OrderHistoryCreateRequest setStatus(ExOrderStatus status) {
        this.status = status;
        return this;
    }

    public OrderHistoryCreateRequest setDistance(BigDecimal distance) {
        this.distance = distance;
        return this;
    }

    public OrderHistoryCreateRequest setSession(String session) {
        this.session = session;
        return this;
    }

    public OrderHistoryCreateRequest setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    public OrderHistoryCreateRequest setCost(BigDecimal cost) {
        this.cost = cost;
        return this;
    }

    public OrderHistoryCreateRequest setRoute(String route) {
        this.route = route;
        return this;
    }

    public OrderHistoryCreateRequest setCostDetails(String costDetails) {
        this.costDetails = costDetails;
        return this;
    }

    public OrderHistoryCreateRequest setChangeLogs(String changeLogs) {
        this.changeLogs = changeLogs;
        return this;
    }

    /**
     * setDepature fills the departure field, the value sent under the key "departure".
     */
    public OrderHistoryCreateRequest setDepature(String departure) {
        this.departure = departure;
        return this;
    }

    public OrderHistoryCreateRequest setDestination(String destination) {
        this.destination = destination;
        return this;
    }
}
