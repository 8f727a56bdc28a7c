/*
 * Drives a CallbackBuilder callback by hand with a body, an error status and a network failure,
 * and reads the event it posts on the default EventBus through Receiver; the last two tests build
 * location-resolver events with EventFactory instead. setUp registers the receiver and builds the
 * callback with an args Bundle, and tearDown unregisters it. Each test reads receiver.event right
 * after calling the callback, which relies on EventBus delivering to a plain @Subscribe method on
 * the posting thread before post returns.
 */
package mobi.prironix.common.event;

import mobi.prironix.driver.AppTest;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;
import java.net.SocketTimeoutException;

import mobi.prironix.common.model.exception.CountryMismatchLocationException;
import mobi.prironix.common.model.rest.common.LocationResolveResponse;
import mobi.prironix.common.rest.CallbackBuilder;
import mobi.prironix.common.utils.GsonUtils;
import mobi.prironix.driver.component.impl.DefaultDriverLocationResolver.ResolveLocationResponseEvent;
import mobi.prironix.driver.rest.LocationRestService;
import mobi.prironix.driver.service.WorkStartedForegroundService.DriverLocationResolveCompletedEvent;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Success and failure as the screens read them: REST results come from CallbackBuilder, and
 * results of local work (the location resolver) come from EventFactory, wrapping a failed REST
 * result when there is one.
 */
public class AbstractAsyncResultEventTest extends AppTest {

    /**
     * Holds only the latest event; each post overwrites the field.
     */
    private final Receiver receiver = new Receiver();
    private Call<LocationResolveResponse> call;
    private Callback<LocationResolveResponse> callback;
    private Bundle args;

    public static final class Receiver {
        ResolveLocationResponseEvent event;

        /**
         * The method is public so EventBus can find it as a subscriber.
         */
        @Subscribe
        public void onEvent(ResolveLocationResponseEvent event) {
            this.event = event;
        }
    }

    @Before
    public void setUp() {
        // Registered before any callback fires; an event posted with no subscriber would leave
        // receiver.event null.
        EventBus.getDefault().register(receiver);
        // A call is only handed to the callback (kept for "try again"); it is never executed.
        call = new Retrofit.Builder()
                .baseUrl("http://127.0.0.1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(LocationRestService.class)
                .resolveLocation(new BigDecimal("30.52346"), new BigDecimal("50.45010"));
        // A marker value: the success test reads "value" back through getArgs, showing that the
        // callback attaches the Bundle it was built with.
        args = new Bundle();
        args.putString("key", "value");
        callback = CallbackBuilder.buildCallback(ResolveLocationResponseEvent.class, args);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(receiver);
    }

    @Test
    public void responseWithBodyIsSuccessWithItsModel() {
        // Parsed with the app's own Gson builder, so the body goes through the same
        // deserialization as a real response.
        LocationResolveResponse body = GsonUtils.createCustomBuilder().create().fromJson(
                "{\"lat\":50.4501,\"lng\":30.5234,\"country\":{\"id\":\"ua\",\"name\":\"Ukraine\"}}",
                LocationResolveResponse.class);
        callback.onResponse(call, Response.success(body));

        ResolveLocationResponseEvent event = receiver.event;
        assertTrue(event.isSuccess());
        assertNull(event.getThrowable());
        assertFalse(event.isRestInvokeFailed());
        assertEquals("ua", event.getModel().getCountry().getId());
        assertEquals("Ukraine", event.getModel().getCountry().getName());
        assertEquals("value", event.getArgs().getString("key"));
    }

    @Test
    public void errorStatusIsFailureWithStatusAndBody() {
        // A 450 status with a JSON body: the event keeps the raw status and body text and has no
        // model.
        callback.onResponse(call, Response.error(450,
                ResponseBody.create(MediaType.parse("application/json"), "{\"url\":\"http://127.0.0.1/partner\"}")));

        ResolveLocationResponseEvent event = receiver.event;
        assertFalse(event.isSuccess());
        assertEquals(450, event.getStatusCode());
        assertEquals("{\"url\":\"http://127.0.0.1/partner\"}", event.getErrorBody());
        assertNull(event.getModel());
    }

    @Test
    public void lostConnectionIsFailureMarkedAsNetworkError() {
        SocketTimeoutException timeout = new SocketTimeoutException("timeout");
        // On onFailure the exception itself is kept, as assertSame checks, and a
        // SocketTimeoutException is marked as a network error.
        callback.onFailure(call, timeout);

        ResolveLocationResponseEvent event = receiver.event;
        assertFalse(event.isSuccess());
        assertTrue(event.isNetworkError());
        assertSame(timeout, event.getThrowable());
        // A REST event is not itself a failed REST invoke; that flag holds only for an event that
        // wraps one.
        assertFalse(event.isRestInvokeFailed());
    }

    @Test
    public void failedRestResultReachesTheResolverCallerWrapped() {
        callback.onResponse(call, Response.error(503,
                ResponseBody.create(MediaType.parse("application/json"), "{}")));
        ResolveLocationResponseEvent restEvent = receiver.event;

        // As DefaultDriverLocationResolver passes a failed resolve on to its caller.
        DriverLocationResolveCompletedEvent event =
                EventFactory.createFailedEvent(DriverLocationResolveCompletedEvent.class, restEvent);
        // createFailedEvent wraps restEvent in a RestInvokeFailedException, which is what
        // isRestInvokeFailed detects and getErrorEvent hands back.
        assertFalse(event.isSuccess());
        assertTrue(event.isRestInvokeFailed());
        assertSame(restEvent, ((RestInvokeFailedException) event.getThrowable()).getErrorEvent());
        // A wrapped REST failure is not read as another country.
        assertFalse(event.isOtherCountryDetected());
    }

    @Test
    public void resolverResultIsSuccessUntilAThrowableIsSet() {
        // A new success event has no throwable; the rest of this test shows success is lost as
        // soon as one is set.
        DriverLocationResolveCompletedEvent event =
                EventFactory.createSuccessEvent(DriverLocationResolveCompletedEvent.class);
        assertTrue(event.isSuccess());

        // The resolver reports another country this way; the screen must not take it as success.
        event.setThrowable(new CountryMismatchLocationException());
        assertFalse(event.isSuccess());
        assertFalse(event.isRestInvokeFailed());
        // CountryMismatchLocationException sets only the other-country flag, not the failed-REST
        // one.
        assertTrue(event.isOtherCountryDetected());
    }
}
