/*
 * Decodes a fuel station entry with a code, a name and its fuel prices, and exposes it as a
 * TextItem keyed by the code, with the name as its value. The price list is never returned as
 * null.
 */
package mobi.prironix.driver.model.rest.response.items;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import mobi.prironix.common.model.item.TextItem;

/**
 * TextItem из фактора FuelStations, содержит в себе список цен на разные виды топлива
 */
public class FuelStationsTextItem implements TextItem<String> {

    @SerializedName("code")
    private String code;

    @SerializedName("name")
    private String name;

    @SerializedName("prices")
    private List<PriceItem> prices;

    @Override
    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        // Returns the same name as getName, so TextItem consumers show the station name.
        return name;
    }


    public List<PriceItem> getPrices() {
        // A missing "prices" key gives the immutable empty list. Otherwise the received list is
        // returned as it is.
        return prices == null ? Collections.emptyList() : prices;
    }

}
