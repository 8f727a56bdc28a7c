/*
 * Gson exclusion strategy that drops any field annotated with SerializationExclude and never
 * excludes a class as a whole.
 */
package mobi.prironix.common.config.gson.common;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import mobi.prironix.common.annotation.SerializationExclude;

public class AnnotationExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(final FieldAttributes pFieldAttributes) {
        return pFieldAttributes.getAnnotation(SerializationExclude.class) != null;
    }

    @Override
    public boolean shouldSkipClass(final Class<?> pClass) {
        // Exclusion is decided per field only, so every type stays eligible.
        return false;
    }

}
