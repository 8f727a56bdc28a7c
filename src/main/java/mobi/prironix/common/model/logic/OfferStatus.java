/*
 * Offer states as plain constants, with no attached data or behavior.
 */
package mobi.prironix.common.model.logic;

public enum OfferStatus {

    created,
    accepted,
    rejected,
    cancelled,
}
