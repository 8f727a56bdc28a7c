/*
 * Keeps the driver's work-shift state in shared preferences: the active flag, the second the
 * current run started, the accumulated work time, the session end as an ISO 8601 string, balance
 * and daily payment as plain decimal strings, two condition flags and the last working city with
 * its labels. setWorkStarted records a start mark, getWorkTime adds the running interval to the
 * stored total, and setWorkStopped folds that interval into the total and clears the mark, so a
 * stop needs an earlier start. At each start, WorkSettingsLocalStore's working-city type decides
 * whether the stored city is replaced. Multi-key updates share one editor and one apply, so their
 * values are applied together.
 */
package mobi.prironix.driver.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import mobi.prironix.common.model.location.AccountLocation;
import mobi.prironix.common.storage.AbstractLocalStore;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.driver.model.local.WorkingCity;
import mobi.prironix.driver.model.logic.CurrentWorkingCityType;
import mobi.prironix.driver.model.rest.response.work.BalanceResponse;
import mobi.prironix.driver.model.rest.response.work.OrderResultResponse;
import mobi.prironix.driver.model.rest.response.work.WorkStartResponse;

public class WorkLocalStore extends AbstractLocalStore {

    private static final String STORE_NAME = "work_store";

    /**
     * Preference keys are short codes; changing any string here means values saved under the old
     * key are no longer read.
     */
    private static final String PREF_IS_ACTIVE = "is_a";
    private static final String PREF_STARTED_TIME_IN_SECONDS = "stm";
    private static final String PREF_END_SESSION_TIME = "esst";
    private static final String PREF_TOTAL_TIME = "twt";
    private static final String PREF_BALANCE = "bln";
    private static final String PREF_DAILY_PAYMENT = "dpmnt";
    private static final String PREF_BAD_WEATHER = "bwthr";
    private static final String PREF_CELEBRATION = "cbrtn";
    private static final String PREF_CITY = "ct";

    private static final String PREF_COUNTRY_LABEL = "cL";
    private static final String PREF_CITY_LABEL = "ctL";
    private static final String PREF_STATE_LABEL = "stL";


    /**
     * Read at every work start to choose how the stored working city is updated.
     */
    private final WorkSettingsLocalStore workSettingsLocalStore;

    public WorkLocalStore(@NonNull Context context,
                          WorkSettingsLocalStore workSettingsLocalStore) {
        super(context);
        this.workSettingsLocalStore = workSettingsLocalStore;
    }

    @Override
    @NonNull
    public String getStoreName() {
        return STORE_NAME;
    }

    @NonNull
    public BigDecimal getBalance() {
        // The balance is saved with toPlainString and read back rounded to two places, half up, so
        // "12.345" becomes 12.35; no default is passed, so a balance must have been saved before
        // this is called.
        return new BigDecimal(prefs.getString(PREF_BALANCE, null)).setScale(2, RoundingMode.HALF_UP);
    }

    @NonNull
    public BigDecimal getDailyPayment() {
        // Written only through the BalanceResponse path, together with the balance, and rounded
        // the same way.
        return new BigDecimal(prefs.getString(PREF_DAILY_PAYMENT, null)).setScale(2, RoundingMode.HALF_UP);
    }

    public boolean hasWorkingCity() {
        // The city id key alone marks a stored city; the state label can be absent even when this
        // is true.
        return prefs.contains(PREF_CITY);
    }

    @Nullable
    public String getWorkingIdCity() {
        return prefs.getString(PREF_CITY, null);
    }

    @Nullable
    public WorkingCity getWorkingCity() {
        if (hasWorkingCity()) {
            // The state label is null when the location had no state, because updateLastCity
            // removes that key.
            return new WorkingCity(prefs.getString(PREF_CITY, null),
                    prefs.getString(PREF_CITY_LABEL, null),
                    prefs.getString(PREF_STATE_LABEL, null),
                    prefs.getString(PREF_COUNTRY_LABEL, null));
        } else {
            return null;
        }
    }

    /**
     * Sets the city only when none is stored yet, and only from a location that has one; both
     * checks throw before anything is written.
     */
    public void setWorkingCity(@NonNull AccountLocation accountLocation) {
        if (hasWorkingCity()) {
            throw new IllegalArgumentException("City already exists");
        }
        if (!accountLocation.hasCity()) {
            throw new IllegalArgumentException("Not city found");
        }
        SharedPreferences.Editor editor = prefs.edit();
        updateLastCity(editor, accountLocation);
        editor.apply();
    }

    public boolean isWorkActive() {
        return prefs.getBoolean(PREF_IS_ACTIVE, false);
    }

    @Nullable
    public String getEndSessionAsISO8601String() {
        return prefs.getString(PREF_END_SESSION_TIME, null);
    }

    /**
     * Adds the live interval to the saved total while a start mark exists; -1 means not running.
     * Example: total 300, started 1000, now 1060 gives 360.
     */
    public int getWorkTime(long nowInSeconds) {
        int result = prefs.getInt(PREF_TOTAL_TIME, 0);
        long started = prefs.getLong(PREF_STARTED_TIME_IN_SECONDS, -1);
        if (started != -1) {
            result += (int) (nowInSeconds - started);
        }
        return result;
    }

    public void updateBalance(@NonNull BalanceResponse response) {
        SharedPreferences.Editor editor = prefs.edit();
        updateBalance(editor, response);
        editor.apply();
    }

    /**
     * When the order result has no balance, nothing is written and the daily payment is never
     * touched.
     */
    public void updateBalance(@NonNull OrderResultResponse response) {
        if (response.isBalancePresent()) {
            prefs.edit()
                    .putString(PREF_BALANCE, response.getBalance().toPlainString())
                    .apply();
        }
    }

    public void updateBalance(@NonNull BigDecimal balance) {
        prefs.edit()
                .putString(PREF_BALANCE, balance.toPlainString())
                .apply();
    }

    /**
     * Writes into the caller's editor without applying, so the caller's single apply saves these
     * with its other changes.
     */
    private void updateBalance(SharedPreferences.Editor editor, BalanceResponse response) {
        editor.putString(PREF_BALANCE, response.getBalance().toPlainString())
                .putString(PREF_DAILY_PAYMENT, response.getDailyPayment().toPlainString());
    }

    public void setWorkStarted(@NonNull WorkStartResponse response,
                               long nowInSeconds, @NonNull AccountLocation accountLocation) {
        // Rejects a clock value more than 60 seconds away from the device clock before any write
        // is staged.
        validateNow(nowInSeconds);
        SharedPreferences.Editor editor = prefs.edit();
        // A new session starts the total from zero; a continued session takes the server's work
        // time as the new base.
        if (response.isNewSession()) {
            editor.remove(PREF_TOTAL_TIME);
        } else {
            editor.putInt(PREF_TOTAL_TIME, response.getWorkTime());
        }
        // The start mark is always reset to now, so getWorkTime counts from this call onward.
        editor.putLong(PREF_STARTED_TIME_IN_SECONDS, nowInSeconds)
                .putBoolean(PREF_IS_ACTIVE, true)
                .putString(PREF_END_SESSION_TIME,
                        DateTimeUtils.toISO8601String(response.getEndSession()));
        updateBalance(editor, response.getBalance());

        // In session mode the city is replaced on a new session, or on a continued one only if
        // none is stored; in any other mode every start replaces it.
        if (workingCityLimitedBySession()) {
            if (response.isNewSession()) {
                // [start] New session
                updateLastCity(editor, accountLocation);
            } else {
                // Reads the saved preferences, not the changes pending in this editor.
                if (!hasWorkingCity()) {
                    // First launch
                    updateLastCity(editor, accountLocation);
                }
            }
        } else {
            // Работа дальше
            updateLastCity(editor, accountLocation);
        }
        editor.apply();
    }

    private boolean workingCityLimitedBySession() {
        return workSettingsLocalStore.getCurrentWorkingCityType() ==
                CurrentWorkingCityType.session;
    }

    /**
     * The state label is removed when absent so a previous city's state does not remain; a
     * location without a city clears all four keys, which makes hasWorkingCity false.
     */
    private void updateLastCity(SharedPreferences.Editor editor, AccountLocation accountLocation) {
        if (accountLocation.hasCity()) {
            editor.putString(PREF_CITY, accountLocation.getCity())
                    .putString(PREF_CITY_LABEL, accountLocation.getCityLabel())
                    .putString(PREF_COUNTRY_LABEL, accountLocation.getCountryLabel());
            if (accountLocation.hasState()) {
                editor.putString(PREF_STATE_LABEL, accountLocation.getStateLabel());
            } else {
                editor.remove(PREF_STATE_LABEL);
            }
        } else {
            editor.remove(PREF_CITY)
                    .remove(PREF_CITY_LABEL)
                    .remove(PREF_STATE_LABEL)
                    .remove(PREF_COUNTRY_LABEL);
        }
    }

    public void setWorkStopped(@NonNull BalanceResponse response,
                               long nowInSeconds) {
        validateNow(nowInSeconds);
        // getStartedTime throws when no start mark exists, and the interval check throws when now
        // is before the start. Example: total 300, start 1000, now 1120 saves 420.
        int interval = getWorkTimeInterval(nowInSeconds, getStartedTime());
        int totalTime = prefs.getInt(PREF_TOTAL_TIME, 0);
        SharedPreferences.Editor editor = prefs.edit();
        // Removing the flag and the start mark makes isWorkActive false and getWorkTime return
        // only the saved total.
        editor.remove(PREF_IS_ACTIVE)
                .remove(PREF_STARTED_TIME_IN_SECONDS)
                .putInt(PREF_TOTAL_TIME, totalTime + interval);
        updateBalance(editor, response);
        editor.apply();
    }

    private int getWorkTimeInterval(long now, long started) {
        // The exception text converts both second values to milliseconds for Date.
        int result = (int) (now - started);
        if (result < 0) {
            throw new IllegalArgumentException("Invalid interval: " + result + ", " +
                    "now=" + new Date(now * 1000) + ", started=" + new Date(started * 1000));
        }
        return result;
    }

    private long getStartedTime() {
        long result = prefs.getLong(PREF_STARTED_TIME_IN_SECONDS, -1);
        if (result == -1) {
            throw new IllegalArgumentException("Not started");
        }
        return result;
    }

    private void validateNow(long now) {
        // Tolerance is 60 seconds either way: 30 seconds ahead passes, 61 fails.
        if (Math.abs(now - DateTimeUtils.nowInSeconds()) > 60) {
            throw new IllegalArgumentException("Invalid nowInSeconds: " + now +
                    " (" + new Date(now * 1000) + ")");
        }
    }

    public boolean isBadWeather() {
        return prefs.getBoolean(PREF_BAD_WEATHER, false);
    }

    public void setBadWeather(boolean enabled) {
        // Clearing removes the key instead of saving false; the getter's default already reads it
        // as false.
        if (enabled) {
            prefs.edit()
                    .putBoolean(PREF_BAD_WEATHER, true)
                    .apply();
        } else {
            prefs.edit()
                    .remove(PREF_BAD_WEATHER)
                    .apply();
        }
    }

    public boolean isCelebration() {
        return prefs.getBoolean(PREF_CELEBRATION, false);
    }

    public void setCelebration(boolean enabled) {
        // Same pattern as bad weather: an absent key reads as false.
        if (enabled) {
            prefs.edit()
                    .putBoolean(PREF_CELEBRATION, true)
                    .apply();
        } else {
            prefs.edit()
                    .remove(PREF_CELEBRATION)
                    .apply();
        }
    }

}
