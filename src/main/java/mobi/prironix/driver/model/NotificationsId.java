/*
 * Holds notification ID constants for sound, work-started and demo-work notifications.
 */
package mobi.prironix.driver.model;

public interface NotificationsId {

    int PLAY_SOUND_NOTIFICATION_ID = 711;

    int WORK_STARTED_NOTIFICATION_ID = 712;

    int WORK_DEMO_NOTIFICATION_ID = 713;
}
