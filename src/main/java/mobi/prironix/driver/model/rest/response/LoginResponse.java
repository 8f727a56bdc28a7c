/*
 * Gson-filled login result that collects the driver's id, name, coordinates, contacts, balance,
 * car, car usage and fuel, rate, services, radius selector and document links. The has* methods
 * test only for null, so callers check them before using the matching getter.
 */
package mobi.prironix.driver.model.rest.response;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

import mobi.prironix.driver.model.rest.common.PhoneItem;
import mobi.prironix.driver.model.rest.common.RadiusSelector;
import mobi.prironix.driver.model.rest.common.Rate;
import mobi.prironix.driver.model.rest.request.signup.CarFuel;
import mobi.prironix.driver.model.rest.request.signup.CarUsage;
import mobi.prironix.driver.model.rest.request.signup.Services;
import mobi.prironix.driver.model.rest.response.module.LoginCar;
import mobi.prironix.driver.model.rest.response.work.BalanceResponse;

public class LoginResponse {

    @SerializedName(value = "balance")
    private BalanceResponse balance;

    @SerializedName(value = "car")
    private LoginCar car;

    @SerializedName(value = "carUsage")
    private CarUsage carUsage;

    @SerializedName(value = "carFuel")
    private CarFuel carFuel;

    @SerializedName(value = "rate")
    private Rate rate;

    @SerializedName(value = "services")
    private Services services;

    @SerializedName(value = "selector")
    private RadiusSelector selector;

    /**
     * A primitive long, so a missing key gives 0 and not null.
     */
    @SerializedName(value = "idDriver")
    private long idDriver;

    @SerializedName(value = "name")
    private String name;

    /**
     * Coordinates are kept as BigDecimal, and either one is null when absent.
     */
    @SerializedName(value = "lng")
    private BigDecimal lng;

    @SerializedName(value = "lat")
    private BigDecimal lat;

    /**
     * A primitive, so it reads false when the key is missing. The phones list that follows has no
     * default and may be null.
     */
    @SerializedName("viber")
    private boolean viber;

    @SerializedName("phones")
    private List<PhoneItem> phones;

    @SerializedName("documentLinks")
    private List<String> documentLinks;

    public BigDecimal getLng() {
        return lng;
    }

    public BigDecimal getLat() {
        return lat;
    }

    public long getIdDriver() {
        return idDriver;
    }

    public String getName() {
        return name;
    }

    public boolean isViber() {
        return viber;
    }

    public List<PhoneItem> getPhones() {
        return phones;
    }

    public BalanceResponse getBalance() {
        return balance;
    }

    public LoginCar getCar() {
        return car;
    }

    public boolean hasCarUsage(){
        return carUsage != null;
    }

    public CarUsage getCarUsage() {
        return carUsage;
    }

    public Rate getRate() {
        return rate;
    }

    public Services getServices() {
        return services;
    }

    /**
     * Tests only that the Services object exists. A Services holding an empty list still gives
     * true here, and its own hasServices shows whether it lists anything.
     */
    public boolean hasServices(){
        return services != null;
    }

    public CarFuel getCarFuel() {
        return carFuel;
    }

    /**
     * The selector is optional, as carUsage and services are, so use this before calling
     * getSelector.
     */
    public boolean hasSelector(){
        return selector != null;
    }

    public RadiusSelector getSelector() {
        return selector;
    }

    /**
     * Unlike the other checks, this also treats an empty list as absent. It gives false both for
     * null and for an empty array.
     */
    public boolean isDocumentLinksPresent(){
        return documentLinks != null && !documentLinks.isEmpty();
    }

    public List<String> getDocumentLinks() {
        return documentLinks;
    }
}
