/*
 * Self-typed base for builders holding an optional tag, where T is the concrete builder so that
 * tag can return it for chaining.
 */
package mobi.prironix.common.map.impl.common;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class AbstractBuilder<T extends AbstractBuilder> {

    private Object tag;

    @NonNull
    @SuppressWarnings("unchecked")
    public T tag(Object tag) {
        this.tag = tag;
        return (T)this;
    }

    @Nullable
    public Object getTag() {
        return tag;
    }

}
