package mobi.prironix.common.ui.listener;

import mobi.prironix.common.model.notification.EditableNotificationSound;

/**
 * Callback that receives an editable notification sound to set up.
 */
public interface OnSetupCustomSoundNotificationListener {
    void onSetupSound(final EditableNotificationSound sound);
}
