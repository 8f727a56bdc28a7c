/*
 * Wraps a JSON list of ServiceItem objects under the "items" key and never hands callers a null
 * list.
 */
package mobi.prironix.driver.model.rest.response;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import mobi.prironix.common.model.order.ServiceItem;

public class ServiceListResponse {

    @SerializedName("items")
    private List<ServiceItem> items;

    public List<ServiceItem> getItems() {
        // A missing or null "items" key yields the shared immutable empty list, so callers must
        // not add to the result. Otherwise the deserialized list itself is returned.
        return items == null ? Collections.emptyList() : items;
    }

}
