/*
 * Gson-filled reply to starting work. It carries the session end Instant, a new-session flag, a
 * nested BalanceResponse, an int workTime and a list of partners. Primitive fields default to
 * false and 0 when their keys are missing.
 */
package mobi.prironix.driver.model.rest.response.work;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.joda.time.Instant;

public class WorkStartResponse {

    @SerializedName("endSession")
    private Instant endSession;

    @SerializedName("newSession")
    private boolean newSession;

    @SerializedName("balance")
    private BalanceResponse balance;

    @SerializedName("workTime")
    private int workTime;

    @SerializedName("partners")
    private List<PartnerItemResponse> partners;

    public BalanceResponse getBalance() {
        return balance;
    }

    public Instant getEndSession() {
        return endSession;
    }

    public boolean isNewSession() {
        return newSession;
    }

    public int getWorkTime() {
        return workTime;
    }

    /**
     * Returns false for both a null and an empty list. After a true result, getPartners can be
     * iterated without further checks.
     */
    public boolean isPartnersPresent() {
        return (partners != null) && (!partners.isEmpty());
    }

    public List<PartnerItemResponse> getPartners() {
        return partners;
    }
}
