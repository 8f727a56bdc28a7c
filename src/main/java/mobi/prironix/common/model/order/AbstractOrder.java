/*
 * Base model of an order: it is filled from JSON through Gson names and passed between Android
 * components as a Parcel. Getters for the required parts wrap the field in DataUtils.require, and
 * isXxxPresent methods let callers test the optional fields before reading them. The Parcel
 * constructor and writeToParcel must list the fields in the same order and with the same types.
 * currentDestinationIndex tracks progress through the destination's trip points and moves only
 * through incrementCurrentDestinationIndex.
 */
package mobi.prironix.common.model.order;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.math.RoundingMode;

import mobi.prironix.common.annotation.SerializationExclude;
import mobi.prironix.common.model.location.DeparturePoint;
import mobi.prironix.common.model.location.DestinationPoint;
import mobi.prironix.common.model.location.TripPoint;
import mobi.prironix.common.model.logic.OrderType;

import static mobi.prironix.common.utils.DataUtils.require;

public abstract class AbstractOrder implements Parcelable {

    @SerializedName("idOrder")
    private String idOrder;
    @SerializedName("type")
    private OrderType type;

    @SerializedName("departure")
    private DeparturePoint departure;
    @SerializedName("destination")
    private DestinationPoint destination;

    @SerializedName("cost")
    private BigDecimal cost;

    @SerializedName("commission")
    private BigDecimal commission;

    @SerializedName("distance")
    private BigDecimal distance;
    @SerializedName("idCity")
    private String idCity;

    @SerializedName("costDetails")
    private CostDetails costDetails;

    @SerializedName("client")
    private Client client;

    @SerializedName("options")
    private OrderOptions options;

    @SerializedName("notes")
    private String notes;

    /**
     * Marked to be left out of serialization, yet it is still written to and read from the Parcel.
     */
    @SerializationExclude
    private int currentDestinationIndex;

    public AbstractOrder() {
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them; any mismatch shifts every
     * value that follows.
     */
    protected AbstractOrder(Parcel in) {
        this.idOrder = in.readString();
        int tmpType = in.readInt();
        // The type is stored as its enum ordinal, with -1 for null, so the parcel depends on the
        // declaration order of OrderType.
        this.type = tmpType == -1 ? null : OrderType.values()[tmpType];
        this.departure = in.readParcelable(DeparturePoint.class.getClassLoader());
        this.destination = in.readParcelable(DestinationPoint.class.getClassLoader());
        this.cost = (BigDecimal) in.readSerializable();
        this.commission = (BigDecimal) in.readSerializable();
        this.distance = (BigDecimal) in.readSerializable();
        this.idCity = in.readString();
        this.costDetails = in.readParcelable(CostDetails.class.getClassLoader());
        this.client = in.readParcelable(Client.class.getClassLoader());
        this.options = in.readParcelable(OrderOptions.class.getClassLoader());
        this.notes = in.readString();
        this.currentDestinationIndex = in.readInt();
    }

    @NonNull
    public String getIdOrder() {
        return require(idOrder);
    }

    public void setIdOrder(@NonNull String idOrder) {
        this.idOrder = require(idOrder);
    }


    @NonNull
    public OrderType getType() {
        return require(type);
    }

    public void setType(@NonNull OrderType type) {
        this.type = require(type);
    }


    @NonNull
    public DeparturePoint getDeparture() {
        return require(departure);
    }

    public void setDeparture(@NonNull DeparturePoint departure) {
        this.departure = require(departure);
    }


    public boolean isClientOrderType() {
        return type == OrderType.client;
    }

    public boolean isConcurrentOrderType() {
        return type == OrderType.concurrent;
    }

    public boolean isPartnerOrderType() {
        return type == OrderType.partner;
    }

    /**
     * An order without a destination counts as a taximeter order; getDestination and
     * getCurrentDestination expect a destination to be present.
     */
    public boolean isByTaximeterOrder() {
        return destination == null;
    }

    @NonNull
    public DestinationPoint getDestination() {
        return require(destination);
    }

    public void setDestination(@Nullable DestinationPoint destination) {
        this.destination = destination;
    }

    @NonNull
    public BigDecimal getPricePerKm() {
        // Rounds half-up to 2 places. For example, cost 150 and distance 12 give 12.50.
        // BigDecimal.divide throws ArithmeticException when the distance is zero.
        return getCost().divide(getDistance(), 2, RoundingMode.HALF_UP);
    }

    @NonNull
    public BigDecimal getCost() {
        return require(cost);
    }

    public void setCost(@Nullable BigDecimal cost) {
        this.cost = cost;
    }

    /**
     * Same test as isConcurrentOrderType.
     */
    public boolean isConcurrentOrder() {
        return type == OrderType.concurrent;
    }

    /**
     * An order counts as a payment order exactly when a commission has been set.
     */
    public boolean isPaymentOrder() {
        return commission != null;
    }


    @NonNull
    public BigDecimal getCommission() {
        return require(commission);
    }

    public void setCommission(@Nullable BigDecimal commission) {
        this.commission = commission;
    }


    @NonNull
    public BigDecimal getDistance() {
        return require(distance);
    }

    public void setDistance(@Nullable BigDecimal distance) {
        this.distance = distance;
    }


    public boolean isCityPresent() {
        return this.idCity != null;
    }

    @NonNull
    public String getIdCity() {
        return require(idCity);
    }

    public void setIdCity(@Nullable String idCity) {
        this.idCity = idCity;
    }

    @NonNull
    public CostDetails getCostDetails() {
        return require(costDetails);
    }

    public void setCostDetails(@Nullable CostDetails costDetails) {
        this.costDetails = costDetails;
    }


    @NonNull
    public Client getClient() {
        return require(client);
    }

    public void setClient(@NonNull Client client) {
        this.client = require(client);
    }


    public boolean isOptionsPresent() {
        return this.options != null;
    }

    @NonNull
    public OrderOptions getOptions() {
        return require(options);
    }

    public void setOptions(@Nullable OrderOptions options) {
        this.options = options;
    }


    public boolean isNotesPresent() {
        return this.notes != null;
    }

    public String getNotes() {
        return require(notes);
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Moves forward by one but never past the last trip point, and does nothing when there is no
     * destination. With 3 items the index goes 0→1→2 and then stays at 2.
     */
    public void incrementCurrentDestinationIndex() {
        if (destination != null) {
            if (currentDestinationIndex < destination.getItems().size() - 1) {
                currentDestinationIndex += 1;
            }
        }
    }

    @NonNull
    public TripPoint getCurrentDestination() {
        // Uses the stored index, which incrementCurrentDestinationIndex keeps within the item
        // list.
        return destination.getItems().get(currentDestinationIndex);
    }

    @Override
    public String toString() {
        return "Order{" + "id='" + idOrder + '\'' + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.idOrder);
        // Mirrors the read side: ordinal or -1.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeParcelable(this.departure, flags);
        dest.writeParcelable(this.destination, flags);
        dest.writeSerializable(this.cost);
        dest.writeSerializable(this.commission);
        dest.writeSerializable(this.distance);
        dest.writeString(this.idCity);
        dest.writeParcelable(this.costDetails, flags);
        dest.writeParcelable(this.client, flags);
        dest.writeParcelable(this.options, flags);
        dest.writeString(this.notes);
        dest.writeInt(this.currentDestinationIndex);
    }

}
