/*
 * Holds one order record (id, start time as a long, cost, city id, duration, distance, departure
 * and destination points, route, current cost, type and status) and passes it between Android
 * components as a Parcelable. Each setter returns this, so a record can be filled in one chained
 * expression. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them. Equality and hashing depend on the id alone.
 */
package mobi.prironix.driver.model.repository;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import mobi.prironix.common.model.location.DeparturePoint;
import mobi.prironix.common.model.location.DestinationPoint;
import mobi.prironix.common.model.location.TripRoute;
import mobi.prironix.common.model.logic.ExOrderStatus;
import mobi.prironix.common.model.logic.OrderType;
import mobi.prironix.common.model.order.CurrentCost;

public class OrderHistoryDetails implements Parcelable {

public static final Creator<OrderHistoryDetails> CREATOR = new Creator<OrderHistoryDetails>() {
    @Override
    public OrderHistoryDetails createFromParcel(Parcel in) {
        return new OrderHistoryDetails(in);
    }

    @Override
    public OrderHistoryDetails[] newArray(int size) {
        return new OrderHistoryDetails[size];
    }
};

private String id; // order Id
private long startUnixTime; // start unix time
private BigDecimal cost; // cost of work

private String idCity; // идентификатор города
private int duration; // длительность заказа
private BigDecimal distance; // дистанция заказа
private DeparturePoint departure; // точка подачи
private DestinationPoint destination; // точка назначения
private TripRoute route; // маршрут выполнения заказа

private CurrentCost currentCost;

private OrderType type;
private ExOrderStatus status;

/**
 * Constructor
 */
public OrderHistoryDetails() {
}

/**
 * Rebuilds a record from a parcel. The read order is id, distance, duration, cost, start time,
 * departure, destination, type, status, route, city, current cost, mirroring writeToParcel.
 * Adding, removing or reordering a field on one side only shifts every later read onto the wrong
 * data.
 */
protected OrderHistoryDetails(Parcel in) {
    id = in.readString();
    // Parcel has no BigDecimal reader, so distance and cost travel as Java-serialized objects. A
    // null value written by writeSerializable reads back as null.
    distance = (BigDecimal) in.readSerializable();
    duration = in.readInt();
    cost =  (BigDecimal) in.readSerializable();
    startUnixTime = in.readLong();
    departure = in.readParcelable(DeparturePoint.class.getClassLoader());
    destination = in.readParcelable(DestinationPoint.class.getClassLoader());
    final int typeOrdinal = in.readInt();
    // The value -1 stands for a null type. Any other int indexes OrderType.values(), so reordering
    // the enum's constants changes which type an already-written ordinal decodes to.
    type = (typeOrdinal == -1 ? null : OrderType.values()[typeOrdinal]);
    final int statusOrdinal = in.readInt();
    // Decodes status the same way as type, with -1 meaning null and any other value used as an
    // ExOrderStatus ordinal.
    status = (statusOrdinal == -1 ? null : ExOrderStatus.values()[statusOrdinal]);
    route = in.readParcelable(TripRoute.class.getClassLoader());
    idCity = in.readString();
    currentCost = in.readParcelable(CurrentCost.class.getClassLoader());
}

/**
 * Get order Id
 * @return orderId
 */
public String getId() {
    return id;
}

/**
 * Returns this so calls can be chained, for example new OrderHistoryDetails().setId(x).setCost(y).
 */
public OrderHistoryDetails setId(String id) {
    this.id = id;
    return this;
}

public BigDecimal getDistance() {
    return distance;
}

/*
 * Задание дистанции заказа
 * @param distance - полученная дистанция
 */
public OrderHistoryDetails setDistance(BigDecimal distance){
    this.distance = distance;
    return this;
}

public int getDuration() {
    return duration;
}

/*
 * Задание длительности заказа
 * @param duration - полученная продолжительность
 */
public OrderHistoryDetails setDuration(int duration) {
    this.duration = duration;
    return this;
}

public BigDecimal getCost() {
    return cost;
}

public OrderHistoryDetails setCost(BigDecimal cost) {
    this.cost = cost;
    return this;
}

public long getStartUnixTime() {
    return startUnixTime;
}

public OrderHistoryDetails setStartUnixTime(long startUnixTime){
    this.startUnixTime = startUnixTime;
    return this;
}

public DeparturePoint getDeparture() {
    return departure;
}

public OrderHistoryDetails setDeparture(DeparturePoint departure) {
    this.departure = departure;
    return this;
}

public DestinationPoint getDestination() {
    return destination;
}

public OrderHistoryDetails setDestination(DestinationPoint destination) {
    this.destination = destination;
    return this;
}

public TripRoute getRoute() {
    return route;
}

public OrderHistoryDetails setRoute(TripRoute route) {
    this.route = route;
    return this;
}

public String getIdCity() {
    return idCity;
}

public OrderHistoryDetails setIdCity(String idCity) {
    this.idCity = idCity;
    return this;
}

public CurrentCost getCurrentCost() {
    return currentCost;
}

public OrderHistoryDetails setCurrentCost(CurrentCost currentCost) {
    this.currentCost = currentCost;
    return this;
}

public OrderType getType() {
    return type;
}

public OrderHistoryDetails setType(OrderType orderType){
    this.type = orderType;
    return this;
}

public ExOrderStatus getStatus() {
    return status;
}

public OrderHistoryDetails setStatus(ExOrderStatus status) {
    this.status = status;
    return this;
}

@Override
public int describeContents() {
    return 0;
}

@Override
public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeSerializable(distance);
    dest.writeInt(duration);
    dest.writeSerializable(cost);
    dest.writeLong(startUnixTime);
    dest.writeParcelable(departure, flags);
    dest.writeParcelable(destination, flags);
    // Writes -1 for a null type or status. The Parcel constructor checks for this value before
    // indexing values().
    dest.writeInt((type == null) ? -1 : type.ordinal());
    dest.writeInt((status == null) ? -1 : status.ordinal());
    dest.writeParcelable(route, flags);
    dest.writeString(idCity);
    dest.writeParcelable(currentCost, flags);
}

@Override
public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    OrderHistoryDetails that = (OrderHistoryDetails) o;

    // Only the id decides equality, so two records with the same id but different cost or status
    // are equal. The id must be non-null, because both this method and hashCode dereference it.
    return id.equals(that.id);

}

@Override
public int hashCode() {
    // Hashes the same single field that equals compares, which keeps hash-based collections
    // consistent.
    return id.hashCode();
}
}
