package mobi.prironix.common.model.item;

import android.support.annotation.StringRes;

/**
 * Представление перечисляемого значения
 *
 * @param <T> тип перечисляемых значений
 */
public interface EnumItem<T> extends Item<T> {
    /**
     * Получить идентификатор заголовка
     *
     * @return Идентификатор строкового ресурса
     */
    @StringRes int getCaption();

    /**
     * Получить код
     *
     * @return {@code this}
     */
    @Override
    default T getCode() {
        //noinspection unchecked
        return (T) this;
    }

    /**
     * An enum implementing this gets it from Enum.ordinal(); getCode's cast assumes T is the
     * implementing type.
     */
    int ordinal();
}
