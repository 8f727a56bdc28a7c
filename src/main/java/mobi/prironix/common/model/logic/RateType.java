package mobi.prironix.common.model.logic;

/**
 * Three tariff kinds, each described in its own comment.
 */
public enum RateType {

    /**
     * Повременной тариф
     */
    time,
    /**
     * Динамический таиф
     */
    dynamic,
    /**
     * Дистанционный тариф
     */
    distance,
}
