package mobi.prironix.common.plugin.impl.audio;

import mobi.prironix.common.plugin.FragmentPlugin;
import mobi.prironix.common.plugin.impl.PermissionListener;

/**
 * Select audio file from file manager.
 *
 */
public interface AudioFileSelector extends FragmentPlugin {

	/**
	 * Open <b>file manager</b> application and select audio file.
	 *
	 * @param action -- actions on different result events for {@link AudioFileSelectListener};
	 */
	void selectAudioFile(AudioFileSelectListener action);

	/**
	 * Only onAudioFileSelected must be implemented. The not-found and canceled callbacks default
	 * to doing nothing, so those outcomes are dropped unless the caller overrides them.
	 */
	interface AudioFileSelectListener extends PermissionListener {

		/**
		 * On audio file successfully selected.
		 *
		 * @param audioFilePath selected audio file URI;
		 */
		void onAudioFileSelected(String audioFilePath);

		/**
		 * Optional choice callback. Called in case when file manager application not found.
		 */
		default void onFileManagerFeatureNotFound() {
		}

		/**
		 * On audio file select action was canceled.
		 */
		default void onAudioFileSelectCanceled() {
		}

	}

}
