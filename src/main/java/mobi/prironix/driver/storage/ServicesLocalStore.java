package mobi.prironix.driver.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.prironix.common.model.logic.PriceChangeType;
import mobi.prironix.common.model.logic.TravelService;
import mobi.prironix.common.model.logic.VectorChangeType;
import mobi.prironix.common.model.order.PriceChange;
import mobi.prironix.common.model.order.ServiceItem;
import mobi.prironix.common.storage.AbstractLocalStore;
import mobi.prironix.common.utils.DataUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.driver.model.rest.request.SignUpRequest;
import mobi.prironix.driver.model.rest.response.LoginResponse;

/**
 * Keeps all services as one '|'-separated string, plus flags for wifi, card and insured and the
 * comma-joined document links.
 */
public class ServicesLocalStore extends AbstractLocalStore {

    private static final String STORE_NAME = "serv_store";

    private static final String PREF_LIST = "serv";
    private static final String PREF_WIFI = "w";
    private static final String PREF_CARD = "c";
    private static final String PREF_INSURED = "i";
    private static final String PREF_DOCUMENT_LINKS = "dl";

    private static final ResultConverter<List<ServiceItem>> LIST_RESULT_CONVERTER = new ResultConverter<List<ServiceItem>>() {

        @Override
        public List<ServiceItem> newInstance(int capacity) {
            return new ArrayList<>(capacity);
        }

        @Override
        public void add(List<ServiceItem> result, ServiceItem item) {
            result.add(item);
        }

        @Override
        public List<ServiceItem> emptyResult() {
            // Returned when nothing is stored. Unlike newInstance, this list cannot be modified.
            return Collections.emptyList();
        }
    };

    private static final ResultConverter<Map<TravelService, ServiceItem>> MAP_RESULT_CONVERTER = new ResultConverter<Map<TravelService, ServiceItem>>() {

        @Override
        public Map<TravelService, ServiceItem> newInstance(int capacity) {
            // Sized above the 0.75 load factor so all entries fit without a resize. For example, 4
            // services request 6, and HashMap rounds that up to 8 buckets with a threshold of 6.
            return new HashMap<>(capacity * 3 / 2);
        }

        @Override
        public void add(Map<TravelService, ServiceItem> result, ServiceItem item) {
            // A code that appears twice keeps only its last item in the map, while the list keeps
            // both.
            result.put(item.getCode(), item);
        }

        @Override
        public Map<TravelService, ServiceItem> emptyResult() {
            // Returned when nothing is stored. This map cannot be modified.
            return Collections.emptyMap();
        }
    };

    public ServicesLocalStore(Context context) {
        super(context);
    }

    /**
     * Method returns whether WiFi service is available to the driver.
     *
     * @return <tt>true</tt> if driver has WiFi service, <tt>false</tt> in opposite case.
     */
    public boolean isWifiServiceAvailable() {
        return prefs.getBoolean(PREF_WIFI, false);
    }

    /**
     * Method returns whether Card service is available to the driver.
     *
     * @return <tt>true</tt> if driver has Card service, <tt>false</tt> in opposite case.
     */
    public boolean isCardServiceAvailable() {
        return prefs.getBoolean(PREF_CARD, false);
    }

    /**
     * Method returns whether Insured service is available to the driver.
     *
     * @return <tt>true</tt> if driver has Insured service, <tt>false</tt> in opposite case.
     */
    public boolean isInsuredServiceAvailable() {
        return prefs.getBoolean(PREF_INSURED, false);
    }

    /**
     * Method updates list of links to the documents.
     *
     * @param documentLinks list of links to the documents.
     */
    public void updateDocumentLinks(@Nullable List<String> documentLinks) {
        // A null or empty list removes the key, so getDocumentLinks returns an empty list.
        if (documentLinks != null && !documentLinks.isEmpty()) {
            prefs.edit()
                    .putString(PREF_DOCUMENT_LINKS, DataUtils.join(documentLinks, ","))
                    .apply();
        } else {
            prefs.edit()
                    .remove(PREF_DOCUMENT_LINKS)
                    .apply();
        }
    }

    /**
     * Method retrieves documents links from the local storage.
     *
     * @return {@link List} of document links which contains {@link String} elements. If there are
     * no stored document links then returns {@link Collections#emptyList()}.
     * @see List
     * @see Collections#emptyList()
     */
    @NonNull
    public List<String> getDocumentLinks() {
        String linksAsString = prefs.getString(PREF_DOCUMENT_LINKS, null);
        if (linksAsString != null && !linksAsString.trim().isEmpty()) {
            // Links are joined with ','. A link containing a comma comes back as several entries.
            // The returned list has a fixed size.
            return Arrays.asList(linksAsString.split(","));
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Method updates services in the local storage.
     *
     * @param services is {@link List} instance which contains {@link ServiceItem} instances.
     */
    public void updateServices(@Nullable List<ServiceItem> services) {
        SerializedServices serializedServices = serializeServices(services);
        if (serializedServices != null) {
            SharedPreferences.Editor editor = prefs.edit();
            saveServices(editor, serializedServices);
            editor.apply();
        } else {
            // A null or empty list has no serialized form, so clearAll runs instead of a write.
            clearAll();
        }
    }

    /**
     * Method updates services in the local storage.
     *
     * @param request {@link SignUpRequest} instance.
     */
    public void updateServices(@NonNull SignUpRequest request) {
        if (request.hasServices()) {
            SerializedServices serializedServices = serializeServices(request.getServices().getServices());
            if (serializedServices != null) {
                SharedPreferences.Editor editor = prefs.edit();
                saveServices(editor, serializedServices);
                editor.apply();
                return;
            }
        }
        clearAll();
    }

    /**
     * Method retrieves services from the local storage.
     *
     * @return {@link List} of services which contains {@link ServiceItem} elements. If the driver
     * doesn't have any services then returns {@link Collections#emptyList()}.
     * @see List
     * @see Collections#emptyList()
     */
    @NonNull
    public List<ServiceItem> getServices() {
        return deserializeServices(prefs.getString(PREF_LIST, null), false, LIST_RESULT_CONVERTER);
    }

    /**
     * Method retrieves payment services from the local storage.
     *
     * @return {@link List} of payment services which contains {@link ServiceItem} elements.
     * If the driver doesn't have any payment services then returns {@link Collections#emptyList()}.
     * @see List
     * @see Collections#emptyList()
     */
    @NonNull
    public List<ServiceItem> getPaymentServices() {
        return deserializeServices(prefs.getString(PREF_LIST, null), true, LIST_RESULT_CONVERTER);
    }

    /**
     * Method retrieves payment services from the local storage.
     *
     * @return {@link Map} of payment services which contains {@link ServiceItem} elements.
     * If the driver doesn't have any payment services then returns {@link Collections#emptyMap()}.
     * @see Map
     * @see Collections#emptyMap()
     */
    @NonNull
    public Map<TravelService, ServiceItem> getPaymentServicesMap() {
        return deserializeServices(prefs.getString(PREF_LIST, null), true, MAP_RESULT_CONVERTER);
    }

    /**
     * Method returns whether the driver has any payment services.
     *
     * @return <tt>true</tt> if the driver has at least one payment service.
     */
    public boolean hasPaymentServices() {
        return checkPaymentServices(prefs.getString(PREF_LIST, null));
    }

    /**
     * Method returns whether the driver has any services.
     *
     * @return <tt>true</tt> if the driver has at least one service.
     */
    public boolean hasServices() {
        String list = prefs.getString(PREF_LIST, null);
        // Only checks for a non-blank stored string and does not parse it.
        return list != null && !list.trim().isEmpty();
    }

    /**
     * Method updates services in the local storage.
     *
     * @param response {@link LoginResponse} instance.
     */
    public void updateServices(@NonNull LoginResponse response) {
        // clearAll runs before any write, so the services and document links written below are
        // kept.
        clearAll();
        if (response.hasServices()) {
            SerializedServices services = serializeServices(response.getServices().getServices());
            if (services != null) {
                SharedPreferences.Editor editor = prefs.edit();
                saveServices(editor, services);
                editor.apply();
            }
        }
        // The login response is the whole truth: without links in it, none stay stored.
        if (response.isDocumentLinksPresent()) {
            updateDocumentLinks(response.getDocumentLinks());
        }
    }

    private void saveServices(SharedPreferences.Editor editor, SerializedServices services) {
        editor.putString(PREF_LIST, services.services);
        // Flags are removed rather than stored as false. The getters default to false, so both
        // read the same.
        if (services.wifi) {
            editor.putBoolean(PREF_WIFI, true);
        } else {
            editor.remove(PREF_WIFI);
        }
        if (services.card) {
            editor.putBoolean(PREF_CARD, true);
        } else {
            editor.remove(PREF_CARD);
        }
        if (services.insured) {
            editor.putBoolean(PREF_INSURED, true);
        } else {
            editor.remove(PREF_INSURED);
        }
    }

    private SerializedServices serializeServices(List<ServiceItem> services) {
        if (services == null || services.isEmpty()) {
            return null;
        }

        boolean wifi = false;
        boolean card = false;
        boolean insured = false;

        StringBuilder serialized = new StringBuilder();

        for (int i = 0; i < services.size(); i++) {
            ServiceItem item = services.get(i);

            // Each item sets at most one flag. Items with other codes set none.
            if (item.getCode() == TravelService.wifi) {
                wifi = true;
            } else if (item.getCode() == TravelService.card) {
                card = true;
            } else if (item.getCode() == TravelService.insured) {
                insured = true;
            }

            // Each row is the code alone, or "code;vector;value;type" when the item has a price
            // change.
            serialized.append(item.getCode().name());

            if (item.isPriceChangePresent()) {
                PriceChange change = item.getPriceChange();
                serialized.append(';').append(change.getVector());
                serialized.append(';').append(change.getValue());
                serialized.append(';').append(change.getType());
            }

            // The separator goes only between items, so splitting on '|' gives one row per item.
            // For example, three items give two separators and three rows.
            if (i != services.size() - 1) {
                serialized.append('|');
            }
        }

        LogUtils.LOGD(TAG, "Serialized services: {%s}", serialized);

        return new SerializedServices(wifi, card, insured, serialized.toString());
    }

    private <T> T deserializeServices(
            String serializedAsString,
            boolean fetchPaymentServicesOnly, ResultConverter<T> converter) {
        String[] serializedServices = getRows(serializedAsString);
        if (serializedServices != null) {
            T result = converter.newInstance(serializedServices.length);
            for (String serializedService : serializedServices) {
                String[] serialized = serializedService.split(";");
                ServiceItem item = getServiceItem(serialized);
                // Payment-only mode skips rows without a price change.
                if (fetchPaymentServicesOnly) {
                    if (item.isPriceChangePresent()) {
                        converter.add(result, item);
                    }
                } else {
                    converter.add(result, item);
                }
            }
            return result;
        } else {
            return converter.emptyResult();
        }
    }

    @NonNull
    private ServiceItem getServiceItem(String[] serialized) {
        ServiceItem item = new ServiceItem();
        item.setCode(TravelService.valueOf(serialized[0]));
        // Four fields mark a row that carries a price change. Any other count is read as a plain
        // service.
        if (serialized.length == 4) {
            PriceChange change = new PriceChange();
            change.setVector(VectorChangeType.valueOf(serialized[1]));
            change.setValue(new BigDecimal(serialized[2]));
            change.setType(PriceChangeType.valueOf(serialized[3]));
            item.setPriceChange(change);
        }
        return item;
    }

    private boolean checkPaymentServices(String serializedAsString) {
        if (serializedAsString == null || serializedAsString.trim().isEmpty()) {
            return false;
        }
        // The '|' is escaped because split takes a regular expression.
        String[] rows = serializedAsString.split("\\|");
        for (String row : rows) {
            String[] serialized = row.split(";");
            // A payment service is a row with a price change, the same four-field rule used by
            // getServiceItem.
            if (serialized.length == 4) {
                return true;
            }
        }
        return false;
    }

    private String[] getRows(String serializedAsString) {
        if (serializedAsString != null && !serializedAsString.trim().isEmpty()) {
            LogUtils.LOGD(TAG, "Deserialized services from {%s}", serializedAsString);
            return serializedAsString.split("\\|");
        }
        return null;
    }

    @NonNull
    @Override
    public String getStoreName() {
        return STORE_NAME;
    }

    /**
     * Lets one parser fill either a list or a map keyed by service code.
     */
    private interface ResultConverter<T> {

        T newInstance(int capacity);

        void add(T result, ServiceItem item);

        T emptyResult();

    }

    /**
     * Holds the joined rows with the three flags, so saveServices writes them in one edit.
     */
    private static final class SerializedServices {

        private final boolean wifi;
        private final boolean card;
        private final boolean insured;

        private final String services;

        private SerializedServices(boolean wifi, boolean card, boolean insured, String services) {
            this.wifi = wifi;
            this.card = card;
            this.insured = insured;
            this.services = services;
        }

    }

}
