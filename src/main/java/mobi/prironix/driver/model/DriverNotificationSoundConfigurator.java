/*
 * Supplies the base NotificationSoundConfigurator with the driver app's table of editable
 * notification sounds by overriding its protected getNotificationSounds hook. Each entry is built
 * through DefaultNotificationSound.Builder, which ties together a group title string, an
 * IntentActions action, a display name string, a default raw audio resource and a
 * SoundNotificationType property name. The subclass holds no state, so the only thing it
 * contributes is the array that the hook returns.
 */
package mobi.prironix.driver.model;

import mobi.prironix.common.model.notification.EditableNotificationSound;
import mobi.prironix.common.model.notification.NotificationSoundConfigurator;
import mobi.prironix.driver.R;
import mobi.prironix.driver.storage.SoundNotificationType;

/**
 * Final subclass with no fields, so adding, removing or changing a sound means editing only the
 * array built below. Every R string and raw resource, IntentActions constant and
 * SoundNotificationType member that an entry refers to must exist, or the class will not compile.
 * Each of the other three (the action, the display name and the property name) needs its own
 * constant or resource for a new entry. A default sound may reuse an existing raw file, as two
 * pairs of entries already do.
 */
public final class DriverNotificationSoundConfigurator extends NotificationSoundConfigurator {

    /**
     * Builds the array from scratch on every call and caches nothing, so two calls return distinct
     * arrays holding distinct sound objects. Every builder chain sets the same five properties in
     * the same order (group name, action, display name, default raw resource, property name) and
     * then calls build(). New entries should set all five in the same way, so that every sound in
     * the table is described consistently.
     */
    @Override
    protected EditableNotificationSound[] getNotificationSounds() {
        // The array holds twenty-six entries grouped by their group title: fourteen order sounds,
        // four work sounds, two security sounds and six system sounds, in that sequence. Every
        // action constant and every SoundNotificationType value appears exactly once. Two default
        // raw files are shared. ORDER_REJECTED and ORDER_NOT_ACTUAL both use
        // notification_sound_order_rejected, and TOP_UP_BALANCE_CONFIRMED and INVITE_BONUS both
        // use notification_sound_system_top_up_balance. Replacing either of those files therefore
        // changes the default sound of both events in its pair.
        return new EditableNotificationSound[]{
                new DefaultNotificationSound.Builder()
                        .setGroupName(R.string.notification_sound_group_order)
                        .setAction(IntentActions.NOTIFICATION_SOUND_ACTION_ORDER_CLIENT_RECEIVED)
                        .setName(R.string.notification_sound_name_unpaid_order_received)
                        .setDefaultRawMediaResource(R.raw.notification_sound_order_client_received)
                        .setPropertyName(SoundNotificationType.BROADCAST_ORDER_RECEIVED)
                        .build(),
                new DefaultNotificationSound.Builder()
                        .setGroupName(R.string.notification_sound_group_order)
                        .setAction(IntentActions.NOTIFICATION_SOUND_ACTION_ORDER_PAYMENT_RECEIVED)
                        .setName(R.string.notification_sound_name_payment_order_received)
                        .setDefaultRawMediaResource(R.raw.notification_sound_order_payment_received)
                        .setPropertyName(SoundNotificationType.PAYMENT_ORDER_RECEIVED)
                        .build(),
                new DefaultNotificationSound.Builder()
                        .setGroupName(R.string.notification_sound_group_order)
                        .setAction(IntentActions.NOTIFICATION_SOUND_ACTION_ORDER_ACCEPTED)
                        .setName(R.string.notification_sound_name_order_accepted)
                        .setDefaultRawMediaResource(R.raw.notification_sound_order_accepted)
                        .setPropertyName(SoundNotificationType.ORDER_ACCEPTED)
                        .build(),
                new DefaultNotificationSound.Builder()
                        .setGroupName(R.string.notification_sound_group_order)
                        .setAction(IntentActions.NOTIFICATION_SOUND_ACTION_ORDER_REJECTED)
                        .setName(R.string.notification_sound_name_order_rejected)
                        .setDefaultRawMediaResource(R.raw.notification_sound_order_rejected)
                        .setPropertyName(SoundNotificationType.ORDER_REJECTED)
                        .build(),
                new DefaultNotificationSound.Builder()
                        .setGroupName(R.string.notification_sound_group_order)
                        .setAction(IntentActions.NOTIFICATION_SOUND_ACTION_ORDER_NOT_ACTUAL)
                        .setName(R.string.notification_sound_name_order_not_actual)
                        .setDefaultRawMediaResource(R.raw.notification_sound_order_rejected)
                        .setPropertyName(SoundNotificationType.ORDER_NOT_ACTUAL)
                        .build(),
                new DefaultNotificationSound.Builder()
                        .setGroupName(R.string.notification_sound_group_order)
                        .setAction(IntentActions.NOTIFICATION_SOUND_ACTION_ORDER_MISSING)
                        .setName(R.string.notification_sound_name_order_missing)
                        .setDefaultRawMediaResource(R.raw.notification_sound_order_missing)
                        .setPropertyName(SoundNotificationType.ORDER_MISSING)
                        .build(),
                new DefaultNotificationSound.Builder()
                        .setGroupName(R.string.notification_sound_group_order)
                        .setAction(IntentActions.NOTIFICATION_SOUND_ACTION_ONE_MINUTE_TO_CLIENT)
                        .setName(R.string.notification_sound_name_one_minute_to_client)
                        .setDefaultRawMediaResource(R.raw.notification_sound_order_one_minute_to_client)
                        .setPropertyName(SoundNotificationType.ONE_MINUTE_TO_CLIENT)
                        .build(),
                new DefaultNotificationSound.Builder()
                        .setGroupName(R.string.notification_sound_group_order)
                        .setAction(IntentActions.NOTIFICATION_SOUND_ACTION_ORDER_WAITING_FOR_CLIENT)
                        .setName(R.string.notification_sound_name_order_waiting_for_client)
                        .setDefaultRawMediaResource(R.raw.notification_sound_order_waiting_for_client)
                        .setPropertyName(SoundNotificationType.ORDER_WAITING_FOR_CLIENT)
                        .build(),
                new DefaultNotificationSound.Builder()
                        .setGroupName(R.string.notification_sound_group_order)
                        .setAction(IntentActions.NOTIFICATION_SOUND_ACTION_ORDER_CLIENT_QUIT_NOW_ACTION)
                        .setName(R.string.notification_sound_name_order_client_quit_now)
                        .setDefaultRawMediaResource(R.raw.notification_sound_order_client_quit_now)
                        .setPropertyName(SoundNotificationType.ORDER_CLIENT_QUIT_NOW)
                        .build(),
                new DefaultNotificationSound.Builder()
                        .setGroupName(R.string.notification_sound_group_order)
                        .setAction(IntentActions.NOTIFICATION_SOUND_ACTION_ORDER_CLIENT_QUIT_DELAY_ACTION)
                        .setName(R.string.notification_sound_name_order_client_quit_delay)
                        .setDefaultRawMediaResource(R.raw.notification_sound_order_client_quit_delay)
                        .setPropertyName(SoundNotificationType.ORDER_CLIENT_QUIT_DELAY)
                        .build(),
                new DefaultNotificationSound.Builder()
                        .setGroupName(R.string.notification_sound_group_order)
                        .setAction(IntentActions.NOTIFICATION_SOUND_ACTION_ORDER_TRIP_TO_DESTINATION)
                        .setName(R.string.notification_sound_name_order_trip_to_destination)
                        .setDefaultRawMediaResource(R.raw.notification_sound_order_trip_to_destination)
                        .setPropertyName(SoundNotificationType.ORDER_TRIP_TO_DESTINATION)
                        .build(),
                new DefaultNotificationSound.Builder()
                        .setGroupName(R.string.notification_sound_group_order)
                        .setAction(IntentActions.NOTIFICATION_SOUND_ACTION_ORDER_CLIENT_CANCELED)
                        .setName(R.string.notification_sound_name_order_client_canceled)
                        .setDefaultRawMediaResource(R.raw.notification_sound_order_client_canceled)
                        .setPropertyName(SoundNotificationType.ORDER_CLIENT_CANCELED)
                        .build(),
                new DefaultNotificationSound.Builder()
                        .setGroupName(R.string.notification_sound_group_order)
                        .setAction(IntentActions.NOTIFICATION_SOUND_ACTION_ORDER_PAYMENT_CANCELED)
                        .setName(R.string.notification_sound_name_order_payment_canceled)
                        .setDefaultRawMediaResource(R.raw.notification_sound_order_payment_canceled)
                        .setPropertyName(SoundNotificationType.ORDER_PAYMENT_CANCELED)
                        .build(),
                new DefaultNotificationSound.Builder()
                        .setGroupName(R.string.notification_sound_group_order)
                        .setAction(IntentActions.NOTIFICATION_SOUND_ACTION_REFUSE_ORDER_CONFIRMED)
                        .setName(R.string.notification_sound_name_refuse_order_confirmed)
                        .setDefaultRawMediaResource(R.raw.notification_sound_order_refuse_confirmed)
                        .setPropertyName(SoundNotificationType.REFUSE_ORDER_CONFIRMED)
                        .build(),
                new DefaultNotificationSound.Builder()
                        .setGroupName(R.string.notification_sound_group_work)
                        .setAction(IntentActions.NOTIFICATION_SOUND_ACTION_WORK_START)
                        .setName(R.string.notification_sound_name_work_start)
                        .setDefaultRawMediaResource(R.raw.notification_sound_work_start)
                        .setPropertyName(SoundNotificationType.WORK_START)
                        .build(),
                new DefaultNotificationSound.Builder()
                        .setGroupName(R.string.notification_sound_group_work)
                        .setAction(IntentActions.NOTIFICATION_SOUND_ACTION_WORK_CONTINUE)
                        .setName(R.string.notification_sound_name_work_continue)
                        .setDefaultRawMediaResource(R.raw.notification_sound_work_continue)
                        .setPropertyName(SoundNotificationType.WORK_CONTINUE)
                        .build(),
                new DefaultNotificationSound.Builder()
                        .setGroupName(R.string.notification_sound_group_work)
                        .setAction(IntentActions.NOTIFICATION_SOUND_ACTION_WORK_STOP)
                        .setName(R.string.notification_sound_name_work_stop)
                        .setDefaultRawMediaResource(R.raw.notification_sound_work_stop)
                        .setPropertyName(SoundNotificationType.WORK_STOP)
                        .build(),
                new DefaultNotificationSound.Builder()
                        .setGroupName(R.string.notification_sound_group_work)
                        .setAction(IntentActions.NOTIFICATION_SOUND_ACTION_WORK_END_REMINDER)
                        .setName(R.string.notification_sound_name_work_end_reminder)
                        .setDefaultRawMediaResource(R.raw.notification_sound_work_end_reminder)
                        .setPropertyName(SoundNotificationType.WORK_END_REMINDER)
                        .build(),
                new DefaultNotificationSound.Builder()
                        .setGroupName(R.string.notification_sound_group_security)
                        .setAction(IntentActions.NOTIFICATION_SOUND_ACTION_SOS_100)
                        .setName(R.string.notification_sound_name_sos_100)
                        .setDefaultRawMediaResource(R.raw.notification_sound_security_sos_100)
                        .setPropertyName(SoundNotificationType.SOS_100)
                        .build(),
                new DefaultNotificationSound.Builder()
                        .setGroupName(R.string.notification_sound_group_security)
                        .setAction(IntentActions.NOTIFICATION_SOUND_ACTION_SOS_300)
                        .setName(R.string.notification_sound_name_sos_300)
                        .setDefaultRawMediaResource(R.raw.notification_sound_security_sos_300)
                        .setPropertyName(SoundNotificationType.SOS_300)
                        .build(),
                new DefaultNotificationSound.Builder()
                        .setGroupName(R.string.notification_sound_group_system)
                        .setAction(IntentActions.NOTIFICATION_SOUND_ACTION_NETWORK_CONNECTION_LOST)
                        .setName(R.string.notification_sound_name_network_connection_lost)
                        .setDefaultRawMediaResource(R.raw.notification_sound_system_network_connection_lost)
                        .setPropertyName(SoundNotificationType.NETWORK_CONNECTION_LOST)
                        .build(),
                new DefaultNotificationSound.Builder()
                        .setGroupName(R.string.notification_sound_group_system)
                        .setAction(IntentActions.NOTIFICATION_SOUND_ACTION_GPS_SIGNAL_LOST)
                        .setName(R.string.notification_sound_name_gps_signal_lost)
                        .setDefaultRawMediaResource(R.raw.notification_sound_system_gps_signal_lost)
                        .setPropertyName(SoundNotificationType.GPS_SIGNAL_LOST)
                        .build(),
                new DefaultNotificationSound.Builder()
                        .setGroupName(R.string.notification_sound_group_system)
                        .setAction(IntentActions.NOTIFICATION_SOUND_ACTION_LOW_BALANCE)
                        .setName(R.string.notification_sound_name_low_balance)
                        .setDefaultRawMediaResource(R.raw.notification_sound_system_low_balance)
                        .setPropertyName(SoundNotificationType.LOW_BALANCE)
                        .build(),
                new DefaultNotificationSound.Builder()
                        .setGroupName(R.string.notification_sound_group_system)
                        .setAction(IntentActions.NOTIFICATION_SOUND_ACTION_TOP_UP_BALANCE)
                        .setName(R.string.notification_sound_name_top_up_balance)
                        .setDefaultRawMediaResource(R.raw.notification_sound_system_top_up_balance)
                        .setPropertyName(SoundNotificationType.TOP_UP_BALANCE_CONFIRMED)
                        .build(),
                new DefaultNotificationSound.Builder()
                        .setGroupName(R.string.notification_sound_group_system)
                        .setAction(IntentActions.NOTIFICATION_SOUND_ACTION_INVITE_BONUS)
                        .setName(R.string.notification_sound_name_invite_bonus)
                        .setDefaultRawMediaResource(R.raw.notification_sound_system_top_up_balance)
                        .setPropertyName(SoundNotificationType.INVITE_BONUS)
                        .build(),
                new DefaultNotificationSound.Builder()
                        .setGroupName(R.string.notification_sound_group_system)
                        .setAction(IntentActions.NOTIFICATION_SOUND_ACTION_CLIENT_LIKED)
                        .setName(R.string.notification_sound_name_client_liked)
                        .setDefaultRawMediaResource(R.raw.notification_sound_system_client_liked)
                        .setPropertyName(SoundNotificationType.CLIENT_LIKED)
                        .build()
        };
    }
}
