/*
 * Checks the notification-sound settings list on its second row, the first sound. The play button
 * must start a media player on that sound's default raw resource. The enable checkbox changes only
 * after a confirmation dialog is answered. A disabled sound's action then starts no sound service.
 * The shared helpers lay out the list so the row's view holder exists.
 */
package mobi.prironix.driver.ui.fragment.tool.settings;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.model.notification.EditableNotificationSound;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.NotificationLocalStore;
import mobi.prironix.common.ui.adapter.SoundNotificationListAdapter;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.RegisteredDriver;
import mobi.prironix.driver.service.NotificationSoundService;
import mobi.prironix.driver.ui.activity.SettingsChangeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notification sounds: each sound of the list can be played from its row, and switched off
 * (after a confirmation), after which the app no longer plays it.
 */
public class SoundNotificationFragmentTest extends AppTest {

    @Test
    public void playButtonPlaysTheSoundOfItsRow() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of each MediaPlayer the app creates, so the test can count them and
        // read their state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Every data source reports a 1000 ms duration and zero preparation delay, so the player
        // can start without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        RecyclerView sounds = openSoundSettings();

        holder(sounds).ivNotificationPlay.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Builds the android.resource URI from the resource entry name; the player must have been
        // given exactly that source.
        Uri raw = Uri.parse("android.resource://mobi.prironix.driver/raw/" + RuntimeEnvironment.getApplication()
                .getResources().getResourceEntryName(sound(sounds).getDefaultRawMediaResource()));
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), raw), players.get(0).getDataSource());
    }

    @Test
    public void soundSwitchedOffAfterConfirmationIsNoLongerPlayed() {
        RecyclerView sounds = openSoundSettings();
        NotificationLocalStore store = LocalStoreFactory.getLocalStore(NotificationLocalStore.class);
        EditableNotificationSound sound = sound(sounds);
        assertTrue(holder(sounds).cbItemEnabled.isChecked());

        holder(sounds).cbItemEnabled.performClick();
        // Cancelling must leave the sound enabled both in the store and on the checkbox.
        answerConfirmation(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(sound.isSoundEnabled(store));
        assertTrue(holder(sounds).cbItemEnabled.isChecked());

        holder(sounds).cbItemEnabled.performClick();
        answerConfirmation(DialogInterface.BUTTON_POSITIVE);
        assertFalse(sound.isSoundEnabled(store));
        assertFalse(holder(sounds).cbItemEnabled.isChecked());
        // Asks to play the sound that was just switched off. No started service may be recorded.
        NotificationSoundService.startService(RuntimeEnvironment.getApplication(), sound.getAction());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** Drawer → My settings → Notification sounds; the list as laid out on screen. */
    private static RecyclerView openSoundSettings() {
        SettingsChangeActivity settings = RegisteredDriver.openSettings(R.id.btn_notifications);
        assertTrue(settings.getCurrentFragment() instanceof SoundNotificationFragment);
        RecyclerView sounds = settings.findViewById(R.id.recycler_view);
        // Without a measure and layout, the RecyclerView binds no rows and the holder lookup
        // returns null; 480 by 2000 leaves room for the first rows.
        sounds.measure(0, 0);
        sounds.layout(0, 0, 480, 2000);
        return sounds;
    }

    /** Row 0 is a group header; row 1 is the first sound. */
    private static SoundNotificationListAdapter.ViewHolder holder(RecyclerView sounds) {
        return (SoundNotificationListAdapter.ViewHolder) sounds.findViewHolderForAdapterPosition(1);
    }

    private static EditableNotificationSound sound(RecyclerView sounds) {
        // Uses the same position as the holder, so the sound read here matches the row that is
        // clicked.
        return ((SoundNotificationListAdapter<?>) sounds.getAdapter()).getEditableNotificationSound(1);
    }

    private static void answerConfirmation(int button) {
        // Idling first lets the dialog show; idling after the click lets its result reach the
        // store and the row.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
