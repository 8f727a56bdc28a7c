/*
 * Returns a GsonBuilder preset with the app's JSON rules. Callers get the builder rather than a
 * Gson, so they can add settings before create().
 */
package mobi.prironix.common.utils;

import com.google.gson.GsonBuilder;

import java.math.BigDecimal;

import mobi.prironix.common.config.gson.common.AnnotationExclusionStrategy;
import mobi.prironix.common.config.gson.common.BigDecimalAdapter;
import mobi.prironix.common.config.gson.common.BooleanJsonSerializer;
import mobi.prironix.common.config.gson.common.JodaTimeInstantAdapter;
import mobi.prironix.common.config.gson.common.JsonArrayWrapperJsonDeserializer;
import mobi.prironix.common.config.gson.common.JsonArrayWrapperJsonSerializer;
import mobi.prironix.common.config.gson.common.RequiredBooleanJsonSerializer;
import mobi.prironix.common.config.gson.custom.LocationPointJsonDeserializer;
import mobi.prironix.common.config.gson.custom.LocationPointJsonSerializer;
import mobi.prironix.common.model.location.DestinationPoint;
import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.common.model.location.TripPoint;
import mobi.prironix.common.model.location.TripRoute;
import mobi.prironix.common.model.location.TripRouteItem;

import org.joda.time.Instant;

public class GsonUtils
{
	public static GsonBuilder createCustomBuilder()
	{
		// setLenient accepts relaxed JSON syntax. enableComplexMapKeySerialization writes maps
		// with non-string keys as arrays of key/value pairs. nullSafe makes the BigDecimal and
		// Instant adapters write and read JSON null without being called. Boolean and boolean are
		// separate types to Gson, so each gets its own serializer. Where a serializer and a
		// deserializer are registered separately for one type, Gson uses each for its own
		// direction.
		return new GsonBuilder()
				.setLenient()
				.enableComplexMapKeySerialization()
				.setExclusionStrategies(new AnnotationExclusionStrategy())
				.registerTypeAdapter(Boolean.class, new RequiredBooleanJsonSerializer())
				.registerTypeAdapter(boolean.class, new BooleanJsonSerializer())
				.registerTypeAdapter(BigDecimal.class, new BigDecimalAdapter().nullSafe())
				.registerTypeAdapter(Instant.class, new JodaTimeInstantAdapter().nullSafe())
				.registerTypeAdapter(LocationPoint.class, new LocationPointJsonSerializer())
				.registerTypeAdapter(LocationPoint.class, new LocationPointJsonDeserializer())
				.registerTypeAdapter(DestinationPoint.class, new JsonArrayWrapperJsonSerializer<DestinationPoint>())
				.registerTypeAdapter(DestinationPoint.class, new JsonArrayWrapperJsonDeserializer<>(DestinationPoint.class, TripPoint.class))
				.registerTypeAdapter(TripRoute.class, new JsonArrayWrapperJsonSerializer<TripRoute>())
				.registerTypeAdapter(TripRoute.class, new JsonArrayWrapperJsonDeserializer<>(TripRoute.class, TripRouteItem.class));
	}
}
