/*
 * Holds one immutable integer, workTime, sent as the JSON field of the same name.
 */
package mobi.prironix.driver.model.rest.request.work;

import com.google.gson.annotations.SerializedName;

public class WorkStopRequest {

    @SerializedName("workTime")
    private final int workTime;

    public WorkStopRequest(int workTime) {
        this.workTime = workTime;
    }
}
