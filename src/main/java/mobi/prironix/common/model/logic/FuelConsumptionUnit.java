/*
 * Fuel consumption units: litres per 100 km or miles per gallon.
 */
package mobi.prironix.common.model.logic;

public enum FuelConsumptionUnit {

    L_100_KM,
    MPG
}
