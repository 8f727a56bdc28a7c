/*
 * Whether a price change is an absolute amount or a percentage.
 */
package mobi.prironix.common.model.logic;

public enum PriceChangeType {

    fixed,
    percent
}
