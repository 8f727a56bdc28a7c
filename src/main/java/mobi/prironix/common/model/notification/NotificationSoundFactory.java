/*
 * Keeps a process-wide, read-only index of notification sounds keyed by action, built once from a
 * NotificationSoundConfigurator. initNotificationSoundFactory must run before either lookup;
 * otherwise checkInit throws IllegalStateException. getNotificationSound resolves one action, and
 * getGroupedNotifications regroups the same sounds by their group-name resource for display.
 */
package mobi.prironix.common.model.notification;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NotificationSoundFactory {

    /**
     * Stays null until initNotificationSoundFactory runs; calling init again replaces the whole
     * map.
     */
    private static Map<String, EditableNotificationSound> NOTIFICATION_SOUND_MAP;

    private NotificationSoundFactory() {
    }

    public static void initNotificationSoundFactory(NotificationSoundConfigurator configurator) {
        Map<String, EditableNotificationSound> notificationSoundMap = new LinkedHashMap<>();
        for (EditableNotificationSound notificationSound : configurator.getNotificationSounds()) {
            // With duplicate actions, the later sound replaces the earlier one but keeps the
            // earlier one's position, as LinkedHashMap does on re-insertion.
            notificationSoundMap.put(notificationSound.getAction(), notificationSound);
        }
        NOTIFICATION_SOUND_MAP = Collections.unmodifiableMap(notificationSoundMap);
    }

    private static void checkInit() {
        if (NOTIFICATION_SOUND_MAP == null) {
            throw new IllegalStateException("Init required");
        }
    }

    @NonNull
    public static Map<Integer, List<EditableNotificationSound>> getGroupedNotifications() {
        checkInit();
        Map<Integer, List<EditableNotificationSound>> groupedNotifications = new LinkedHashMap<>();
        Collection<EditableNotificationSound> values = NOTIFICATION_SOUND_MAP.values();
        for (EditableNotificationSound notificationSound : values) {
            int groupName = notificationSound.getGroupName();
            List<EditableNotificationSound> current = groupedNotifications.get(groupName);
            if (current == null) {
                current = new ArrayList<>(5);
                groupedNotifications.put(groupName, current);
            }
            current.add(notificationSound);
        }
        return Collections.unmodifiableMap(groupedNotifications);
    }

    @Nullable
    public static NotificationSound getNotificationSound(String action) {
        checkInit();
        return NOTIFICATION_SOUND_MAP.get(action);
    }
}
