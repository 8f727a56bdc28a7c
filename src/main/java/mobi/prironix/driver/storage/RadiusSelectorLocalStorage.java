/*
 * Stores the driver's visibility radius and optional price-dependent extra radii as plain-text
 * decimals. updateSettings writes the base radius and, if there are extras, "price=radius" pairs
 * joined by ';'. getRadiusSelector parses both back, and getVisibilityRadius reads only the base
 * radius as a double.
 */
package mobi.prironix.driver.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.storage.AbstractLocalStore;
import mobi.prironix.driver.model.rest.common.RadiusExtraSelector;
import mobi.prironix.driver.model.rest.common.RadiusSelector;

public class RadiusSelectorLocalStorage extends AbstractLocalStore {

    private static final String STORE_NAME = "rds_store";

    private static final String PREF_RADIUS = "rad";
    private static final String PREF_EXTRA = "ex";

    public RadiusSelectorLocalStorage(Context context) {
        super(context);
    }

    public double getVisibilityRadius() {
        // Falls back to "2" when no radius was stored, the same default that getRadiusSelector
        // uses.
        return new BigDecimal(prefs.getString(PREF_RADIUS, "2")).doubleValue();
    }

    @NonNull
    public RadiusSelector getRadiusSelector() {
        RadiusSelector radiusSelector = new RadiusSelector();
        radiusSelector.setRadius(new BigDecimal(prefs.getString(PREF_RADIUS, "2")));
        String extra = prefs.getString(PREF_EXTRA, null);
        // Without the key, the extras are left unset.
        if (extra != null) {
            // For example, "100=3;200=5.5" gives two extras: price 100 with radius 3, and price
            // 200 with radius 5.5.
            String[] records = extra.split(";");
            List<RadiusExtraSelector> items = new ArrayList<>(records.length);
            for (String record : records) {
                String[] data = record.split("=");
                items.add(new RadiusExtraSelector()
                    .setPrice(new BigDecimal(data[0]))
                    .setRadius(new BigDecimal(data[1]))
                );
            }
            radiusSelector.setExtra(items);
        }
        return radiusSelector;
    }

    public void updateSettings(@NonNull RadiusSelector selector) {
        SharedPreferences.Editor editor = prefs.edit();
        // toPlainString keeps the stored text free of exponents; for example, 2E+1 is written as
        // "20".
        editor.putString(PREF_RADIUS, selector.getRadius().toPlainString());
        if (selector.hasExtra()) {
            StringBuilder builder = new StringBuilder();
            for (RadiusExtraSelector extra : selector.getExtra()) {
                if (builder.length() > 0) {
                    builder.append(";");
                }
                builder.append(extra.getPrice().toPlainString()).append("=").append(extra.getRadius().toPlainString());
            }
            editor.putString(PREF_EXTRA, builder.toString());
        } else {
            // Removing the key stops an old extra list from coming back after a selector without
            // extras is saved.
            editor.remove(PREF_EXTRA);
        }
        editor.apply();
    }

    @Override
    @NonNull
    protected String getStoreName() {
        return STORE_NAME;
    }

}
