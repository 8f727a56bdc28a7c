/*
 * Reads a LocationPoint from a JSON array with longitude first, then latitude: [30.5, 50.4] gives
 * lng 30.5 and lat 50.4.
 */
package mobi.prironix.common.config.gson.custom;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import mobi.prironix.common.model.location.LocationPoint;

public class LocationPointJsonDeserializer implements JsonDeserializer<LocationPoint> {

    @Override
    public LocationPoint deserialize(final JsonElement pJsonElement,
                                     final Type pType,
                                     final JsonDeserializationContext pJsonDeserializationContext) throws JsonParseException {

        // Input that is not an array makes getAsJsonArray throw, and an array with fewer than two
        // elements fails on get; any extra elements are ignored.
        final JsonArray array = pJsonElement.getAsJsonArray();
        final double lng = array.get(0).getAsDouble();
        final double lat = array.get(1).getAsDouble();

        return new LocationPoint(lng, lat);
    }
}
