/*
 * Stores objects as JSON through one Gson instance built once in the constructor. The builder
 * starts from the project's custom builder and can turn on pretty printing. Subclasses then add
 * settings through configureGsonBuilder, and the Integer and int adapters are registered last
 * before the instance is created.
 */
package mobi.prironix.common.converter.impl;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import mobi.prironix.common.config.gson.common.IntJsonSerializer;
import mobi.prironix.common.converter.PersistConverter;
import mobi.prironix.common.utils.GsonUtils;

public class GsonPersistConverter implements PersistConverter {
    private final Gson gson;

    public GsonPersistConverter() {
        this(false);
    }

    public GsonPersistConverter(boolean prettyPrinting) {
        GsonBuilder b = GsonUtils.createCustomBuilder();
        if (prettyPrinting) {
            b.setPrettyPrinting();
        }

        configureGsonBuilder(b);

        // These are registered after the hook, so they replace any Integer or int adapter a
        // subclass registers there.
        gson = b.registerTypeAdapter(Integer.class, new IntJsonSerializer())
                .registerTypeAdapter(int.class, new IntJsonSerializer())
                .create();
    }

    /**
     * Called from the superclass constructor before a subclass's own fields are initialised, so
     * overrides must not rely on those fields.
     */
    protected void configureGsonBuilder(GsonBuilder b) {
        // empty
    }

    @Override
    @NonNull
    public <T> String toString(@NonNull T obj) {
        return gson.toJson(obj);
    }

    @Override
    @NonNull
    public <T> T fromString(@NonNull String text, @NonNull Class<T> entityClass) {
        return gson.fromJson(text, entityClass);
    }
}
