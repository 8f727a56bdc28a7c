/*
 * Stands in for the backend servers (settings/registration, work, orders, history, location,
 * params, payment, media, rating, communication, the partners' order endpoint) and for the push
 * gateway's device registration: keeps what the app sends and answers from it.
 */
package mobi.prironix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import mobi.prironix.common.model.logic.ClientQuitReply;
import mobi.prironix.common.model.logic.OrderType;
import mobi.prironix.common.model.rest.StatusCodes;
import mobi.prironix.driver.model.logic.PushType;

/**
 * All state of the stand-in and one method per endpoint. Requests are served one at a time (the
 * methods are synchronized), so the state needs no further locking.
 */
final class Backend {

    /** Uploads above this size are refused with REQUEST_ENTITY_TOO_LARGE. */
    private static final int MAX_UPLOAD_BYTES = 5 * 1024 * 1024;

    /** The order states a trip goes through after it is accepted, in order. */
    private static final List<String> TRIP = Arrays.asList("accepted", "left", "waiting", "replied", "went");

    /**
     * City and country settings the answers are built from: its json holds the config lists
     * (partners, places, services, stockPhotos and others), city and country hold those two
     * records, and billing(key) gives the money amounts as BigDecimal.
     */
    private final CityData data;
    /**
     * Handed out in workStart as every partner's endpoint (with a trailing slash), so
     * partner-route calls from the app come back to this same server.
     */
    private final String baseUrl;
    /**
     * One SecureRandom serves the SMS codes, the HMAC key and the push device tokens and auth
     * keys.
     */
    private final Random random = new SecureRandom();
    /**
     * Made once in the constructor from 32 random bytes and used as the key in encodePayment, so
     * its hashes differ between server instances and can only be checked against this one.
     */
    private final byte[] hashKey = new byte[32];
    /**
     * Filled on the first city-sectors request and reused after that.
     */
    private JsonArray citySectors;
    /**
     * Volatile because setPushListener is not synchronized, so another thread can set it while a
     * request runs; push() reads it once into a local.
     */
    private volatile Push.Listener pushListener;

    /**
     * Keyed by driver id; insertion order means driverByPhone and every scan of drivers see the
     * oldest sign-up first.
     */
    private final Map<Long, Driver> drivers = new LinkedHashMap<>();
    /**
     * Phone to the four-digit code that is waiting to be used; an entry is removed only by a
     * sign-up or login that succeeds.
     */
    private final Map<String, String> smsCodes = new HashMap<>();
    /**
     * Client phone to a made-up client id, so repeated orders from one phone share one creator id.
     */
    private final Map<String, Long> clients = new HashMap<>();
    /**
     * Keyed by ids such as "o-1005", kept in creation order.
     */
    private final Map<String, Order> orders = new LinkedHashMap<>();
    /**
     * Keyed by ids such as "of-1012"; offers are never removed, only given a new status.
     */
    private final Map<String, Offer> offers = new LinkedHashMap<>();
    /**
     * Push device token to its auth key, both made by pushyRegister.
     */
    private final Map<String, String> pushyDevices = new HashMap<>();
    /**
     * Keyed by the relative link the file is served under, e.g. "/media/doc/1015.jpg".
     */
    private final Map<String, Media> media = new HashMap<>();
    /**
     * Kept in memory only; no endpoint reads it back.
     */
    private final List<JsonObject> feedback = new ArrayList<>();
    /**
     * One counter for every kind of id (drivers, clients, orders, offers, payment ids, ledger
     * items, media links). nextId pre-increments, so the first id handed out is 1001 and no two
     * ids of any kind are equal.
     */
    private long lastId = 1000;

    Backend(CityData data, String baseUrl) {
        this.data = data;
        this.baseUrl = baseUrl;
        // The key is fixed here for the life of the instance; every encodePayment call uses it.
        random.nextBytes(hashKey);
    }

    void setPushListener(Push.Listener pushListener) {
        // Pushes made while no listener is set are dropped, so a run that wants them sets the
        // listener before it drives the app.
        this.pushListener = pushListener;
    }

    // region Request dispatch

    synchronized Reply handle(Req r) {
        // Handlers end early by throwing Fail, and its ready reply is returned below; any other
        // exception (a bad number, a missing body field) is not caught here and goes to the
        // caller.
        try {
            // A missing Version header skips the check. For example, with minVersion 12 a Version
            // of "11" gets EXPIRED_APPLICATION_VERSION with an empty body before any endpoint
            // runs. A header that is not a number makes Integer.parseInt throw
            // NumberFormatException, which is not a Fail.
            String version = r.header("Version");
            if (version != null && Integer.parseInt(version) < data.json.get("minVersion").getAsInt()) {
                throw new Fail(StatusCodes.EXPIRED_APPLICATION_VERSION, new JsonObject());
            }
            // The key joins method and path, e.g. "PUT /driver/v2.0/work/start". Query values are
            // read separately through r.query.
            switch (r.method + " " + r.path) {
                case "PUT /driver/v2.0/registration/validate/phones": return validatePhones(r);
                case "POST /driver/v2.0/registration/check": return check(r);
                case "POST /driver/v2.0/registration/sendSms": return sendSms(r);
                case "POST /driver/v2.0/registration/signUp": return signUp(r);
                case "POST /driver/v2.0/registration/login": return login(r);
                case "PUT /driver/v2.0/settings/car": return updateCar(r);
                case "PUT /driver/v2.0/settings/car/usage-fuel": return updateUsageFuel(r);
                case "PUT /driver/v2.0/settings/selector": return updateSelector(r);
                case "PUT /driver/v2.0/settings/rate": return updateRate(r);
                case "PUT /driver/v2.0/settings/services": return updateServices(r);
                case "PUT /driver/v2.0/settings/contacts": return updateContacts(r);
                case "PUT /driver/v2.0/settings/document-links": return updateDocumentLinks(r);
                case "GET /driver/v2.0/work/balance": return Reply.json(200, balance(driver(r)));
                case "PUT /driver/v2.0/work/location": return workLocation(r);
                case "PUT /driver/v2.0/work/start": return workStart(r);
                case "PUT /driver/v2.0/work/stop": return workStop(r);
                case "GET /driver/v2.0/work/concurrent-drivers": return concurrentDrivers(r);
                case "GET /driver/v2.0/order": return getOrder(r);
                case "PUT /driver/v2.0/order/accept": return acceptOrder(r);
                case "PUT /driver/v2.0/order/offer": return newOffer(r);
                case "GET /driver/v2.0/order/offer/status": return offerStatus(r);
                case "DELETE /driver/v2.0/order/offer": return cancelOffer(r);
                case "PUT /driver/v2.0/order/refuse": return refuseOrder(r);
                case "PUT /driver/v2.0/order/complete": return completeOrder(r);
                // The three trip steps share one handler. The flag picks how the caller is
                // checked: the driver routes go through driver() and its Token, and the
                // /rest/partner routes go through the order's partner and its Api-Key.
                case "PUT /driver/v2.0/order/left-to-client": return stage(r, false, "left");
                case "PUT /driver/v2.0/order/waiting-client": return stage(r, false, "waiting");
                case "PUT /driver/v2.0/order/went-to-destination": return stage(r, false, "went");
                case "PUT /rest/partner/v2.0/order/left-to-client": return stage(r, true, "left");
                case "PUT /rest/partner/v2.0/order/waiting-client": return stage(r, true, "waiting");
                case "PUT /rest/partner/v2.0/order/went-to-destination": return stage(r, true, "went");
                case "POST /driver/v2.0/history/order": return saveHistory(r);
                case "GET /common/v2.0/location/resolve": return resolve(r);
                case "GET /common/v2.0/location/city-sectors": return citySectors(r);
                case "GET /common/v2.0/params": return Reply.json(200, countryData(r, "params"));
                case "GET /driver/v2.0/params/services": return serviceList(r);
                case "GET /driver/v2.0/params/car/standard-photo/links": return standardPhotoLinks(r);
                case "GET /driver/v2.0/params/car": return Reply.json(200, countryData(r, "car"));
                case "GET /driver/v2.0/params/car/usage": return Reply.json(200, countryData(r, "usage"));
                case "GET /driver/v2.0/params/rates": return ratePreset(r);
                case "GET /driver/v2.0/params/radiuses": return Reply.json(200, countryData(r, "radiuses"));
                case "GET /driver/v2.0/params/payment/id": return paymentId(r);
                case "GET /driver/v2.0/payment/encode": return encodePayment(r);
                case "GET /driver/v2.0/payment/history": return paymentHistory(r);
                case "GET /driver/v2.0/payment/init": return initPayment(r);
                case "POST /common/v2.0/document/upload": return upload(r, "doc");
                case "POST /common/v2.0/car-photo/upload": return upload(r, "car");
                case "PUT /driver/v2.0/rating": return setRating(r);
                case "GET /common/v2.0/communication/driver/update-descriptions": return updateDescriptions(r);
                case "POST /common/v2.0/communication/feedback/driver": return saveFeedback(r);
                // These two paths serve the push gateway's device registration, not the driver
                // API.
                case "POST /register": return pushyRegister(r);
                case "POST /devices/auth": return pushyAuth(r);
                // A request that matches no key falls through to the prefix routes below.
                default:
            }
            // The rating path ends in the client id, so it cannot be a fixed case in the switch.
            if (r.method.equals("GET") && r.path.startsWith("/driver/v2.0/rating/")) {
                return getRating(r);
            }
            if (r.method.equals("GET") && r.path.startsWith("/media/")) {
                return getMedia(r);
            }
            // Unknown routes are logged to stderr and answered NOT_FOUND with a message body.
            System.err.println("stand-in server: no endpoint " + r.method + " " + r.path);
            return Reply.json(StatusCodes.NOT_FOUND, message("No such endpoint"));
        } catch (Fail fail) {
            return fail.reply;
        }
    }

    // endregion

    // region Registration

    private Reply validatePhones(Req r) {
        // The body carries the main phone under "primary" and the extra phones as plain strings
        // under "phones".
        JsonObject body = r.json();
        List<String> phones = strings(body.getAsJsonArray("phones"));
        JsonArray errors = new JsonArray();
        // The main phone goes in first, so an extra phone equal to it is reported as entered
        // twice, not as belonging to another driver.
        Set<String> seen = new LinkedHashSet<>();
        seen.add(str(body, "primary"));
        for (String phone : phones) {
            // add returns false on a repeat, so only the second and later copies of a phone are
            // reported; the first copy is still checked against other drivers.
            if (!seen.add(phone)) {
                errors.add(phoneError(phone, "The phone is entered twice"));
            } else if (phoneOwner(phone, null) != null) {
                errors.add(phoneError(phone, "The phone belongs to another driver"));
            }
        }
        // With any errors this throws DUPLICATE_DETECTED and lists each phone with its message;
        // otherwise it answers 200 with an empty object.
        return duplicatesOrEmpty(errors);
    }

    private Reply check(Req r) {
        // A missing phone gives null here, which matches no driver, so the answer is that of a new
        // phone.
        Driver d = driverByPhone(str(r.json(), "phone"));
        JsonObject out = new JsonObject();
        // "name" and "exists" are sent only for a known phone; if they are missing, the phone is
        // new.
        if (d != null) {
            out.addProperty("name", d.name);
            out.addProperty("exists", true);
        }
        // The contact limit comes from the config and is sent in every answer.
        out.add("maxAdditionalContacts", data.json.get("maxAdditionalContacts"));
        return Reply.json(200, out);
    }

    /** A code is made once per phone and kept until a sign-up or login uses it, so a re-send repeats it. */
    private Reply sendSms(Req r) {
        String phone = str(r.json(), "phone");
        if (!smsCodes.containsKey(phone)) {
            // nextInt(10000) gives 0 to 9999 and %04d keeps the leading zeros, so 7 becomes
            // "0007". The code is sent nowhere; runs read it through smsCode().
            smsCodes.put(phone, String.format("%04d", random.nextInt(10000)));
        }
        return Reply.json(200, new JsonObject());
    }

    private Reply signUp(Req r) {
        JsonObject body = r.json();
        // The person's fields are under "driver"; car, usage, fuel, rate, services and selector
        // sit beside it at the top level.
        JsonObject person = body.getAsJsonObject("driver");
        String phone = str(person, "phone");
        // The code is checked first, so a wrong code is reported even for a phone that is already
        // registered.
        checkCode(phone, str(person, "code"));
        if (driverByPhone(phone) != null) {
            // Any Fail from here on leaves the code in smsCodes, because it is removed only once
            // the driver is stored, so the app can retry with the same code.
            throw new Fail(StatusCodes.ACCOUNT_ALREADY_REGISTERED, new JsonObject());
        }
        // Extra phones are optional; each item is an object with a "phone" key, the shape
        // phoneOwner also reads.
        JsonArray extraPhones = person.has("phones") ? person.getAsJsonArray("phones") : new JsonArray();
        JsonArray errors = new JsonArray();
        for (JsonElement item : extraPhones) {
            String extra = str(item.getAsJsonObject(), "phone");
            // An extra phone is refused when it equals the driver's own main phone or when any
            // registered driver has it.
            if (extra.equals(phone) || phoneOwner(extra, null) != null) {
                errors.add(phoneError(extra, "The phone belongs to another driver"));
            }
        }
        // Only the throw matters here: with errors it ends the request with DUPLICATE_DETECTED
        // before anything is stored, and the 200 reply it would return is dropped.
        duplicatesOrEmpty(errors);

        Driver d = new Driver(nextId(), phone);
        d.name = str(person, "name");
        d.viber = bool(person, "viber");
        d.phones = extraPhones;
        d.car = body.getAsJsonObject("car");
        d.carUsage = body.getAsJsonObject("carUsage");
        d.carFuel = body.getAsJsonObject("carFuel");
        d.rate = body.getAsJsonObject("rate");
        d.services = body.getAsJsonObject("services");
        d.selector = body.getAsJsonObject("selector");
        // The push gateway token; push() addresses every later push for this driver by it.
        d.pushToken = str(body, "pushToken");
        // This Token header is bound to the account; driver() refuses later requests that carry
        // another one.
        d.token = r.header("Token");
        // Each new driver starts with the configured initial balance, before any daily payment is
        // taken.
        d.balance = data.billing("initialBalance");
        // The position and city are taken from the headers if they are sent, so a driver can show
        // up in searches before the first work start.
        saveLocation(d, r);
        drivers.put(d.id, d);
        smsCodes.remove(phone);

        // The referrer may be a phone or a driver id.
        String referrer = str(body, "referrer");
        Driver inviter = referrer == null ? null : driverByPhone(referrer);
        // The phone is looked up first. Only an all-digit referrer that matched no phone is tried
        // as an id, e.g. "1003" finds the driver with id 1003.
        if (inviter == null && referrer != null && referrer.matches("\\d+")) {
            inviter = drivers.get(Long.valueOf(referrer));
        }
        // The new driver is already stored, so a referrer equal to their own phone or id finds
        // them; this check keeps them from inviting themselves.
        if (inviter != null && inviter != d) {
            BigDecimal bonus = data.billing("inviteBonus");
            JsonObject details = new JsonObject();
            details.addProperty("type", "driver");
            details.addProperty("phone", phone);
            // The bonus raises the inviter's balance and goes in their top-up ledger under the
            // "inviteBonus" details key, with the new driver's phone.
            topUp(inviter, bonus, "invite_bonus", "inviteBonus", details);
            // plain() gives values such as "100" where toString could give "1E+2".
            push(inviter, PushType.invite_bonus, "amount", plain(bonus), "balance", plain(inviter.balance));
        }

        JsonObject out = new JsonObject();
        out.addProperty("idDriver", d.id);
        out.add("balance", balance(d));
        return Reply.json(200, out);
    }

    private Reply login(Req r) {
        JsonObject body = r.json();
        String phone = str(body, "phone");
        // Login uses the same code check as sign-up, and a wrong code is reported before an
        // unknown phone is.
        checkCode(phone, str(body, "code"));
        Driver d = driverByPhone(phone);
        if (d == null) {
            throw new Fail(StatusCodes.ACCOUNT_NOT_REGISTERED, new JsonObject());
        }
        // The code is used up only when the login succeeds.
        smsCodes.remove(phone);
        // Binding the new Token here makes every request from the device that held the account
        // before fail with ACCOUNT_SETTING_CONFLICT.
        d.token = r.header("Token");
        d.pushToken = str(body, "pushToken");

        // The whole stored profile goes back so the app can rebuild its settings on a new device.
        JsonObject out = new JsonObject();
        out.addProperty("idDriver", d.id);
        out.addProperty("name", d.name);
        out.addProperty("viber", d.viber);
        out.add("phones", d.phones);
        out.add("balance", balance(d));
        out.add("car", d.car);
        out.add("carUsage", d.carUsage);
        out.add("carFuel", d.carFuel);
        out.add("rate", d.rate);
        out.add("services", d.services);
        out.add("selector", d.selector);
        out.addProperty("lng", d.lng);
        out.addProperty("lat", d.lat);
        out.add("documentLinks", d.documentLinks);
        return Reply.json(200, out);
    }

    private void checkCode(String phone, String code) {
        String sent = smsCodes.get(phone);
        // A code that was never sent, one already used and a wrong one all get the same
        // USER_VALIDATION_ERROR; a null code never equals the sent one.
        if (sent == null || !sent.equals(code)) {
            throw new Fail(StatusCodes.USER_VALIDATION_ERROR, message("The confirmation code is wrong"));
        }
    }

    // endregion

    // region Settings

    private Reply updateCar(Req r) {
        // The whole car object is replaced as sent, without checks; concurrentDrivers later reads
        // category, class, color and carName from it.
        driver(r).car = r.json().getAsJsonObject("car");
        return Reply.json(200, new JsonObject());
    }

    private Reply updateUsageFuel(Req r) {
        Driver d = driver(r);
        JsonObject body = r.json();
        d.carFuel = body.getAsJsonObject("carFuel");
        d.carUsage = body.getAsJsonObject("carUsage");
        return Reply.json(200, new JsonObject());
    }

    private Reply updateSelector(Req r) {
        // The whole body becomes the selector; radius() reads its "radius" when orders are handed
        // out.
        driver(r).selector = r.json();
        return Reply.json(200, new JsonObject());
    }

    private Reply updateRate(Req r) {
        // The whole body becomes the rate; concurrentDrivers prices this driver for others by its
        // minCost, kmInMinCost and pricePerKmInCity.
        driver(r).rate = r.json();
        return Reply.json(200, new JsonObject());
    }

    private Reply updateServices(Req r) {
        Driver d = driver(r);
        JsonObject services = new JsonObject();
        // The list is stored inside an object under "services", and login hands back that object
        // as it is.
        services.add("services", r.json().get("services"));
        d.services = services;
        return Reply.json(200, new JsonObject());
    }

    private Reply updateContacts(Req r) {
        Driver d = driver(r);
        JsonObject body = r.json();
        // A body with no "phones" clears the extra phones.
        JsonArray phones = body.has("phones") ? body.getAsJsonArray("phones") : new JsonArray();
        JsonArray errors = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonElement item : phones) {
            String phone = str(item.getAsJsonObject(), "phone");
            // The driver is excluded, so phones they already had as extras are not counted as
            // someone else's.
            Driver owner = phoneOwner(phone, d);
            // The repeat check comes first, so a phone entered twice is reported as such even if
            // another driver owns it too.
            if (!seen.add(phone)) {
                errors.add(phoneError(phone, "The phone is entered twice"));
            } else if (owner != null || phone.equals(d.phone)) {
                errors.add(phoneError(phone, "The phone belongs to another driver"));
            }
        }
        // This throws before the assignments below, so an update that fails leaves the old phones
        // and viber flag in place.
        duplicatesOrEmpty(errors);
        d.phones = phones;
        // A missing viber flag reads false and turns viber off.
        d.viber = bool(body, "viber");
        return Reply.json(200, new JsonObject());
    }

    private Reply updateDocumentLinks(Req r) {
        // The links array replaces the old one and is handed back at login.
        driver(r).documentLinks = r.json().getAsJsonArray("links");
        return Reply.json(200, new JsonObject());
    }

    // endregion

    // region Work

    private Reply workLocation(Req r) {
        Driver d = driver(r);
        saveLocation(d, r);
        // The Time-Stamp header is required: if it is missing, Long.parseLong(null) throws
        // NumberFormatException rather than a Fail.
        d.locationTime = Long.parseLong(r.header("Time-Stamp"));
        return Reply.json(200, new JsonObject());
    }

    /**
     * Opens a paid session: the daily payment is taken from the balance once per session, and a
     * session still open is resumed free of charge.
     */
    private Reply workStart(Req r) {
        Driver d = driver(r);
        saveLocation(d, r);
        // Stored only; nothing here reads it back.
        d.installed = r.header("Installed");
        long now = now();
        // Times are in epoch seconds. A new driver's endSession is 0, so their first start always
        // opens and pays for a new session.
        boolean newSession = d.endSession <= now;
        if (newSession) {
            BigDecimal daily = data.billing("dailyPayment");
            // The balance must both cover the daily payment and reach the minimum balance. For
            // example, with a daily payment of 10, a minimum of 20 and a balance of 15, the answer
            // is PAYMENT_REQUIRED with the balance object plus idDriver, and no session opens.
            if (d.balance.compareTo(daily) < 0 || d.balance.compareTo(data.billing("minBalance")) < 0) {
                JsonObject required = balance(d);
                required.addProperty("idDriver", d.id);
                throw new Fail(StatusCodes.PAYMENT_REQUIRED, required);
            }
            // For example, 12 session hours give a session 43200 seconds long, counted from now.
            d.endSession = now + data.billing("sessionHours").longValue() * 3600;
            // The work time is reset only when a new session opens; a resumed session keeps the
            // value saved by the last stop.
            d.workTime = 0;
            JsonObject details = new JsonObject();
            details.addProperty("start", time(now));
            details.addProperty("end", time(d.endSession));
            // expense takes the payment off the balance and records it with the session's start
            // and end times.
            expense(d, daily, "daily_payment", "dailyPayment", details);
        }
        // This is also set when an open session is resumed, so stopping and starting again within
        // one session costs nothing more.
        d.working = true;

        // Each configured partner's id and driver API key go to the app, with this server as the
        // endpoint, so the app's partner-route calls reach stage() here, where the key is checked.
        JsonArray partners = new JsonArray();
        for (JsonElement item : data.json.getAsJsonArray("partners")) {
            JsonObject partner = new JsonObject();
            partner.add("id", item.getAsJsonObject().get("id"));
            partner.add("driverApiKey", item.getAsJsonObject().get("driverApiKey"));
            partner.addProperty("endpoint", baseUrl + "/");
            partners.add(partner);
        }
        JsonObject out = new JsonObject();
        out.addProperty("endSession", time(d.endSession));
        out.addProperty("newSession", newSession);
        out.add("balance", balance(d));
        // The app gets back the work time saved by the last stop, or 0 after a new session opens.
        out.addProperty("workTime", d.workTime);
        out.add("partners", partners);
        return Reply.json(200, out);
    }

    private Reply workStop(Req r) {
        Driver d = driver(r);
        saveLocation(d, r);
        // workTime is required in the body; it is kept so the next start within this session can
        // give it back.
        d.workTime = r.json().get("workTime").getAsInt();
        // endSession is left as it is, so the session stays paid until it runs out even though the
        // driver is stopped.
        d.working = false;
        JsonObject out = new JsonObject();
        out.add("balance", balance(d));
        return Reply.json(200, out);
    }

    /**
     * Other drivers working in the same city, each with what a trip of the sample distances costs
     * by their own rate, next to this driver's cost by the rate in the query.
     */
    private Reply concurrentDrivers(Req r) {
        Driver d = driver(r);
        // The asking driver must be working in an unexpired session and have a position, otherwise
        // NOT_ACCEPTABLE.
        if (!isWorking(d) || d.lng == null) {
            throw new Fail(StatusCodes.NOT_ACCEPTABLE, new JsonObject());
        }
        JsonArray distances = data.json.getAsJsonArray("sampleDistances");
        JsonArray drivers = new JsonArray();
        for (Driver other : this.drivers.values()) {
            // Other drivers count only if they are working in an unexpired session, have a
            // position and sent a City header equal to the served city's id.
            if (other == d || !isWorking(other) || other.lng == null || !data.city.get("id").getAsString().equals(other.city)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", other.id);
            item.addProperty("lng", other.lng);
            item.addProperty("lat", other.lat);
            // These fields are read from the car the other driver saved at sign-up or later.
            item.add("category", other.car.get("category"));
            item.add("carClass", other.car.get("class"));
            item.add("color", other.car.get("color"));
            item.add("carName", other.car.get("carName"));
            // Each other driver is priced by the rate they saved, so drivers can compare their
            // prices at the same distances.
            item.add("costs", costs(distances, dec(other.rate, "minCost"), dec(other.rate, "kmInMinCost"), dec(other.rate, "pricePerKmInCity")));
            drivers.add(item);
        }
        // With no other driver to show, the answer is NOT_FOUND rather than an empty list.
        if (drivers.size() == 0) {
            throw new Fail(StatusCodes.NOT_FOUND, new JsonObject());
        }
        JsonObject out = new JsonObject();
        out.add("distances", distances);
        // The asking driver's own costs come from the query, so the app can price a rate before it
        // is saved.
        out.add("costs", costs(distances, new BigDecimal(r.query("minCost")), new BigDecimal(r.query("kmInMinCost")),
                new BigDecimal(r.query("pricePerKmInCity"))));
        out.add("drivers", drivers);
        return Reply.json(200, out);
    }

    /** Minimum cost covers the first kilometres; each further kilometre in the city is paid by its price. */
    private static JsonArray costs(JsonArray distances, BigDecimal minCost, BigDecimal kmInMinCost, BigDecimal pricePerKm) {
        JsonArray costs = new JsonArray();
        for (JsonElement distance : distances) {
            // For example, with distances [3, 10], minCost 50, kmInMinCost 5 and 8 per km: 3 km
            // has max(-2, 0) = 0 extra km and costs 50, and 10 km has 5 extra and costs 90. With
            // no kmInMinCost every kilometre is extra.
            BigDecimal extraKm = distance.getAsBigDecimal().subtract(kmInMinCost == null ? BigDecimal.ZERO : kmInMinCost).max(BigDecimal.ZERO);
            // The cost is rounded to whole units with HALF_UP, so 52.5 becomes 53.
            costs.add(minCost.add(extraKm.multiply(pricePerKm)).setScale(0, RoundingMode.HALF_UP));
        }
        return costs;
    }

    // endregion

    // region Orders

    private Reply getOrder(Req r) {
        Driver d = driver(r);
        Order o = order(r.query("idOrder"));
        // An assigned order can be seen only by its own driver; an unassigned one only while it is
        // open (created or offered). Otherwise the answer is CONCURRENT_CHANGE_FAILED: the order
        // was taken or closed.
        if (o.driverId != null ? o.driverId != d.id : !o.isOpen()) {
            throw new Fail(StatusCodes.CONCURRENT_CHANGE_FAILED, new JsonObject());
        }
        return Reply.json(200, o.json);
    }

    private Reply acceptOrder(Req r) {
        Driver d = driver(r);
        JsonObject body = r.json();
        // The order must still be open, and a payment order needs a balance that covers its
        // commission.
        Order o = openOrderFor(d, str(body, "idOrder"));
        // The price the driver sends (cost, distance, costDetails) overwrites the order's own for
        // those keys.
        copyPrice(body, o.json);
        // assign charges the commission and pushes order_not_actual to the other notified drivers
        // who have no pending offer.
        assign(o, d);
        // This runs after assign, so drivers with a pending offer are not sent order_not_actual;
        // they hear of the loss only through the rejection push.
        for (Offer offer : offers.values()) {
            if (offer.idOrder.equals(o.id) && offer.status.equals("created")) {
                reject(offer);
            }
        }
        JsonObject out = new JsonObject();
        // The balance here is already less the commission, and it is sent as a plain number, not
        // as the balance object.
        out.addProperty("balance", d.balance);
        return Reply.json(200, out);
    }

    private Reply newOffer(Req r) {
        Driver d = driver(r);
        JsonObject body = r.json();
        Order o = openOrderFor(d, str(body, "idOrder"));
        // The offer gets an id such as "of-1012" from the shared counter, and its creation time in
        // seconds.
        Offer offer = new Offer("of-" + nextId(), o.id, d.id, now());
        // The price stays on the offer and is copied onto the order only if the client takes it in
        // acceptOffer.
        copyPrice(body, offer.price);
        offers.put(offer.id, offer);
        // "offered" still counts as open, so other drivers can still accept the order outright or
        // make offers of their own.
        o.status = "offered";
        JsonObject out = new JsonObject();
        out.addProperty("idOffer", offer.id);
        out.addProperty("created", time(offer.created));
        return Reply.json(200, out);
    }

    private Reply offerStatus(Req r) {
        // offerOf answers NOT_FOUND for an unknown offer or another driver's offer alike.
        Offer offer = offerOf(driver(r), r.query("idOffer"));
        JsonObject out = new JsonObject();
        out.addProperty("idOrder", offer.idOrder);
        out.addProperty("status", offer.status);
        return Reply.json(200, out);
    }

    private Reply cancelOffer(Req r) {
        Offer offer = offerOf(driver(r), r.query("idOffer"));
        // Only a pending offer is cancelled; one already accepted or rejected keeps its status,
        // and the answer is still 200.
        if (offer.status.equals("created")) {
            offer.status = "cancelled";
        }
        return Reply.json(200, new JsonObject());
    }

    /** The driver gives the order up; the commission of a payment order is given back. */
    private Reply refuseOrder(Req r) {
        Driver d = driver(r);
        Order o = ownOrder(d, r.query("idOrder"));
        // The order can be given up only during the trip (accepted to went); after completion,
        // refusal or cancelling the answer is CONCURRENT_CHANGE_FAILED.
        if (!TRIP.contains(o.status)) {
            throw new Fail(StatusCodes.CONCURRENT_CHANGE_FAILED, new JsonObject());
        }
        // "refused" is not open, so no other driver can take the order after this.
        o.status = "refused";
        // Only a payment order carries a commission; its refund goes in the top-up ledger, and the
        // push tells the app the new balance.
        if (o.json.has("commission")) {
            BigDecimal commission = o.json.get("commission").getAsBigDecimal();
            topUp(d, commission, "refund_order", "refundOrder", orderDetails(o, commission));
            push(d, PushType.order_refuse_confirmed, "id", o.id, "commission", plain(commission), "balance", plain(d.balance));
        }
        return Reply.json(200, new JsonObject());
    }

    private Reply completeOrder(Req r) {
        Driver d = driver(r);
        Order o = ownOrder(d, r.query("idOrder"));
        // Completing is allowed from "went" and may be repeated, so a retried call after a lost
        // answer still gets 200.
        if (!o.status.equals("went") && !o.status.equals("completed")) {
            throw new Fail(StatusCodes.CONCURRENT_CHANGE_FAILED, new JsonObject());
        }
        // Completing moves no money; the commission was taken at assignment.
        o.status = "completed";
        JsonObject out = new JsonObject();
        out.addProperty("balance", d.balance);
        return Reply.json(200, out);
    }

    /**
     * One step of the trip: left needs accepted, waiting needs left, went needs waiting or the
     * client's reply. A step already made answers ALREADY_PROCESSED.
     */
    private Reply stage(Req r, boolean partner, String to) {
        Order o;
        if (partner) {
            // On the partner route the driver comes from Id-Driver alone; the Token is not
            // checked, and the partner's key stands in for it.
            Driver d = drivers.get(parseId(r.header("Id-Driver")));
            if (d == null) {
                throw new Fail(StatusCodes.ACCOUNT_NOT_REGISTERED, new JsonObject());
            }
            o = ownOrder(d, str(r.json(), "idOrder"));
            // The order's creator must be a configured partner whose driver API key equals the
            // Api-Key header. A client order's creator is a client id, which matches no partner,
            // so it is denied.
            JsonObject company = partner(o.json.get("creator").getAsLong());
            if (company == null || !company.get("driverApiKey").getAsString().equals(r.header("Api-Key"))) {
                throw new Fail(StatusCodes.ACCESS_DENIED, new JsonObject());
            }
        } else {
            o = ownOrder(driver(r), str(r.json(), "idOrder"));
        }
        // Positions in TRIP are accepted 0, left 1, waiting 2, replied 3, went 4; indexOf gives -1
        // for any other status.
        int at = TRIP.indexOf(o.status);
        int target = TRIP.indexOf(to);
        // An order outside the trip (created, offered, refused, canceled, completed) gets
        // CONCURRENT_CHANGE_FAILED; since "completed" is not in TRIP, a step sent after completion
        // also lands here.
        if (at < 0) {
            throw new Fail(StatusCodes.CONCURRENT_CHANGE_FAILED, new JsonObject());
        }
        // A step at or behind the current one is returned, not thrown, as ALREADY_PROCESSED. For
        // example, "left" sent while the order is "waiting" (1 is not greater than 2), or
        // "waiting" sent after the client replied.
        if (at >= target) {
            return Reply.json(StatusCodes.ALREADY_PROCESSED, new JsonObject());
        }
        // Normally the step must be exactly one ahead. "went" may also follow "waiting" directly
        // (index 2 to 4) when the client never replied; "waiting" sent straight from "accepted" (0
        // to 2) fails.
        boolean next = at == target - 1 || (to.equals("went") && o.status.equals("waiting"));
        if (!next) {
            throw new Fail(StatusCodes.CONCURRENT_CHANGE_FAILED, new JsonObject());
        }
        o.status = to;
        return Reply.json(200, new JsonObject());
    }

    private Reply saveHistory(Req r) {
        Driver d = driver(r);
        JsonObject body = r.json();
        // The Region header is stored with the entry.
        body.addProperty("region", r.header("Region"));
        // Entries are keyed by order id, so saving the same order again replaces the earlier
        // entry.
        d.history.put(str(body, "idOrder"), body);
        return Reply.json(200, new JsonObject());
    }

    private Order openOrderFor(Driver d, String idOrder) {
        Order o = order(idOrder);
        if (!o.isOpen()) {
            throw new Fail(StatusCodes.CONCURRENT_CHANGE_FAILED, new JsonObject());
        }
        // For example, a balance of 5 against a commission of 7 gives PAYMENT_REQUIRED; an order
        // without a commission needs no balance.
        if (o.json.has("commission") && d.balance.compareTo(o.json.get("commission").getAsBigDecimal()) < 0) {
            throw new Fail(StatusCodes.PAYMENT_REQUIRED, new JsonObject());
        }
        return o;
    }

    private Order order(String idOrder) {
        // A missing id is treated like an unknown one: NOT_FOUND.
        Order o = idOrder == null ? null : orders.get(idOrder);
        if (o == null) {
            throw new Fail(StatusCodes.NOT_FOUND, new JsonObject());
        }
        return o;
    }

    private Order ownOrder(Driver d, String idOrder) {
        Order o = order(idOrder);
        // The null check comes first because driverId is a Long; after it, != unboxes and compares
        // the ids by value.
        if (o.driverId == null || o.driverId != d.id) {
            throw new Fail(StatusCodes.NOT_FOUND, new JsonObject());
        }
        return o;
    }

    private Offer offerOf(Driver d, String idOffer) {
        Offer offer = idOffer == null ? null : offers.get(idOffer);
        if (offer == null || offer.idDriver != d.id) {
            throw new Fail(StatusCodes.NOT_FOUND, new JsonObject());
        }
        return offer;
    }

    /** The driver takes the order: the commission is paid and the other notified drivers are told it is gone. */
    private void assign(Order o, Driver d) {
        // The status becomes accepted whether the order was created or offered before.
        o.driverId = d.id;
        o.status = "accepted";
        if (o.json.has("commission")) {
            BigDecimal commission = o.json.get("commission").getAsBigDecimal();
            // The commission goes in the expense ledger with the order's route and amount.
            expense(d, commission, "order_commission", "orderCommission", orderDetails(o, commission));
        }
        // notified holds every driver pushed order_received when the order was created.
        for (Long notified : o.notified) {
            Driver other = drivers.get(notified);
            // The taking driver and drivers with a pending offer are skipped; callers reject those
            // offers after this, and that push tells those drivers.
            if (other != d && !hasOffer(o, other)) {
                push(other, PushType.order_not_actual, "id", o.id);
            }
        }
    }

    private boolean hasOffer(Order o, Driver d) {
        for (Offer offer : offers.values()) {
            if (offer.idOrder.equals(o.id) && offer.idDriver == d.id && offer.status.equals("created")) {
                return true;
            }
        }
        return false;
    }

    private void reject(Offer offer) {
        offer.status = "rejected";
        // The rejection push goes to the offer's driver with both ids, so the app can match it to
        // the offer it is waiting on.
        push(drivers.get(offer.idDriver), PushType.order_offer_rejected, "idOffer", offer.id, "idOrder", offer.idOrder);
    }

    private static void copyPrice(JsonObject from, JsonObject to) {
        // Only keys that are present are copied, so a body without costDetails leaves the target's
        // earlier costDetails in place.
        for (String key : new String[]{"cost", "distance", "costDetails"}) {
            if (from.has(key)) {
                to.add(key, from.get(key));
            }
        }
    }

    private JsonObject orderDetails(Order o, BigDecimal cost) {
        JsonArray route = new JsonArray();
        // The route lists the names of the departure and then of each destination point, in order.
        route.add(o.json.getAsJsonObject("departure").get("n"));
        if (o.json.has("destination")) {
            for (JsonElement point : o.json.getAsJsonArray("destination")) {
                route.add(point.getAsJsonObject().get("n"));
            }
        }
        JsonObject details = new JsonObject();
        details.addProperty("idOrder", o.id);
        details.add("route", route);
        // The cost here is the amount moved (the commission), not the trip's price.
        details.addProperty("cost", cost);
        return details;
    }

    // endregion

    // region What clients, partners and the payment page do (called by runs, not by the app)

    synchronized String smsCode(String phone) {
        // No SMS is sent, so runs read the pending code from here to type it into the app.
        return smsCodes.get(phone);
    }

    synchronized Long driverId(String phone) {
        Driver d = driverByPhone(phone);
        return d == null ? null : d.id;
    }

    /**
     * A client (or, for a partner order, the partner) orders a car where the driver stands: the
     * departure is a few hundred metres from the driver's last position and named after the
     * nearest known place; the destination, when asked for, is the known place farthest from it.
     * The order goes to every working driver of the city whose radius reaches the departure.
     */
    synchronized String createOrderNearDriver(long idDriver, OrderType type, boolean withDestination,
                                              BigDecimal commission, String clientName, String clientPhone) {
        Driver d = drivers.get(idDriver);
        // A driver who never sent a position cannot have an order placed near them; this is an
        // exception for the run, not an HTTP answer.
        if (d == null || d.lng == null) {
            throw new IllegalArgumentException("No driver with a known position: " + idDriver);
        }
        double lng = d.lng.doubleValue();
        // The departure keeps the driver's longitude and moves 0.002 degrees of latitude north.
        double lat = d.lat.doubleValue() + 0.002;
        // The departure is named after the configured place nearest to it, and its coordinates are
        // rounded to five decimals by point().
        JsonObject departure = point(data.nearestPlace(lng, lat).get("n").getAsString(), lng, lat);
        long now = now();

        JsonObject json = new JsonObject();
        String id = "o-" + nextId();
        json.addProperty("idOrder", id);
        json.addProperty("type", type.name());
        if (type == OrderType.partner) {
            // A partner order's creator is the first configured partner's id, the id stage()
            // checks the partner's Api-Key against.
            json.add("creator", data.json.getAsJsonArray("partners").get(0).getAsJsonObject().get("id"));
        } else {
            // A client phone gets a client id the first time it orders, and keeps it for later
            // orders.
            Long idClient = clients.get(clientPhone);
            if (idClient == null) {
                idClient = nextId();
                clients.put(clientPhone, idClient);
            }
            json.addProperty("creator", idClient);
        }
        json.addProperty("created", time(now));
        // The order is for now, so its creation time and order time are the same.
        json.addProperty("orderTime", time(now));
        json.add("departure", departure);
        if (withDestination) {
            JsonObject far = null;
            // Starting at -1 makes the first place win even at 0 km; on a tie the earlier place is
            // kept.
            double farKm = -1;
            for (JsonElement place : data.json.getAsJsonArray("places")) {
                JsonArray p = place.getAsJsonObject().getAsJsonArray("p");
                double km = CityData.km(lng, lat, p.get(0).getAsDouble(), p.get(1).getAsDouble());
                if (km > farKm) {
                    farKm = km;
                    far = place.getAsJsonObject();
                }
            }
            JsonArray destination = new JsonArray();
            destination.add(far);
            json.add("destination", destination);
            // The distance is rounded to one decimal, so 7.26 km becomes 7.3.
            BigDecimal km = BigDecimal.valueOf(farKm).setScale(1, RoundingMode.HALF_UP);
            if (type == OrderType.partner) {
                JsonObject company = data.json.getAsJsonArray("partners").get(0).getAsJsonObject();
                BigDecimal byDistance = km.multiply(company.get("pricePerKm").getAsBigDecimal());
                // The cost is the distance price or the partner's minimum, whichever is larger,
                // rounded to whole units. For example, 7.3 km at 6 per km gives 43.8, so a minimum
                // of 50 applies; 12.0 km gives 72.
                BigDecimal cost = byDistance.max(company.get("minCost").getAsBigDecimal()).setScale(0, RoundingMode.HALF_UP);
                json.addProperty("cost", cost);
                json.addProperty("distance", km);
                // The partner prices its own orders, so their cost details come with the order.
                JsonObject inCity = new JsonObject();
                inCity.addProperty("distance", km);
                // The in-city cost keeps the unrounded distance price, while total holds the
                // rounded cost.
                inCity.addProperty("cost", byDistance);
                JsonObject costDetails = new JsonObject();
                costDetails.add("minCost", company.get("minCost"));
                costDetails.add("inCity", inCity);
                costDetails.addProperty("total", cost);
                json.add("costDetails", costDetails);
            } else {
                // A client order carries no cost, only the in-city distance, with 0 km out of the
                // city.
                JsonObject options = new JsonObject();
                options.addProperty("inCityDistance", km);
                options.addProperty("outCityDistance", 0);
                json.add("options", options);
            }
        }
        JsonObject client = new JsonObject();
        client.addProperty("name", clientName);
        JsonArray phones = new JsonArray();
        phones.add(clientPhone);
        client.add("phones", phones);
        client.add("vibers", new JsonArray());
        json.add("client", client);
        // A commission marks a payment order: openOrderFor, assign, refuseOrder and cancelOrder
        // all act on it.
        if (commission != null) {
            json.addProperty("commission", commission);
        }
        json.addProperty("idCity", data.city.get("id").getAsString());

        Order o = new Order(id, json);
        orders.put(id, o);
        // The order goes to drivers working in an unexpired session, with a position and the
        // served city, whose radius in km reaches the departure. The driver it was placed near is
        // included only if the same holds for them.
        for (Driver other : drivers.values()) {
            if (isWorking(other) && other.lng != null && data.city.get("id").getAsString().equals(other.city)
                    && CityData.km(other.lng.doubleValue(), other.lat.doubleValue(), lng, lat) <= radius(other)) {
                o.notified.add(other.id);
                push(other, PushType.order_received, "id", id);
            }
        }
        return id;
    }

    /** The client takes this driver's offer; the other offers for the order are turned down. */
    synchronized void acceptOffer(String idOffer) {
        Offer offer = offers.get(idOffer);
        Order o = orders.get(offer.idOrder);
        // The offer must still be pending and the order still open; otherwise the run gets an
        // IllegalStateException and nothing changes.
        if (!offer.status.equals("created") || !o.isOpen()) {
            throw new IllegalStateException("Offer " + idOffer + " is " + offer.status + ", order " + o.status);
        }
        Driver d = drivers.get(offer.idDriver);
        // The offer is marked accepted before assign, so hasOffer no longer counts it and the loop
        // below skips it.
        offer.status = "accepted";
        // The offered price replaces the order's own before assign records the commission.
        copyPrice(offer.price, o.json);
        assign(o, d);
        // The push carries the balance after assign took the commission.
        push(d, PushType.order_offer_accepted, "idOffer", offer.id, "idOrder", o.id, "balance", plain(d.balance));
        for (Offer other : offers.values()) {
            if (other != offer && other.idOrder.equals(o.id) && other.status.equals("created")) {
                reject(other);
            }
        }
    }

    synchronized void rejectOffer(String idOffer) {
        // The offer is rejected and its driver pushed whatever its status was.
        reject(offers.get(idOffer));
    }

    /**
     * The client cancels. A driver already on the order is told; a payment order's commission is
     * given back, and that push carries no orderType so the app reads it as a payment cancel.
     */
    synchronized void cancelOrder(String idOrder) {
        Order o = orders.get(idOrder);
        // The order is canceled from any status, even one where the trip is done.
        o.status = "canceled";
        if (o.driverId != null) {
            Driver d = drivers.get(o.driverId);
            // A driver already on a payment order gets the commission back in the top-up ledger,
            // and the push carries the new balance.
            if (o.json.has("commission")) {
                BigDecimal commission = o.json.get("commission").getAsBigDecimal();
                topUp(d, commission, "refund_order", "refundOrder", orderDetails(o, commission));
                push(d, PushType.order_canceled, "id", o.id, "commission", plain(commission), "balance", plain(d.balance));
            } else {
                push(d, PushType.order_canceled, "id", o.id, "orderType", OrderType.client.name());
            }
        } else {
            // Before assignment, pending offers are cancelled without a push of their own, and
            // every notified driver, offers or not, is pushed order_not_actual.
            for (Offer offer : offers.values()) {
                if (offer.idOrder.equals(idOrder) && offer.status.equals("created")) {
                    offer.status = "cancelled";
                }
            }
            for (Long notified : o.notified) {
                push(drivers.get(notified), PushType.order_not_actual, "id", o.id);
            }
        }
    }

    /** The client answers the driver who waits for them. */
    synchronized void clientReply(String idOrder, ClientQuitReply reply) {
        Order o = orders.get(idOrder);
        if (!o.status.equals("waiting")) {
            throw new IllegalStateException("Order " + idOrder + " is " + o.status);
        }
        // "replied" sits after "waiting" in TRIP, so the driver can still move on to "went" with
        // stage().
        o.status = "replied";
        push(drivers.get(o.driverId), PushType.client_replied, "id", o.id, "reply", reply.name());
    }

    synchronized void clientLike(String idOrder) {
        push(drivers.get(orders.get(idOrder).driverId), PushType.client_liked);
    }

    /** The payment page confirms a top-up, paid under the payment id the app asked for last, if any. */
    synchronized void topUpBalance(long idDriver, BigDecimal amount) {
        Driver d = drivers.get(idDriver);
        // The payment id the app asked for last is used up, so ids are used newest first; with
        // none left, a new id stands in as the invoice.
        long invoice = d.paymentIds.isEmpty() ? nextId() : d.paymentIds.remove(d.paymentIds.size() - 1);
        JsonObject details = new JsonObject();
        details.addProperty("invoice", String.valueOf(invoice));
        details.addProperty("transaction", "tr-" + nextId());
        details.addProperty("type", "test");
        // The top-up goes in the ledger with invoice, transaction and type, and the push tells the
        // app the amount and the new balance.
        topUp(d, amount, "interkassa", "interkassa", details);
        push(d, PushType.top_up_balance, "amount", plain(amount), "balance", plain(d.balance));
    }

    // endregion

    // region Location, params, payment, media, rating, communication

    private Reply resolve(Req r) {
        // Lng and Lat headers are required.
        BigDecimal lng = new BigDecimal(r.header("Lng"));
        BigDecimal lat = new BigDecimal(r.header("Lat"));
        // Outside the served country the answer is LOCATION_AREA_IS_NOT_SUPPORTED; inside the
        // country but outside the city the answer is 200 with the country alone.
        if (!data.inCountry(lng.doubleValue(), lat.doubleValue())) {
            throw new Fail(StatusCodes.LOCATION_AREA_IS_NOT_SUPPORTED, new JsonObject());
        }
        JsonObject out = new JsonObject();
        out.addProperty("lat", lat);
        out.addProperty("lng", lng);
        out.add("country", CityData.domain(data.country));
        if (data.inCity(lng.doubleValue(), lat.doubleValue())) {
            out.add("city", CityData.domain(data.city));
        }
        return Reply.json(200, out);
    }

    private Reply citySectors(Req r) {
        // Only the served city's id has sectors; any other idLocality gets NOT_FOUND.
        if (!data.city.get("id").getAsString().equals(r.query("idLocality"))) {
            throw new Fail(StatusCodes.NOT_FOUND, new JsonObject());
        }
        if (citySectors == null) {
            citySectors = data.citySectors();
        }
        JsonObject out = new JsonObject();
        out.add("items", citySectors);
        return Reply.json(200, out);
    }

    /** Data of the one country the stand-in serves; other countries are outside the service area. */
    private JsonObject countryData(Req r, String key) {
        // The Country header must equal the served country's id; this check also gates
        // serviceList.
        if (!data.country.get("id").getAsString().equals(r.header("Country"))) {
            throw new Fail(StatusCodes.LOCATION_AREA_IS_NOT_SUPPORTED, new JsonObject());
        }
        return data.obj(key);
    }

    private Reply serviceList(Req r) {
        // The data is dropped; the call is only for its country check.
        countryData(r, "params");
        JsonObject out = new JsonObject();
        out.add("items", data.json.get("services"));
        return Reply.json(200, out);
    }

    /** The rate preset of the country, its prices scaled by the car class's factor. */
    private Reply ratePreset(Req r) {
        // The copy keeps the scaling and the removal of classFactors from changing the stored
        // config for later requests.
        JsonObject preset = countryData(r, "rates").deepCopy();
        String carClass = r.query("class");
        JsonObject factors = preset.getAsJsonObject("classFactors");
        // A missing or unknown class uses factor 1, leaving the prices as configured.
        BigDecimal factor = carClass != null && factors.has(carClass) ? factors.get(carClass).getAsBigDecimal() : BigDecimal.ONE;
        preset.remove("classFactors");
        JsonObject rate = preset.getAsJsonObject("rate");
        for (String key : new String[]{"minCost", "pricePerKmInCity", "pricePerMinInCity", "pricePerKmOutCity", "pricePerMinOutCity", "waitingPrice"}) {
            // Each price is scaled, rounded to two decimals with HALF_UP and has trailing zeros
            // dropped: 12.345 by factor 1 becomes 12.35, and 10.50 becomes 10.5.
            rate.addProperty(key, rate.get(key).getAsBigDecimal().multiply(factor).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros());
        }
        return Reply.json(200, preset);
    }

    private Reply standardPhotoLinks(Req r) {
        String color = r.query("color");
        JsonArray links = new JsonArray();
        for (JsonElement photo : data.json.getAsJsonArray("stockPhotos")) {
            String photoColor = photo.getAsJsonObject().get("color").getAsString();
            // Without a colour every stock photo is listed; with one, only photos of that colour.
            if (color == null || color.equals(photoColor)) {
                // The link is relative; getMedia draws the picture the first time it is fetched.
                links.add("/media/stock/" + photoColor + ".png");
            }
        }
        if (links.size() == 0) {
            throw new Fail(StatusCodes.NOT_FOUND, new JsonObject());
        }
        JsonObject out = new JsonObject();
        out.add("links", links);
        return Reply.json(200, out);
    }

    private Reply paymentId(Req r) {
        Driver d = driver(r);
        long id = nextId();
        // The id is kept on the driver, and topUpBalance uses it as the invoice of the next
        // confirmed top-up.
        d.paymentIds.add(id);
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        return Reply.json(200, out);
    }

    /** Signs driver and amount, as the payment page checks that the amount was not changed. */
    private Reply encodePayment(Req r) {
        Driver d = driver(r);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(hashKey, "HmacSHA256"));
            // The signed text is "id:cost", e.g. "1003:100.50". toPlainString keeps the scale as
            // sent, so "100.5" and "100.50" give different hashes.
            byte[] hash = mac.doFinal((d.id + ":" + new BigDecimal(r.query("cost")).toPlainString()).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // Two lowercase hex digits per byte turn the 32-byte HMAC into 64 characters.
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            JsonObject out = new JsonObject();
            out.addProperty("hash", hex.toString());
            return Reply.json(200, out);
        } catch (Exception e) {
            // Any failure is wrapped in an unchecked exception, which handle() does not catch.
            throw new IllegalStateException(e);
        }
    }

    private Reply initPayment(Req r) {
        Driver d = driver(r);
        JsonObject rates = data.obj("crossRates");
        String national = r.query("national");
        String payment = r.query("payment");
        // Both currencies must be present in the configured cross rates, otherwise
        // USER_VALIDATION_ERROR with a message.
        if (national == null || payment == null || !rates.has(national) || !rates.has(payment)) {
            throw new Fail(StatusCodes.USER_VALIDATION_ERROR, message("This currency is not accepted"));
        }
        JsonObject out = new JsonObject();
        out.addProperty("daily", data.billing("dailyPayment"));
        // The cross rate is payment over national, to six decimals with trailing zeros dropped.
        // For example, 1 over 25 gives 0.040000, sent as 0.04.
        out.addProperty("cross", rates.get(payment).getAsBigDecimal().divide(rates.get(national).getAsBigDecimal(), 6, RoundingMode.HALF_UP).stripTrailingZeros());
        return Reply.json(200, out);
    }

    /** The driver's ledger, newest first, a page of each kind. */
    private Reply paymentHistory(Req r) {
        Driver d = driver(r);
        // offset and limit are required query values; the same window is applied to top-ups and
        // expenses separately.
        int offset = Integer.parseInt(r.query("offset"));
        int limit = Integer.parseInt(r.query("limit"));
        JsonArray topUps = page(d.topUps, offset, limit);
        JsonArray expenses = page(d.expenses, offset, limit);
        // The answer is NOT_FOUND only when both lists are empty for this window.
        if (topUps.size() == 0 && expenses.size() == 0) {
            throw new Fail(StatusCodes.NOT_FOUND, new JsonObject());
        }
        JsonObject out = new JsonObject();
        out.add("topUpItems", topUps);
        out.add("expensesItems", expenses);
        return Reply.json(200, out);
    }

    private static JsonArray page(List<JsonObject> items, int offset, int limit) {
        JsonArray page = new JsonArray();
        // The walk starts offset items from the end. For example, with 5 items, offset 1 and limit
        // 2 it takes indexes 3 and 2; an offset at or past the size gives an empty page.
        for (int i = items.size() - 1 - offset; i >= 0 && page.size() < limit; i--) {
            page.add(items.get(i));
        }
        return page;
    }

    /** Keeps the uploaded file and serves it back at the relative link it answers with. */
    private Reply upload(Req r, String kind) {
        Map<String, Media> parts = Multipart.parse(r.header("Content-Type"), r.body);
        // The file must be in the multipart field named "upload".
        Media file = parts.get("upload");
        if (file == null) {
            throw new Fail(StatusCodes.USER_VALIDATION_ERROR, message("No file"));
        }
        // Exactly 5242880 bytes (5 MiB) is still accepted; one byte more is refused.
        if (file.bytes.length > MAX_UPLOAD_BYTES) {
            throw new Fail(StatusCodes.REQUEST_ENTITY_TOO_LARGE, new JsonObject());
        }
        // Only a content type ending in "png" gives ".png"; anything else, a missing type
        // included, gives ".jpg".
        String extension = file.contentType != null && file.contentType.endsWith("png") ? ".png" : ".jpg";
        // The link takes a fresh id from the shared counter, e.g. "/media/car/1015.png", so
        // uploads never overwrite each other.
        String link = "/media/" + kind + "/" + nextId() + extension;
        media.put(link, file);
        JsonObject out = new JsonObject();
        out.addProperty("link", link);
        return Reply.json(200, out);
    }

    private Reply getMedia(Req r) {
        // Uploads and stock photos already drawn are found by their exact path.
        Media file = media.get(r.path);
        if (file == null && r.path.startsWith("/media/stock/")) {
            // For example, "/media/stock/red.png" gives the colour "red", which is matched against
            // the configured stock photos.
            String color = r.path.substring("/media/stock/".length()).replace(".png", "");
            for (JsonElement photo : data.json.getAsJsonArray("stockPhotos")) {
                if (photo.getAsJsonObject().get("color").getAsString().equals(color)) {
                    // The colour's "rgb" string is read with Color.decode; the picture is stored
                    // under its path, so it is drawn only once.
                    file = new Media("image/png", png(Color.decode(photo.getAsJsonObject().get("rgb").getAsString())));
                    media.put(r.path, file);
                }
            }
        }
        if (file == null) {
            throw new Fail(StatusCodes.NOT_FOUND, new JsonObject());
        }
        // A file stored without a content type is served as application/octet-stream.
        return new Reply(200, file.contentType == null ? "application/octet-stream" : file.contentType, file.bytes);
    }

    /** A stock photo is a plain picture in the car's colour. */
    private static byte[] png(Color color) {
        // Every picture is 160 by 100 pixels of one colour.
        BufferedImage image = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The PNG is written to memory; an I/O failure becomes an unchecked exception.
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private Reply getRating(Req r) {
        Driver d = driver(r);
        // The path ends in the client id. A non-numeric one gives a null key, which finds no
        // rating, so the answer is NOT_FOUND.
        String rate = d.ratings.get(parseId(r.path.substring("/driver/v2.0/rating/".length())));
        if (rate == null) {
            throw new Fail(StatusCodes.NOT_FOUND, new JsonObject());
        }
        JsonObject out = new JsonObject();
        out.addProperty("rate", rate);
        return Reply.json(200, out);
    }

    private Reply setRating(Req r) {
        Driver d = driver(r);
        JsonObject body = r.json();
        // One rating per client: rating the same client again replaces the earlier rate.
        d.ratings.put(body.get("idClient").getAsLong(), str(body, "rate"));
        return Reply.json(200, new JsonObject());
    }

    private Reply updateDescriptions(Req r) {
        // Called only for its account and Token check; the list is the same for every driver.
        driver(r);
        JsonArray items = data.json.getAsJsonArray("updates");
        // An empty configured list answers NOT_FOUND rather than an empty list.
        if (items.size() == 0) {
            throw new Fail(StatusCodes.NOT_FOUND, new JsonObject());
        }
        JsonObject out = new JsonObject();
        out.add("items", items);
        return Reply.json(200, out);
    }

    private Reply saveFeedback(Req r) {
        Driver d = driver(r);
        JsonObject entry = r.json();
        // Each entry is stamped with the driver id and the device details taken from the headers.
        entry.addProperty("idDriver", d.id);
        entry.addProperty("os", r.header("Os"));
        entry.addProperty("model", r.header("Model"));
        entry.addProperty("version", r.header("Version"));
        feedback.add(entry);
        return Reply.json(200, new JsonObject());
    }

    // endregion

    // region Push gateway: Pushy SDK device registration

    /** A new device gets a token and a secret auth key; pushes are addressed by the token. */
    private Reply pushyRegister(Req r) {
        // The token is 11 random bytes (22 hex characters) and the auth key 32 bytes (64
        // characters).
        String token = hex(11);
        String auth = hex(32);
        pushyDevices.put(token, auth);
        JsonObject out = new JsonObject();
        out.addProperty("token", token);
        out.addProperty("auth", auth);
        return Reply.json(200, out);
    }

    /** The SDK checks that its stored token and auth key are still known. */
    private Reply pushyAuth(Req r) {
        JsonObject body = r.json();
        String auth = pushyDevices.get(str(body, "token"));
        JsonObject out = new JsonObject();
        // An unknown token or a wrong auth key gives "success": false, still with status 200.
        out.addProperty("success", auth != null && auth.equals(str(body, "auth")));
        return Reply.json(200, out);
    }

    private String hex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Hands a push for the driver's device to the listener; pairs of key and value follow the type. */
    private void push(Driver d, PushType type, String... keyValues) {
        Map<String, String> values = new LinkedHashMap<>();
        // The type goes first and LinkedHashMap keeps the order of the pairs after it; keyValues
        // must come in key and value pairs.
        values.put("type", type.name());
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put(keyValues[i], keyValues[i + 1]);
        }
        // The push is addressed by the driver's push token from sign-up or their last login.
        Push push = new Push(d.pushToken, values);
        // The field is read once, so a listener set to null by another thread between the check
        // and the call cannot break it; with no listener the push is dropped.
        Push.Listener listener = pushListener;
        if (listener != null) {
            listener.onPush(push);
        }
    }

    // endregion

    // region Drivers, money and helpers

    /**
     * The driver an Id-Driver request comes from: unknown means the account is gone, and a Token
     * other than the one bound at sign-up or login means another device took the account over.
     */
    private Driver driver(Req r) {
        // A missing or non-numeric Id-Driver header gives a null id, which finds no driver, so the
        // answer is ACCOUNT_NOT_REGISTERED.
        Driver d = drivers.get(parseId(r.header("Id-Driver")));
        if (d == null) {
            throw new Fail(StatusCodes.ACCOUNT_NOT_REGISTERED, new JsonObject());
        }
        // A driver with no Token bound, or a request with none, also gets
        // ACCOUNT_SETTING_CONFLICT.
        if (d.token == null || !d.token.equals(r.header("Token"))) {
            throw new Fail(StatusCodes.ACCOUNT_SETTING_CONFLICT, new JsonObject());
        }
        return d;
    }

    private static Long parseId(String value) {
        // Only plain digits count, so signs and spaces give null; more digits than a long holds
        // make Long.valueOf throw NumberFormatException.
        return value == null || !value.matches("\\d+") ? null : Long.valueOf(value);
    }

    private Driver driverByPhone(String phone) {
        for (Driver d : drivers.values()) {
            // Only main phones are matched here; extra phones are matched by phoneOwner.
            if (d.phone.equals(phone)) {
                return d;
            }
        }
        return null;
    }

    /** The driver, other than the one given, who has this phone as main or extra phone. */
    private Driver phoneOwner(String phone, Driver except) {
        for (Driver d : drivers.values()) {
            if (d == except) {
                continue;
            }
            if (d.phone.equals(phone)) {
                return d;
            }
            // Extra phones are objects with a "phone" key, as stored by signUp and updateContacts.
            for (JsonElement item : d.phones) {
                if (phone.equals(str(item.getAsJsonObject(), "phone"))) {
                    return d;
                }
            }
        }
        return null;
    }

    private static JsonObject phoneError(String phone, String text) {
        JsonObject error = new JsonObject();
        error.addProperty("phone", phone);
        error.addProperty("message", text);
        return error;
    }

    private static Reply duplicatesOrEmpty(JsonArray errors) {
        if (errors.size() > 0) {
            JsonObject out = new JsonObject();
            out.add("phones", errors);
            // The body lists every refused phone with its message, under "phones".
            throw new Fail(StatusCodes.DUPLICATE_DETECTED, out);
        }
        return Reply.json(200, new JsonObject());
    }

    private static void saveLocation(Driver d, Req r) {
        // The position is updated only when both coordinates are sent.
        if (r.header("Lng") != null && r.header("Lat") != null) {
            d.lng = new BigDecimal(r.header("Lng"));
            d.lat = new BigDecimal(r.header("Lat"));
        }
        // Country, city and locality change together, only when a City header is sent; missing
        // Country or Locality headers store null.
        if (r.header("City") != null) {
            d.country = r.header("Country");
            d.city = r.header("City");
            d.locality = r.header("Locality");
        }
    }

    private boolean isWorking(Driver d) {
        // Stopping clears working, and an expired session ends work even without a stop.
        return d.working && d.endSession > now();
    }

    private double radius(Driver d) {
        // A driver who never saved a selector uses the country's default radius; the radius is
        // compared with distances in km.
        JsonObject selector = d.selector != null ? d.selector : data.obj("radiuses");
        return selector.get("radius").getAsDouble();
    }

    private JsonObject balance(Driver d) {
        JsonObject out = new JsonObject();
        out.addProperty("balance", d.balance);
        out.addProperty("dailyPayment", data.billing("dailyPayment"));
        out.addProperty("minBalance", data.billing("minBalance"));
        return out;
    }

    private void topUp(Driver d, BigDecimal amount, String type, String detailsKey, JsonObject details) {
        JsonObject item = ledgerItem(d, String.valueOf(nextId()), type, amount, detailsKey, details);
        // The top-up ledger id is the counter's value as a string.
        d.topUps.add(item);
    }

    private void expense(Driver d, BigDecimal amount, String type, String detailsKey, JsonObject details) {
        // The expense is applied as a negative change, and its id is replaced below by a number,
        // so expense ids are numbers while top-up ids are strings.
        JsonObject item = ledgerItem(d, null, type, amount.negate(), detailsKey, details);
        item.addProperty("id", nextId());
        d.expenses.add(item);
    }

    private JsonObject ledgerItem(Driver d, String id, String type, BigDecimal change, String detailsKey, JsonObject details) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("type", type);
        item.addProperty("oldBalance", d.balance);
        // The balance changes here, between the two snapshots. For example, an expense of 30 on a
        // balance of 100 records oldBalance 100 and newBalance 70.
        d.balance = d.balance.add(change);
        item.addProperty("newBalance", d.balance);
        item.addProperty("created", time(now()));
        // The details go under a key named for the kind, e.g. "dailyPayment" or "refundOrder".
        item.add(detailsKey, details);
        return item;
    }

    private JsonObject partner(long id) {
        for (JsonElement item : data.json.getAsJsonArray("partners")) {
            // The config's partner ids are compared as longs; null means no configured partner has
            // the id.
            if (item.getAsJsonObject().get("id").getAsLong() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private long nextId() {
        return ++lastId;
    }

    private static long now() {
        // Whole epoch seconds, the unit of endSession, offer times and every time() value.
        return System.currentTimeMillis() / 1000;
    }

    /** Instants go out in seconds, as the app's Gson reads no milliseconds. */
    static String time(long epochSecond) {
        // Whole seconds in ISO-8601 UTC, so no fraction is written.
        return DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochSecond(epochSecond));
    }

    private static String plain(BigDecimal value) {
        return value.toPlainString();
    }

    private static JsonObject point(String name, double lng, double lat) {
        JsonObject point = new JsonObject();
        point.addProperty("n", name);
        JsonArray p = new JsonArray();
        // Coordinates are rounded to five decimals with HALF_UP.
        p.add(BigDecimal.valueOf(lng).setScale(5, RoundingMode.HALF_UP));
        p.add(BigDecimal.valueOf(lat).setScale(5, RoundingMode.HALF_UP));
        point.add("p", p);
        return point;
    }

    static JsonObject message(String text) {
        JsonObject out = new JsonObject();
        out.addProperty("message", text);
        return out;
    }

    private static String str(JsonObject json, String key) {
        JsonElement value = json.get(key);
        // A missing key or a JSON null gives null; a present non-null value is read as a string.
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static BigDecimal dec(JsonObject json, String key) {
        JsonElement value = json.get(key);
        // A missing key or a JSON null gives null, which costs() treats as 0 km for kmInMinCost.
        return value == null || value.isJsonNull() ? null : value.getAsBigDecimal();
    }

    /** The app leaves a false boolean out of its JSON, so a missing one reads false. */
    private static boolean bool(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private static List<String> strings(JsonArray array) {
        List<String> out = new ArrayList<>();
        // A missing array gives an empty list.
        if (array != null) {
            for (JsonElement item : array) {
                out.add(item.getAsString());
            }
        }
        return out;
    }

    // endregion

    /** A registered driver: the profile as the app sent it, position, session and money. */
    private static final class Driver {
        /**
         * Taken from the shared counter at sign-up and never changed; it is the Id-Driver header's
         * value.
         */
        final long id;
        /**
         * The main phone, fixed at sign-up; login and check find the driver by it.
         */
        final String phone;
        String name;
        boolean viber;
        /**
         * Extra phones as objects with a "phone" key; empty until set.
         */
        JsonArray phones = new JsonArray();
        JsonObject car;
        JsonObject carUsage;
        JsonObject carFuel;
        JsonObject rate;
        JsonObject services;
        JsonObject selector;
        JsonArray documentLinks;
        /**
         * The Token bound at sign-up or login; driver() refuses requests that carry any other.
         */
        String token;
        /**
         * The push gateway token that push() addresses this driver's pushes to.
         */
        String pushToken;
        BigDecimal lng;
        BigDecimal lat;
        /**
         * Set only by workLocation, from the Time-Stamp header.
         */
        long locationTime;
        String country;
        /**
         * The City header last sent; only drivers whose city equals the served city's id get
         * orders or show up in concurrentDrivers.
         */
        String city;
        String locality;
        String installed;
        BigDecimal balance;
        /**
         * Epoch seconds when the paid session ends; 0 until the first paid start.
         */
        long endSession;
        /**
         * Saved at work stop and given back when a start resumes the same session.
         */
        int workTime;
        /**
         * Only half of isWorking; the session must also be unexpired.
         */
        boolean working;
        /**
         * Both ledgers are in time order; paymentHistory pages them from the end.
         */
        final List<JsonObject> topUps = new ArrayList<>();
        final List<JsonObject> expenses = new ArrayList<>();
        /**
         * Payment ids the app asked for and no top-up has used yet; the last one is used first.
         */
        final List<Long> paymentIds = new ArrayList<>();
        /**
         * Keyed by client id, one rate per client.
         */
        final Map<Long, String> ratings = new HashMap<>();
        /**
         * Keyed by order id; saving an order again replaces its entry.
         */
        final Map<String, JsonObject> history = new LinkedHashMap<>();

        Driver(long id, String phone) {
            this.id = id;
            this.phone = phone;
        }
    }

    /** An order as served to drivers, with its state and who has it. */
    private static final class Order {
        final String id;
        final JsonObject json;
        /**
         * Drivers pushed order_received at creation; they are told when the order is taken or
         * cancelled.
         */
        final Set<Long> notified = new LinkedHashSet<>();
        /**
         * One of created, offered, accepted, left, waiting, replied, went, completed, refused or
         * canceled.
         */
        String status = "created";
        /**
         * Null until assign sets it; getOrder, ownOrder and cancelOrder check it before anything
         * else.
         */
        Long driverId;

        Order(String id, JsonObject json) {
            this.id = id;
            this.json = json;
        }

        boolean isOpen() {
            // Only an order that no driver has been assigned can be accepted or offered on.
            return status.equals("created") || status.equals("offered");
        }
    }

    /** A driver's price for a concurrent order, waiting for the client's choice. */
    private static final class Offer {
        final String id;
        final String idOrder;
        final long idDriver;
        final long created;
        /**
         * Holds the cost, distance and costDetails the driver proposed.
         */
        final JsonObject price = new JsonObject();
        /**
         * One of created, accepted, rejected or cancelled; only "created" counts as pending.
         */
        String status = "created";

        Offer(String id, String idOrder, long idDriver, long created) {
            this.id = id;
            this.idOrder = idOrder;
            this.idDriver = idDriver;
            this.created = created;
        }
    }

    /** A stored file: an upload, or a stock photo once drawn. */
    static final class Media {
        /**
         * The type the upload declared, or "image/png" for a drawn stock photo; may be null.
         */
        final String contentType;
        final byte[] bytes;

        Media(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** An answer that ends a request early, e.g. an error status with the body the app parses. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        final Reply reply;

        Fail(int status, JsonObject body) {
            // No message, no cause, suppression off and no stack trace: a Fail only carries its
            // reply, so it is cheap to throw.
            super(null, null, false, false);
            // The reply is built when the Fail is made, and handle() returns it as it is.
            this.reply = Reply.json(status, body);
        }
    }

    /** One HTTP request as the handlers read it. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> query;
        final Map<String, String> headers;
        final byte[] body;

        Req(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** Header names are matched without regard to case. */
        String header(String name) {
            // The name is lower-cased with the ROOT locale, so the map must be keyed in lower
            // case.
            return headers.get(name.toLowerCase(java.util.Locale.ROOT));
        }

        String query(String name) {
            return query.get(name);
        }

        JsonObject json() {
            // The whole body is parsed as UTF-8 on each call; an empty or non-object body makes
            // getAsJsonObject throw IllegalStateException.
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** One HTTP answer. Every JSON answer has a body, as the app parses even empty ones. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, JsonElement body) {
            // The JSON is written compactly as UTF-8, with the content type naming that charset.
            return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
