/*
 * Writes driver account fields into the inherited account preferences after check-login, sign-up
 * or login. The sign-up and login versions each store the driver id under "idAccount", the name
 * and the Viber flag, and remove "ref", all in one edit. Check-login only refreshes the name.
 */
package mobi.prironix.driver.storage;

import android.content.Context;
import android.support.annotation.NonNull;

import mobi.prironix.common.storage.AccountLocalStore;
import mobi.prironix.driver.model.rest.request.SignUpRequest;
import mobi.prironix.driver.model.rest.response.CheckLoginResponse;
import mobi.prironix.driver.model.rest.response.LoginResponse;
import mobi.prironix.driver.model.rest.response.SignUpResponse;

public class DriverLocalStore extends AccountLocalStore {

    public DriverLocalStore(Context context) {
        super(context);
    }

    public void updateSettings(@NonNull CheckLoginResponse response) {
        prefs.edit().putString("name", response.getName()).apply();
    }

    public void updateSettings(@NonNull SignUpResponse response, @NonNull SignUpRequest request) {
        // Sign-up takes the id from the server response, but the name and Viber flag from the
        // request that was sent.
        prefs.edit().putLong("idAccount", response.getIdDriver())
                .putString("name", request.getDriver().getName())
                .putBoolean("viber", request.getDriver().isViber())
                .remove("ref")
                .apply();
    }

    public void updateSettings(@NonNull LoginResponse response) {
        prefs.edit().putLong("idAccount", response.getIdDriver())
                .putString("name", response.getName())
                .putBoolean("viber", response.isViber())
                .remove("ref")
                .apply();
    }

}
