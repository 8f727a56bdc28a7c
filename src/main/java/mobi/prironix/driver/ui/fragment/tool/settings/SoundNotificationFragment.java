/*
 * Shows the grouped notification sounds in a list, where each sound can be played, switched off or
 * given a custom audio file. SoundNotificationListAdapter calls back into this fragment: play
 * requests go to a SoundNotificationPlayer, custom sound setup goes through an AudioFileSelector,
 * and the confirm dialog's answers enable or disable the sound at the index stored in the dialog
 * arguments. The player is created when the view is set up, stopped on pause and released when the
 * view is destroyed, and it reports disabled sounds and playback errors back here as snackbars. A
 * help action scrolls to the top and, after a short delay, points tap-target prompts at the
 * controls of one list row.
 */
package mobi.prironix.driver.ui.fragment.tool.settings;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import mobi.prironix.common.component.SoundNotificationPlayer;
import mobi.prironix.common.model.notification.EditableNotificationSound;
import mobi.prironix.common.model.notification.NotificationSound;
import mobi.prironix.common.model.notification.NotificationSoundFactory;
import mobi.prironix.common.plugin.FragmentPlugin;
import mobi.prironix.common.plugin.PluginFactory;
import mobi.prironix.common.plugin.impl.audio.AudioFileSelector;
import mobi.prironix.common.storage.NotificationLocalStore;
import mobi.prironix.common.ui.adapter.SoundNotificationListAdapter;
import mobi.prironix.common.ui.dialog.ConfirmDialog;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.common.ui.listener.HelpClickListener;
import mobi.prironix.common.ui.listener.OnPlaySoundNotificationListener;
import mobi.prironix.common.ui.listener.OnSetupCustomSoundNotificationListener;
import mobi.prironix.common.utils.CrashlyticsUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.ComponentFactory;
import mobi.prironix.driver.R;
import mobi.prironix.driver.utils.TapTargetPromptUtils;

public class SoundNotificationFragment extends BaseFragment
        implements OnPlaySoundNotificationListener, OnSetupCustomSoundNotificationListener,
                   ConfirmDialog.ConfirmDialogClickListener, SoundNotificationPlayer.OnSoundNotificationPlayerListener, HelpClickListener {

    /**
     * Created in customizeFragment and released in onDestroyView, so it is only usable while the
     * view exists.
     */
    private SoundNotificationPlayer soundNotificationPlayer;
    private RecyclerView recyclerView;

    private final NotificationLocalStore notificationLocalStore = getLocalStore(NotificationLocalStore.class);

    public static SoundNotificationFragment newInstance() {
        return new SoundNotificationFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tool_settings_sound_notifications;
    }

    @Override
    protected void findViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
    }

    @Override
    protected void customizeFragment(boolean restored, @NonNull Bundle savedInstanceState) {
        // This fragment is passed as the player's listener, so onPlaySoundDisabled and
        // onPlaySoundError below receive its results.
        soundNotificationPlayer = ComponentFactory.createSoundNotificationPlayer(getContext(), this);

        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(
                new DividerItemDecoration(recyclerView.getContext(), llm.getOrientation()));
        // The adapter gets this fragment for its constructor's first, third and fourth arguments,
        // matching the listener interfaces this class implements.
        recyclerView.setAdapter(
                new SoundNotificationListAdapter<>(
                        this, NotificationSoundFactory.getGroupedNotifications(), this, this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        soundNotificationPlayer.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping on pause keeps a sound from playing on after the screen is left.
        soundNotificationPlayer.stop();
    }

    @Override
    public void onPlay(NotificationSound notificationSound) {
        soundNotificationPlayer.play(notificationSound);
    }

    @Override
    public void onConfirmDialogOkButtonClicked(@NonNull String dialogId, @NonNull Bundle args) {
        if (SoundNotificationListAdapter.CONFIRM_DISABLE_SOUND_NOTIFICATION_ITEM_DIALOG_ID.equals(dialogId)) {
            // The index is read from the same args the dialog returns; -1 is the default when the
            // key is missing.
            int ind = args.getInt(SoundNotificationListAdapter.SOUND_NOTIFICATION_INDEX, -1);
            SoundNotificationListAdapter adapter = (SoundNotificationListAdapter) recyclerView.getAdapter();

            EditableNotificationSound soundNotification = adapter.getEditableNotificationSound(ind);
            // Confirming the dialog saves the sound as disabled, and notifyItemChanged redraws
            // only that row so its checkbox shows the new state.
            soundNotification.setSoundEnabled(notificationLocalStore, false);

            adapter.notifyItemChanged(ind);
        }
    }

    @Override
    public void onConfirmDialogCancelButtonClicked(@NonNull String dialogId, @NonNull Bundle args) {
        if (SoundNotificationListAdapter.CONFIRM_DISABLE_SOUND_NOTIFICATION_ITEM_DIALOG_ID.equals(dialogId)) {
            int ind = args.getInt(SoundNotificationListAdapter.SOUND_NOTIFICATION_INDEX, -1);
            SoundNotificationListAdapter adapter = (SoundNotificationListAdapter) recyclerView.getAdapter();

            EditableNotificationSound soundNotification = adapter.getEditableNotificationSound(ind);
            // Cancelling saves the sound as enabled again, so the row returns to its checked state
            // after redrawing.
            soundNotification.setSoundEnabled(notificationLocalStore, true);

            adapter.notifyItemChanged(ind);
        }
    }

    @Override
    public void onPlaySoundDisabled(@NonNull NotificationSound notificationSound, int pos) {
        SnackbarUtils.showMediumSnackbar(getContainer(), R.string.notification_sound_disabled);
    }

    @Override
    public void onPlaySoundError(@NonNull NotificationSound notificationSound, @NonNull SoundNotificationPlayer.PlaySoundErrorType playSoundErrorType, @NonNull Exception e) {
        CrashlyticsUtils.logNonFatalException(e);
        // The error is logged before any message is shown, and custom file failures get their own
        // message, separate from built-in sound failures.
        if (playSoundErrorType.isCustomSoundError()) {
            SnackbarUtils.showMediumSnackbar(getContainer(), R.string.notification_custom_sound_error_play);
        } else {
            SnackbarUtils.showMediumSnackbar(getContainer(), R.string.notification_sound_error_play);
        }
    }

    @Override
    public void onSetupSound(EditableNotificationSound editableNotificationSound) {
        // A new selector is created for each request, and the listener keeps the sound that was
        // being edited so the chosen file is applied to it.
        AudioFileSelector audioFileSelector = PluginFactory.createAudioFileSelector(this);
        audioFileSelector.selectAudioFile(new OnAudioFileSelectListener(editableNotificationSound));
    }

    @Override
    public void onHelpClicked() {
        final LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Scrolling to the top first makes the row used below one of the laid-out children when
        // the delayed code runs.
        llm.scrollToPositionWithOffset(0, 0);

        new Handler().postDelayed(() -> {
            // The runnable fires 200 ms later, when the fragment or its view may already be gone,
            // so it stops if the state is no longer valid.
            if (!isFragmentStateValid()) return;
            if (recyclerView == null) return;

            // Child index 1 is the second visible view; if fewer than two children exist, no
            // prompts are shown.
            View view = recyclerView.getChildAt(1);
            if (view == null) return;

            SoundNotificationListAdapter.ViewHolder viewHolder =
                    (SoundNotificationListAdapter.ViewHolder) recyclerView.getChildViewHolder(view);

            FragmentActivity activity = getActivity();
            // The three prompts highlight the row's enable checkbox, play icon and caption, shown
            // in that order as one sequence.
            createTapTargetSequence()
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, viewHolder.cbItemEnabled, R.string.help_sound_list_checkbox_title, R.string.help_sound_list_checkbox_description))
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, viewHolder.ivNotificationPlay, R.string.help_sound_list_play_title, R.string.help_sound_list_play_description))
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, viewHolder.tvCaption, R.string.help_sound_list_custom_title, R.string.help_sound_list_custom_description))
                    .show();
        }, 200);
    }

    /**
     * Passed to AudioFileSelector for one sound, and handles the three possible outcomes of
     * picking a file.
     */
    private final class OnAudioFileSelectListener implements AudioFileSelector.AudioFileSelectListener {

        private final EditableNotificationSound sound;

        private OnAudioFileSelectListener(EditableNotificationSound sound) {
            this.sound = sound;
        }

        @Override
        public void onPermissionsDenied(FragmentPlugin fragmentPlugin, String... permissions) {
            SnackbarUtils.showMediumSnackbar(getContainer(), R.string.permission_select_audio_file_failed);
        }

        @Override
        public void onAudioFileSelected(String filePath) {
            LogUtils.LOGI(TAG, "Setup custom file: %s for notification sound: %s", filePath, sound.getAction());
            // Saves the selected path as this sound's custom media file through a
            // NotificationLocalStore obtained at call time.
            sound.setCustomMediaFile(getLocalStore(NotificationLocalStore.class), filePath);
        }

        @Override
        public void onFileManagerFeatureNotFound() {
            SnackbarUtils.showShortSnackbar(getContainer(), R.string.notification_sound_error_pick);
        }
    }
}
