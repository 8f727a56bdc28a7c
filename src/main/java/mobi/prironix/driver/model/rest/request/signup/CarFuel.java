/*
 * Holds the fuel choice in sign-up: a FuelType plus an optional station and station name. Gson
 * writes type and station, while stationName carries @SerializationExclude. All three fields still
 * go through the Parcel, so the name survives a hand-off between Android components. The type is
 * parceled as its ordinal, with -1 for null, and equals and hashCode use all three fields.
 */
package mobi.prironix.driver.model.rest.request.signup;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import mobi.prironix.common.annotation.SerializationExclude;
import mobi.prironix.driver.model.logic.FuelType;

/**
 * Car Fuel
 */
public class CarFuel implements Parcelable {

    @SerializationExclude
    public static final Creator<CarFuel> CREATOR = new Creator<CarFuel>() {
        @Override
        public CarFuel createFromParcel(Parcel parcel) {
            return new CarFuel(parcel);
        }

        @Override
        public CarFuel[] newArray(int i) {
            return new CarFuel[i];
        }
    };

    /**
     * fuel type
     */
    @SerializedName("type")
    private FuelType type;

    /**
     * optional idItem of the fuel station
     */
    @SerializedName("station")
    private String station;

    /**
     * optional station name
     */
    @SerializationExclude
    private String stationName;

    public CarFuel() {
    }

    /**
     * Reads the ordinal, then station, then stationName, matching writeToParcel; an ordinal of 0
     * maps to the first declared FuelType and -1 maps to null.
     */
    protected CarFuel(Parcel in) {
        int ordinal = in.readInt();
        this.type = ordinal == -1 ? null : FuelType.values()[ordinal];
        this.station = in.readString();
        this.stationName = in.readString();
    }

    public FuelType getType() {
        return type;
    }

    public CarFuel setType(FuelType type) {
        this.type = type;
        return this;
    }

    /**
     * Only null counts as absent, so an empty station string reports as present.
     */
    public boolean isStationPresent() {
        return station != null;
    }

    public String getStation() {
        return station;
    }

    public CarFuel setStation(String station) {
        this.station = station;
        return this;
    }

    public boolean isStationNamePresent() {
        return stationName != null;
    }

    public String getStationName() {
        return stationName;
    }

    public CarFuel setStationName(String stationName) {
        this.stationName = stationName;
        return this;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.type == null ? -1 : this.type.ordinal());
        parcel.writeString(this.station);
        parcel.writeString(this.stationName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CarFuel carFuel = (CarFuel) o;

        if (type != carFuel.type) return false;
        if (station != null ? !station.equals(carFuel.station) : carFuel.station != null)
            return false;
        //noinspection RedundantIfStatement
        if (stationName != null ? !stationName.equals(carFuel.stationName) : carFuel.stationName != null)
            return false;

        return true;
    }

    /**
     * Starts from the type hash and folds in each string with the 31 multiplier, a null field
     * adding 0, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (station != null ? station.hashCode() : 0);
        result = 31 * result + (stationName != null ? stationName.hashCode() : 0);
        return result;
    }
}
