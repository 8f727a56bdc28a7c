/*
 * Order kinds as plain constants, with no attached data or behavior.
 */
package mobi.prironix.common.model.logic;

public enum OrderType {

    taximeter,
    partner,
    client,
    concurrent;
}
