/*
 * Converts objects to and from strings for storage. The default fromNullableString maps null to
 * null and otherwise delegates to fromString.
 */
package mobi.prironix.common.converter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface PersistConverter {
    @NonNull
    <T> String toString(@NonNull T obj);

    @NonNull
    <T> T fromString(@NonNull String text, @NonNull Class<T> entityClass);

    @Nullable
    default <T> T fromNullableString(@Nullable String text, @NonNull Class<T> entityClass) {
        return (text == null ? null : fromString(text, entityClass));
    }

}
