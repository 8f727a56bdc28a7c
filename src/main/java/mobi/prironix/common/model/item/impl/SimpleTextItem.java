package mobi.prironix.common.model.item.impl;

import mobi.prironix.common.model.item.TextItem;

/**
 * Реализация простого способа представления текстового значения
 *
 * @param <T> тим кода отображаемого значения
 */
public class SimpleTextItem<T> implements TextItem<T> {
    private final T code;
    private final String value;

    /**
     * @param code код
     * @param value значение
     */
    public SimpleTextItem(T code, String value) {
        // Both values are stored as given; null code or value is not checked.
        this.code = code;
        this.value = value;
    }

    public T getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
