/*
 * Selects what isExtendedCostPresent compares: distance or trip duration.
 */
package mobi.prironix.common.model.order;

public enum CostType {
    duration, distance
}
