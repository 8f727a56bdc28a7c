/*
 * The two label sizes a Unit reports through getUnitSize.
 */
package mobi.prironix.common.model.logic;

public enum UnitDisplaySize {
    large, small
}
