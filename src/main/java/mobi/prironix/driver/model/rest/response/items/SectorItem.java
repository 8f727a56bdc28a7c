/*
 * Decodes a sector entry with a name, a boundary string and a rect flag, exposed through plain
 * getters.
 */
package mobi.prironix.driver.model.rest.response.items;

import com.google.gson.annotations.SerializedName;

public class SectorItem {

    @SerializedName("sector")
    private String sector;

    @SerializedName("boundary")
    private String boundary;

    /**
     * This is a primitive, so an absent key reads as false. The flag travels alongside the
     * boundary string.
     */
    @SerializedName("rect")
    private boolean rect;

    public String getSector() {
        return sector;
    }

    public String getBoundary() {
        return boundary;
    }

    public boolean isRect() {
        return rect;
    }

}
