package mobi.prironix.common.model.rest.common.item;

import com.google.gson.annotations.SerializedName;

import mobi.prironix.common.model.logic.CurrencyUnit;

/**
 * Pairs two CurrencyUnit values from the JSON keys "national" and "payment"; each is null if its
 * key is missing.
 */
public class Currency {

    @SerializedName("national")
    private CurrencyUnit national;

    @SerializedName("payment")
    private CurrencyUnit payment;

    public CurrencyUnit getNational() {
        return national;
    }

    public CurrencyUnit getPayment() {
        return payment;
    }
}
