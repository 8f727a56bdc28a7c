/*
 * Driver-side order model that adds a creator, a creation time and an order time to AbstractOrder,
 * plus an offer time and a client rate. The creator and both times travel through Gson and through
 * Parcel. offerTime and clientRate are transient, so Gson skips them and writeToParcel never
 * writes them; they exist only on the instance where they were set. Setters other than setCreator
 * return this for chaining.
 */
package mobi.prironix.driver.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import mobi.prironix.common.model.order.AbstractOrder;
import mobi.prironix.driver.model.logic.ClientRate;

import org.joda.time.Instant;

public class Order extends AbstractOrder {

    //region Properties
    @SerializedName("creator")
    private Long creator;

    @SerializedName("created")
    private Instant created;

    @SerializedName("orderTime")
    private Instant orderTime;

    /**
     * Transient, so it is lost on JSON and Parcel round trips and is null on any unparceled copy.
     */
    private transient Instant offerTime;

    private transient ClientRate clientRate;
    //endregion

    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {

        @Override
        public Order createFromParcel(final Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(final int size) {
            return new Order[size];
        }
    };

    public Order() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: superclass fields first, then creator,
     * created and orderTime. Changing one side without the other corrupts every later field.
     */
    protected Order(final Parcel in) {
        super(in);
        creator = (Long) in.readValue(Long.class.getClassLoader());
        created = (Instant) in.readSerializable();
        orderTime = (Instant) in.readSerializable();
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(final Long creator) {
        this.creator = creator;
    }

    public Instant getCreated() {
        return created;
    }

    public Order setCreated(final Instant created) {
        this.created = created;
        return this;
    }

    public Instant getOrderTime() {
        return orderTime;
    }

    public Order setOrderTime(final Instant orderTime) {
        this.orderTime = orderTime;
        return this;
    }

    /**
     * Gives whole seconds since the epoch, truncated by integer division (1999 ms gives 1).
     * created must be non-null.
     */
    public long getCreatedAsUnixTime() {
        return created.getMillis() / 1000;
    }

    public long getOrderTimeAsUnixTime() {
        return orderTime.getMillis() / 1000;
    }

    public Instant getOfferTime() {
        return offerTime;
    }

    public Order setOfferTime(final Instant offerTime) {
        this.offerTime = offerTime;
        return this;
    }

    public ClientRate getClientRate() {
        return clientRate;
    }

    public Order setClientRate(final ClientRate clientRate) {
        this.clientRate = clientRate;
        return this;
    }

    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(creator);
        dest.writeSerializable(created);
        dest.writeSerializable(orderTime);
    }
    //endregion
}
