package mobi.prironix.common.model.item;

/**
 * Отображаемое значение для использования в списках
 *
 * @param <T> тип кода значения
 */
public interface Item<T> {
    /**
     * Получить код
     *
     * @return код
     */
    T getCode();
}
