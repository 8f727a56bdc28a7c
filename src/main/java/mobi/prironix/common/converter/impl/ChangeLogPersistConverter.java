/*
 * Write-only converter that renders a list as its elements' string forms, one per line. Reading
 * back always throws UnsupportedOperationException.
 */
package mobi.prironix.common.converter.impl;

import android.support.annotation.NonNull;

import java.util.List;

import mobi.prironix.common.converter.PersistConverter;

public class ChangeLogPersistConverter implements PersistConverter {
    @Override
    @NonNull
    public <T> String toString(@NonNull T obj) {
        // The object must be a List, or this cast throws ClassCastException. An empty list gives
        // "", a null element is written as "null", and the elements a and b give "a\nb".
        List changeLog = (List) obj;
        StringBuilder b = new StringBuilder();

        for (Object log : changeLog) {
            if (b.length() > 0) {
                b.append('\n');
            }
            b.append(String.valueOf(log));
        }

        return b.toString();
    }

    @Override
    @NonNull
    public <T> T fromString(@NonNull String text, @NonNull Class<T> entityClass) {
        throw new UnsupportedOperationException();
    }
}
