/*
 * Whether a unit label goes before or after the value; isAfter tests for after.
 */
package mobi.prironix.common.model.logic;

public enum UnitDisplayType {
    after, before;

    public boolean isAfter() {
        return this == after;
    }
}
