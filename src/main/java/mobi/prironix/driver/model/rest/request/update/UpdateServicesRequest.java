/*
 * Sends a ServiceItem list under "services". Unlike Services.setServices, the constructor does no
 * null replacement and keeps the caller's list.
 */
package mobi.prironix.driver.model.rest.request.update;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import mobi.prironix.common.model.order.ServiceItem;

public class UpdateServicesRequest {

    @SerializedName(value = "services")
    private final List<ServiceItem> services;

    public UpdateServicesRequest(List<ServiceItem> services) {
        this.services = services;
    }
}
