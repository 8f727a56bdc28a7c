/*
 * Persists the driver's car profile as three groups of keys: car details (category, class, colour,
 * code, name, number, photo), usage figures (maintenance cost, fuel consumption, price) and fuel
 * settings (type, station code and name). The public update overloads take a full car, fuel with
 * optional usage, a sign-up request or a login response. Each one opens a single editor, hands it
 * to the private writers for the groups it carries and applies once, so the groups from one call
 * land together. The getters rebuild the request model objects from those keys.
 */
package mobi.prironix.driver.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.math.BigDecimal;

import mobi.prironix.common.model.logic.CarClass;
import mobi.prironix.common.model.logic.CarColor;
import mobi.prironix.common.model.logic.Category;
import mobi.prironix.common.storage.AbstractLocalStore;
import mobi.prironix.driver.model.logic.FuelType;
import mobi.prironix.driver.model.rest.request.SignUpRequest;
import mobi.prironix.driver.model.rest.request.signup.Car;
import mobi.prironix.driver.model.rest.request.signup.CarFuel;
import mobi.prironix.driver.model.rest.request.signup.CarUsage;
import mobi.prironix.driver.model.rest.response.LoginResponse;
import mobi.prironix.driver.model.rest.response.module.LoginCar;

public class CarLocalStore extends AbstractLocalStore {

    private static final String STORE_NAME = "car_store";

    private static final String PREF_MAINTENANCE_COST = "mntCost";
    private static final String PREF_FUEL_CONSUMPTION = "flCnsmptn";
    private static final String PREF_FUEL_PRICE = "price";

    /**
     * Fallback key that getPrice reads when the usage price key is absent.
     */
    private static final String PREF_FUEL_INIT_PRICE = "initPrice";

    private static final String PREF_CLASS = "class";
    private static final String PREF_PHOTO = "photo";
    private static final String PREF_CATEGORY = "cat";
    private static final String PREF_COLOR = "color";
    private static final String PREF_CODE = "code";
    private static final String PREF_NAME = "name";
    private static final String PREF_NUMBER = "num";
    private static final String PREF_FUEL_TYPE = "type";
    private static final String PREF_FUEL_STATION_CODE = "statCode";
    private static final String PREF_FUEL_STATION_NAME = "statName";

    public CarLocalStore(Context context) {
        super(context);
    }

    public void updateCarSettings(@NonNull Car car) {
        SharedPreferences.Editor editor = prefs.edit();
        updateCarSettings(editor, car);
        editor.apply();
    }

    public void updateCarSettings(@NonNull CarFuel carFuel, @Nullable CarUsage carUsage) {
        SharedPreferences.Editor editor = prefs.edit();
        updateCarFuelSettings(editor, carFuel);
        // A null usage leaves any previously stored usage values untouched.
        if (carUsage != null) {
            updateCarUsageSettings(editor, carUsage);
        }
        editor.apply();
    }

    public void updateCarSettings(@NonNull CarFuel carFuel) {
        SharedPreferences.Editor editor = prefs.edit();
        updateCarFuelSettings(editor, carFuel);
        editor.apply();
    }

    public void updateCarSettings(@NonNull SignUpRequest request) {
        SharedPreferences.Editor editor = prefs.edit();
        updateCarSettings(editor, request.getCar());
        // Usage is optional in the request. Without it the stored usage keys keep their earlier
        // values, while the car details and fuel type are rewritten.
        if (request.hasCarUsage()) {
            updateCarUsageSettings(editor, request.getCarUsage());
        }
        updateCarFuelSettings(editor, request.getCarFuel());
        editor.apply();
    }

    public void updateCarSettings(@NonNull LoginResponse response) {
        SharedPreferences.Editor editor = prefs.edit();
        // Passes a LoginCar, so the LoginCar overload of the private writer is chosen. Usage is
        // handled as in the sign-up overload.
        updateCarSettings(editor, response.getCar());
        if (response.hasCarUsage()) {
            updateCarUsageSettings(editor, response.getCarUsage());
        }
        updateCarFuelSettings(editor, response.getCarFuel());
        editor.apply();
    }

    @NonNull
    public Car getCar() {
        Car car = new Car();
        // valueOf throws when the key was never written, so this needs an earlier
        // updateCarSettings call that stored a car.
        car.setCategory(Category.valueOf(prefs.getString(PREF_CATEGORY, null)));
        car.setCarClass(CarClass.valueOf(prefs.getString(PREF_CLASS, null)));
        car.setColor(CarColor.valueOf(prefs.getString(PREF_COLOR, null)));
        car.setCarCode(prefs.getString(PREF_CODE, null));
        car.setCarName(prefs.getString(PREF_NAME, null));
        car.setNumber(prefs.getString(PREF_NUMBER, null));
        // The photo stays null when none was ever stored, since the writers only put it when the
        // car has one.
        car.setPhoto(prefs.getString(PREF_PHOTO, null));
        return car;
    }

    @Nullable
    public CarUsage getCarUsage() {
        // Returns null rather than a partial object when either required key is missing.
        if (hasCarUsage()) {
            CarUsage carUsage = new CarUsage();
            carUsage.setPrice(getPrice());
            // Consumption was stored with toPlainString, so new BigDecimal parses it back to the
            // same value; for example, "7.5" gives 7.5.
            carUsage.setAvgFuelConsumption(new BigDecimal(prefs.getString(PREF_FUEL_CONSUMPTION, null)));
            carUsage.setMaintenanceCost(prefs.getInt(PREF_MAINTENANCE_COST, 0));
            return carUsage;
        } else {
            return null;
        }
    }

    /**
     * Prefers the price written with the usage figures and otherwise reads the initial price key.
     */
    private BigDecimal getPrice() {
        if (prefs.contains(PREF_FUEL_PRICE)) {
            return new BigDecimal(prefs.getString(PREF_FUEL_PRICE, null));
        } else {
            return new BigDecimal(prefs.getString(PREF_FUEL_INIT_PRICE, null));
        }
    }

    public boolean hasCarUsage() {
        // The price key is not checked here, because getPrice covers its absence with the initial
        // price.
        return prefs.contains(PREF_MAINTENANCE_COST) && prefs.contains(PREF_FUEL_CONSUMPTION);
    }

    @NonNull
    public CarFuel getCarFuel() {
        CarFuel carFuel = new CarFuel();
        carFuel.setType(FuelType.valueOf(prefs.getString(PREF_FUEL_TYPE, null)));
        // Station fields are optional, so they are copied only when their keys exist; otherwise
        // the CarFuel setters are not called.
        if (prefs.contains(PREF_FUEL_STATION_CODE)) {
            carFuel.setStation(prefs.getString(PREF_FUEL_STATION_CODE, null));
        }
        if (prefs.contains(PREF_FUEL_STATION_NAME)) {
            carFuel.setStationName(prefs.getString(PREF_FUEL_STATION_NAME, null));
        }
        return carFuel;
    }

    /**
     * Category, class and colour are stored by enum name so getCar can restore them with valueOf.
     * A car without a photo keeps any photo stored earlier.
     */
    private void updateCarSettings(SharedPreferences.Editor editor, Car car) {
        editor.putString(PREF_CATEGORY, car.getCategory().name())
                .putString(PREF_CLASS, car.getCarClass().name())
                .putString(PREF_COLOR, car.getColor().name())
                .putString(PREF_CODE, car.getCarCode())
                .putString(PREF_NAME, car.getCarName())
                .putString(PREF_NUMBER, car.getNumber());
        if (car.hasPhoto()) {
            editor.putString(PREF_PHOTO, car.getPhoto());
        }
    }

    /**
     * Mirrors the Car writer field for field, for the LoginCar type that comes with a login
     * response.
     */
    private void updateCarSettings(SharedPreferences.Editor editor, LoginCar car) {
        editor.putString(PREF_CATEGORY, car.getCategory().name())
                .putString(PREF_CLASS, car.getCarClass().name())
                .putString(PREF_COLOR, car.getColor().name())
                .putString(PREF_CODE, car.getCarCode())
                .putString(PREF_NAME, car.getCarName())
                .putString(PREF_NUMBER, car.getNumber());
        if (car.hasPhoto()) {
            editor.putString(PREF_PHOTO, car.getPhoto());
        }
    }

    private void updateCarUsageSettings(SharedPreferences.Editor editor, CarUsage usage) {
        editor.putInt(PREF_MAINTENANCE_COST, usage.getMaintenanceCost());
        // toPlainString writes no exponent; for example, a consumption of 1E+1 is stored as "10",
        // and the getters parse it back with new BigDecimal.
        editor.putString(PREF_FUEL_CONSUMPTION, usage.getAvgFuelConsumption().toPlainString());
        editor.putString(PREF_FUEL_PRICE, usage.getPrice().toPlainString());
    }

    private void updateCarFuelSettings(SharedPreferences.Editor editor, CarFuel carFuel) {
        editor.putString(PREF_FUEL_TYPE, carFuel.getType().name());
        // A missing station code or name leaves the earlier stored value in place instead of
        // clearing it.
        if (carFuel.isStationPresent()) {
            editor.putString(PREF_FUEL_STATION_CODE, carFuel.getStation());
        }
        if (carFuel.isStationNamePresent()) {
            editor.putString(PREF_FUEL_STATION_NAME, carFuel.getStationName());
        }
    }

    @Override
    @NonNull
    public String getStoreName() {
        // Supplies the store name that the base class asks for.
        return STORE_NAME;
    }

}
