/*
 * Two kinds of price adjustment: surcharge or discount.
 */
package mobi.prironix.common.model.logic;

public enum VectorChangeType {

    surcharge,
    discount,
}
