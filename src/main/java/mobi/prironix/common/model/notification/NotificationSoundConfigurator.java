/*
 * Supplies the set of configurable notification sounds and provides DefaultNotificationSound, a
 * value type that stores its settings in a NotificationLocalStore under a property name. A
 * subclass returns its sounds from getNotificationSounds, which NotificationSoundFactory reads
 * once when it is initialised. DefaultNotificationSound instances come only from the nested
 * Builder, because the constructor is private. Each getter and setter that takes a store forwards
 * to that store using propertyName as the key, so two sounds with the same propertyName share one
 * enabled flag and one custom file.
 */
package mobi.prironix.common.model.notification;

import android.support.annotation.NonNull;
import android.support.annotation.RawRes;
import android.support.annotation.StringRes;

import mobi.prironix.common.storage.NotificationLocalStore;

public abstract class NotificationSoundConfigurator {

    /**
     * Called by NotificationSoundFactory.initNotificationSoundFactory; the array order becomes the
     * order of the factory's map and of its groups.
     */
    protected abstract EditableNotificationSound[] getNotificationSounds();

    public static final class DefaultNotificationSound implements EditableNotificationSound {

        private final String action;
        private final int defaultRawMediaResource;
        /**
         * Key under which this sound's enabled flag and custom sound are kept in the
         * NotificationLocalStore; the same key is used for both reading and writing.
         */
        private final String propertyName;

        @StringRes
        private final int groupName;
        @StringRes
        private final int name;

        /**
         * Private, so build() in the nested Builder is the only way to create an instance.
         */
        private DefaultNotificationSound(@StringRes int groupName,
                                         @NonNull String action,
                                         @StringRes int name,
                                         @RawRes int defaultRawMediaResource,
                                         @NonNull String propertyName) {
            this.groupName = groupName;
            this.action = action;
            this.name = name;
            this.defaultRawMediaResource = defaultRawMediaResource;
            this.propertyName = propertyName;
        }

        @Override
        public String getAction() {
            return action;
        }

        @Override
        public boolean isSoundEnabled(NotificationLocalStore settings) {
            // Nothing is cached here; each call reads the current value from the given store.
            return settings.isSoundEnabled(propertyName);
        }

        @Override
        public String getCustomMediaFile(NotificationLocalStore settings) {
            return settings.getCustomSound(propertyName);
        }

        @Override
        public int getName() {
            return name;
        }

        @Override
        public int getGroupName() {
            return groupName;
        }

        @Override
        public void setSoundEnabled(NotificationLocalStore settings, boolean val) {
            settings.setSoundEnabled(propertyName, val);
        }

        @Override
        public void setCustomMediaFile(NotificationLocalStore settings, String custom) {
            settings.setCustomSound(propertyName, custom);
        }

        @Override
        public int getDefaultRawMediaResource() {
            return defaultRawMediaResource;
        }

        @Override
        public String toString() {
            return "DefaultNotificationSound{" +
                    "groupName=" + groupName +
                    ", action='" + action + '\'' +
                    ", name=" + name +
                    ", defaultRawMediaResource=" + defaultRawMediaResource +
                    ", propertyName='" + propertyName + '\'' +
                    '}';
        }

        /**
         * Collects the fields one at a time and can be reused: build() does not reset them, so a
         * second build() without changes yields an equal sound.
         */
        public static final class Builder {

            private int groupName;
            private String action;
            private int name;
            private int defaultRawMediaResource;
            private String propertyName;

            public Builder setGroupName(@StringRes int groupName) {
                this.groupName = groupName;
                return this;
            }

            public Builder setAction(String action) {
                this.action = action;
                return this;
            }

            public Builder setName(@StringRes int name) {
                this.name = name;
                return this;
            }

            public Builder setDefaultRawMediaResource(@RawRes int defaultRawMediaResource) {
                this.defaultRawMediaResource = defaultRawMediaResource;
                return this;
            }

            public Builder setPropertyName(String propertyName) {
                this.propertyName = propertyName;
                return this;
            }

            public DefaultNotificationSound build() {
                // Only groupName is checked. A value of 0 means it was never set, because an int
                // field starts at 0. The other fields are passed on as they stand, with 0 for
                // unset ints and null for unset strings.
                if (this.groupName == 0) {
                    throw new IllegalStateException("Missing groupName");
                }
                return new DefaultNotificationSound(this.groupName,
                        this.action,
                        this.name,
                        this.defaultRawMediaResource,
                        this.propertyName);
            }
        }
    }
}
