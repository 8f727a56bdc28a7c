/*
 * Stores the driver's additional phone contacts as one delimited string, plus a maximum contact
 * count. updateContacts serializes the list into "phone;viber" entries joined by '|', or removes
 * the key when the list is null or empty. getContacts splits that string back into PhoneItem
 * objects and returns an empty list when nothing is stored.
 */
package mobi.prironix.driver.storage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import mobi.prironix.common.storage.AbstractLocalStore;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.driver.model.rest.common.PhoneItem;

public class ContactsLocalStore extends AbstractLocalStore {

    private static final String STORE_NAME = "contacts_store";
    private static final String PREF_MAX_CONTACTS = "max";
    private static final String PREF_ADDITIONAL_CONTACTS = "contacts";

    public ContactsLocalStore(Context context) {
        super(context);
    }

    public void updateContacts(@Nullable List<PhoneItem> additionalContacts) {
        // A null result means there is nothing to keep, so the key is removed rather than stored
        // empty.
        String value = serializeContacts(additionalContacts);
        if (value != null) {
            prefs.edit().putString(PREF_ADDITIONAL_CONTACTS, value).apply();
        } else {
            prefs.edit().remove(PREF_ADDITIONAL_CONTACTS).apply();
        }
    }

    public void setMaxContacts(int maxAdditionalContacts) {
        // Zero is accepted; only negative counts throw.
        if (maxAdditionalContacts < 0) {
            throw new IllegalArgumentException("can't be < 0");
        }
        prefs.edit().putInt(PREF_MAX_CONTACTS, maxAdditionalContacts).apply();
    }

    public int getMaxAdditionalContacts() {
        // Three is used until setMaxContacts stores a value.
        return prefs.getInt(PREF_MAX_CONTACTS, 3);
    }

    @NonNull
    public List<PhoneItem> getContacts() {
        return deserializeContacts(prefs.getString(PREF_ADDITIONAL_CONTACTS, null));
    }

    private String serializeContacts(List<PhoneItem> items) {
        if (items == null || items.isEmpty()) {
            return null;
        }

        // LinkedHashSet drops items that are equal by PhoneItem's equals and hashCode, and keeps
        // first-seen order.
        items = new ArrayList<>(new LinkedHashSet<>(items));

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            PhoneItem item = items.get(i);
            // For example, phone 111 with viber and phone 222 without give "111;true|222;false",
            // with no separator after the last entry.
            builder.append(item.getPhone()).append(";").append(item.isViber());
            if (i != items.size() - 1) {
                builder.append('|');
            }
        }

        LogUtils.LOGD(TAG, "Serialized contacts: {%s}", builder);

        return builder.toString();
    }

    private List<PhoneItem> deserializeContacts(String value) {
        if (value == null || value.trim().isEmpty()) {
            return Collections.emptyList();
        }

        LogUtils.LOGD(TAG, "Deserialized contacts from {%s}", value);

        String[] contacts = value.split("\\|");
        List<PhoneItem> contactItems = new ArrayList<>(contacts.length);
        for (String item : contacts) {
            // Each entry must hold a phone and a viber flag. Boolean.parseBoolean yields false for
            // anything other than "true" in any letter case.
            String[] data = item.split(";");
            PhoneItem contact = new PhoneItem();
            contact.setPhone(data[0]);
            contact.setViber(Boolean.parseBoolean(data[1]));
            contactItems.add(contact);
        }

        return contactItems;
    }

    @Override
    @NonNull
    protected String getStoreName() {
        return STORE_NAME;
    }

}
