/*
 * Writes a LocationPoint as a [longitude, latitude] JSON array, the layout the matching
 * deserializer reads, with each coordinate rounded to DataScale.COORDINATE_SCALE decimal places;
 * null becomes JsonNull.
 */
package mobi.prironix.common.config.gson.custom;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;

import mobi.prironix.common.model.DataScale;
import mobi.prironix.common.model.location.LocationPoint;

public class LocationPointJsonSerializer implements JsonSerializer<LocationPoint> {

    @Override
    public JsonElement serialize(final LocationPoint pSrc,
                                 final Type pTypeOfSrc,
                                 final JsonSerializationContext pContext) {
        if (pSrc == null) {
            return JsonNull.INSTANCE;
        }
        final JsonArray array = new JsonArray();
        // BigDecimal.valueOf starts from the double's shortest decimal text, and setScale with
        // HALF_UP fixes the digit count, padding with zeros if needed; for example, six places
        // would turn 30.12345678 into 30.123457 and 30.5 into 30.500000.
        array.add(BigDecimal.valueOf(pSrc.getLng()).setScale(DataScale.COORDINATE_SCALE, RoundingMode.HALF_UP));
        array.add(BigDecimal.valueOf(pSrc.getLat()).setScale(DataScale.COORDINATE_SCALE, RoundingMode.HALF_UP));
        return array;
    }
}
