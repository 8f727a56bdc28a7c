/*
 * Keeps per-partner connection data. Each partner id gets an API key and an endpoint under keys
 * built from a prefix plus the id, and the ids are stored together, joined by commas.
 * updateSettings replaces the whole store in one edit, and the lookups fetch a partner's key or
 * endpoint by id.
 */
package mobi.prironix.driver.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.List;

import mobi.prironix.common.storage.AbstractLocalStore;
import mobi.prironix.common.utils.DataUtils;
import mobi.prironix.driver.model.rest.response.work.PartnerItemResponse;

public class PartnersLocalStore extends AbstractLocalStore {

    private static final String STORE_NAME = "prtn_store";

    private static final String PREF_IDS = "ids";
    private static final String PREF_PREFIX_API_KEY = "key";
    private static final String PREF_PREFIX_ENDPOINT = "url";

    public PartnersLocalStore(Context context) {
        super(context);
    }

    public void updateSettings(List<PartnerItemResponse> partners) {
        SharedPreferences.Editor editor = prefs.edit();
        // The clear and the new puts belong to the same edit. Partners missing from the new list
        // therefore vanish, and a null or empty list leaves the store empty.
        editor.clear();

        if (partners != null && !partners.isEmpty()) {
            StringBuilder ids = new StringBuilder();
            for (PartnerItemResponse partner : partners) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(partner.getId());
                // For example, partner 7 gets the keys "key7" and "url7", and partners 7 and 12
                // give the id list "7,12".
                editor.putString(PREF_PREFIX_API_KEY + partner.getId(), partner.getDriverApiKey());
                editor.putString(PREF_PREFIX_ENDPOINT + partner.getId(), partner.getEndpoint());
            }
            editor.putString(PREF_IDS, ids.toString());
        }

        editor.apply();
    }

    public boolean hasPartner(long idPartner) {
        // True only when both keys for the id exist.
        return prefs.contains(PREF_PREFIX_ENDPOINT + idPartner) && prefs.contains(PREF_PREFIX_API_KEY + idPartner);
    }

    @NonNull
    public String getEndPoint(long idPartner) {
        String url = prefs.getString(PREF_PREFIX_ENDPOINT + idPartner, null);
        // A missing endpoint is handed to DataUtils.require with a message naming the partner id.
        return DataUtils.require(url, "Endpoint not found for partner: " + idPartner);
    }

    @NonNull
    public String getApiKey(long idPartner) {
        String apiKey = prefs.getString(PREF_PREFIX_API_KEY + idPartner, null);
        return DataUtils.require(apiKey, "Api-Key not found for partner: " + idPartner);
    }

    @Override
    @NonNull
    protected String getStoreName() {
        return STORE_NAME;
    }

}
