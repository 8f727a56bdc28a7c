/*
 * Declares lookups of car items by brand, or by brand and model, capped by a count, and a load of
 * the car database through an Activity.
 */
package mobi.prironix.driver.component;

import android.app.Activity;

import java.util.List;

import mobi.prironix.driver.model.local.car.CarItem;

public interface CarBrandModelFinder {

    List<CarItem> bestCandidates(String realBrand, int size);

    List<CarItem> bestCandidates(String realBrand, String realModel, int size);

    List<CarItem> allModels(String realBrand, int maxCountOfCarModels);

    void loadCarDb(Activity activity);

}
