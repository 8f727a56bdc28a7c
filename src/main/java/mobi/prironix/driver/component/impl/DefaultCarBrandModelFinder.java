/*
 * Loads the car-db.txt asset into in-memory brand and model items and answers lookups that return
 * a limited number of candidates. Unindented lines are brands and the tab-indented lines after
 * each brand are its models, with fields separated by ';'. loadCarDb must run before any query,
 * since until then both collections are empty and every lookup returns nothing. After loading, the
 * flat list holds all brands in file order followed by all models, and a map keyed by brand code
 * holds each brand's models.
 */
package mobi.prironix.driver.component.impl;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.prironix.driver.component.CarBrandModelFinder;
import mobi.prironix.driver.model.local.car.CarBrandStorageImpl;
import mobi.prironix.driver.model.local.car.CarItem;
import mobi.prironix.driver.model.local.car.CarModelStorageImpl;

public class DefaultCarBrandModelFinder implements CarBrandModelFinder {

    /**
     * Empty immutable collections until loadCarDb replaces both.
     */
    private List<CarItem> allCarBrandAndModels = Collections.emptyList();
    private Map<String, List<CarItem>> carBrandAllModelsMap = Collections.emptyMap();

    @Override
    public void loadCarDb(Activity activity) {
        List<String> carLines = readCarDb(activity);

        allCarBrandAndModels = new ArrayList<>(carLines.size());
        carBrandAllModelsMap = new HashMap<>();

        populateCarList(carLines);
    }

    private void populateCarList(List<String> carLines) {
        //289 - count of brands
        List<CarItem> carBrands = new ArrayList<>(289);
        CarBrandStorageImpl currentCarBrand = null;

        for (String line : carLines) {
            // A model line belongs to the latest brand line above it, so the file must begin with
            // a brand line or currentCarBrand is still null here.
            if (line.startsWith("\t")) {
                CarModelStorageImpl carModel = new CarModelStorageImpl(currentCarBrand, split(line));
                allCarBrandAndModels.add(carModel);

                List<CarItem> carModels = carBrandAllModelsMap.get(currentCarBrand.getCode());
                if (carModels == null) {
                    carModels = new ArrayList<>();
                    carBrandAllModelsMap.put(currentCarBrand.getCode(), carModels);
                }

                carModels.add(carModel);
            } else {
                currentCarBrand = new CarBrandStorageImpl(split(line));
                carBrands.add(currentCarBrand);
            }
        }

        // Brands are inserted at index 0 so that they come before models in every search over the
        // full list.
        allCarBrandAndModels.addAll(0, carBrands);
    }

    /**
     * Empty fields are kept, e.g. "Ford; Focus ;" gives "Ford", "Focus" and "".
     */
    private List<String> split(String line) {
        List<String> result = new ArrayList<>(3);
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if(c == ';') {
                result.add(builder.toString().trim());
                builder.delete(0, builder.length());
            } else {
                builder.append(c);
            }
        }

        result.add(builder.toString().trim());
        return result;
    }

    private List<String> readCarDb(Activity activity) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(activity.getAssets().open("car-db.txt")))) {
            String line;
            //4043 - count of records
            List<String> result = new ArrayList<>(4043);

            while ((line = reader.readLine()) != null) {
                result.add(line);
            }

            return result;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<CarItem> bestCandidates(String value, int limit) {
        return bestCandidates(allCarBrandAndModels, value, limit);
    }

    /**
     * Strict matches are collected first, and only if they fall short of the limit does a second
     * pass add appropriate matches, so exact hits always rank ahead of looser ones.
     */
    private List<CarItem> bestCandidates(List<CarItem> source, String value, int limit) {
        value = value.toLowerCase();

        List<CarItem> result = new ArrayList<>(limit);
        for (CarItem car : source) {
            if (car.strictMatch(value)) {
                result.add(car);
                if (result.size() == limit) {
                    break;
                }
            }
        }

        if (result.size() < limit) {
            for (CarItem car : source) {
                if (car.appropriateMatch(value)) {
                    result.add(car);
                    if (result.size() == limit) {
                        break;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public List<CarItem> bestCandidates(String brandCode, String modelName, int limit) {
        // An unknown brand code gives an empty list rather than null.
        List<CarItem> carModels = carBrandAllModelsMap.get(brandCode);
        if (carModels != null) {
            return bestCandidates(carModels, modelName, limit);
        }

        return Collections.emptyList();
    }

    @Override
    public List<CarItem> allModels(String brandCode, int limit) {
        List<CarItem> carModels = carBrandAllModelsMap.get(brandCode);
        if (carModels != null) {
            // The result is a view backed by the stored model list, not a copy.
            return carModels.subList(0, Math.min(limit, carModels.size()));
        }

        return Collections.emptyList();
    }
}
