/*
 * Gathers the whole sign-up form: a push token, a referrer and seven nested sections covering the
 * driver, car, car usage, fuel, rate, services and radius selector. The object travels two ways.
 * Gson turns it into a JSON body keyed by the @SerializedName values. As an Android Parcelable it
 * can be handed between components and rebuilt field by field. Any section may stay null until it
 * is filled in; the has methods report which sections are present, and the fluent setters return
 * this so sections can be filled in any order.
 */
package mobi.prironix.driver.model.rest.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import mobi.prironix.driver.model.rest.common.RadiusSelector;
import mobi.prironix.driver.model.rest.common.Rate;
import mobi.prironix.driver.model.rest.request.signup.Car;
import mobi.prironix.driver.model.rest.request.signup.CarFuel;
import mobi.prironix.driver.model.rest.request.signup.CarUsage;
import mobi.prironix.driver.model.rest.request.signup.Driver;
import mobi.prironix.driver.model.rest.request.signup.Services;

public class SignUpRequest implements Parcelable {

    /**
     * Android rebuilds instances from a Parcel through this static CREATOR; Gson skips static
     * fields by default, so it never appears in the JSON.
     */
    public static final Creator<SignUpRequest> CREATOR = new Creator<SignUpRequest>() {
        @Override
        public SignUpRequest createFromParcel(Parcel parcel) {
            return new SignUpRequest(parcel);
        }

        @Override
        public SignUpRequest[] newArray(int i) {
            return new SignUpRequest[i];
        }
    };

    @SerializedName("pushToken")
    private String pushToken;

    @SerializedName("referrer")
    private String referrer;

    @SerializedName("driver")
    private Driver driver;

    @SerializedName("car")
    private Car car;

    @SerializedName("carUsage")
    private CarUsage carUsage;

    @SerializedName("carFuel")
    private CarFuel carFuel;

    @SerializedName("rate")
    private Rate rate;

    @SerializedName("services")
    private Services services;

    @SerializedName("selector")
    private RadiusSelector selector;

    /**
     * Leaves every field null, so each section counts as absent until its setter is called.
     */
    public SignUpRequest() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value. Each section is read with its own class loader, and a
     * section written as null reads back as null.
     */
    protected SignUpRequest(Parcel in) {
        pushToken = in.readString();
        referrer = in.readString();
        driver = in.readParcelable(Driver.class.getClassLoader());
        car = in.readParcelable(Car.class.getClassLoader());
        carUsage = in.readParcelable(CarUsage.class.getClassLoader());
        carFuel = in.readParcelable(CarFuel.class.getClassLoader());
        rate = in.readParcelable(Rate.class.getClassLoader());
        services = in.readParcelable(Services.class.getClassLoader());
        selector = in.readParcelable(RadiusSelector.class.getClassLoader());
    }

    /**
     * Null checks like this one let callers test whether a section has been filled before reading
     * it.
     */
    public boolean hasDriver() {
        return driver != null;
    }

    public boolean hasCar() {
        return car != null;
    }

    public boolean hasCarUsage() {
        return carUsage != null;
    }

    public boolean hasCarFuel() {
        return carFuel != null;
    }

    public boolean hasRate() {
        return rate != null;
    }

    public boolean hasRadiusSelector() {
        return selector != null;
    }

    public RadiusSelector getSelector() {
        return selector;
    }

    public SignUpRequest setSelector(RadiusSelector selector) {
        this.selector = selector;
        return this;
    }

    public boolean hasServices() {
        return services != null;
    }

    public String getPushToken() {
        return pushToken;
    }

    public SignUpRequest setPushToken(String pushToken) {
        this.pushToken = pushToken;
        return this;
    }

    public String getReferrer() {
        return referrer;
    }

    public SignUpRequest setReferrer(String referrer) {
        this.referrer = referrer;
        return this;
    }

    public Driver getDriver() {
        return driver;
    }

    public SignUpRequest setDriver(Driver driver) {
        this.driver = driver;
        return this;
    }

    public Car getCar() {
        return car;
    }

    public SignUpRequest setCar(Car car) {
        this.car = car;
        return this;
    }

    public CarUsage getCarUsage() {
        return carUsage;
    }

    public SignUpRequest setCarUsage(CarUsage carUsage) {
        this.carUsage = carUsage;
        return this;
    }

    public Rate getRate() {
        return rate;
    }

    public SignUpRequest setRate(Rate rate) {
        this.rate = rate;
        return this;
    }

    public Services getServices() {
        return services;
    }

    public SignUpRequest setServices(Services services) {
        this.services = services;
        return this;
    }

    public CarFuel getCarFuel() {
        return carFuel;
    }

    public SignUpRequest setCarFuel(CarFuel carFuel) {
        this.carFuel = carFuel;
        return this;
    }

    /**
     * Writes the two strings and then the seven sections, passing the flags on to each;
     * writeParcelable records each concrete class so the Parcel constructor can recreate it.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(pushToken);
        parcel.writeString(referrer);
        parcel.writeParcelable(driver, i);
        parcel.writeParcelable(car, i);
        parcel.writeParcelable(carUsage, i);
        parcel.writeParcelable(carFuel, i);
        parcel.writeParcelable(rate, i);
        parcel.writeParcelable(services, i);
        parcel.writeParcelable(selector, i);
    }

    /**
     * Returns 0, reporting no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
