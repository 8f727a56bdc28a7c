/*
 * Extends the shared Gson persistence converter so that DefaultCurrentCost is written through a
 * serializer with a preset field order; safeMode is only passed on to the base constructor.
 */
package mobi.prironix.driver.component.impl;

import com.google.gson.GsonBuilder;

import mobi.prironix.common.config.gson.common.PresetSerializationOrderJsonSerializer;
import mobi.prironix.common.converter.impl.GsonPersistConverter;
import mobi.prironix.driver.model.local.order.DefaultCurrentCost;

public class CustomGsonPersistConverter extends GsonPersistConverter {

    public CustomGsonPersistConverter() {
    }

    public CustomGsonPersistConverter(boolean safeMode) {
        super(safeMode);
    }

    @Override
    protected void configureGsonBuilder(GsonBuilder gsonBuilder) {
        gsonBuilder.registerTypeAdapter(DefaultCurrentCost.class, new PresetSerializationOrderJsonSerializer<>());
    }
}
