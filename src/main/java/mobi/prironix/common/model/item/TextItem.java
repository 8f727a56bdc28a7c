package mobi.prironix.common.model.item;

/**
 * Отображаемое значение для использования в списках
 *
 * @param <T> тип кода значения
 */
public interface TextItem<T> extends Item<T> {
    /**
     * Display text for the item; getCode holds the underlying value.
     */
    String getValue();
}
