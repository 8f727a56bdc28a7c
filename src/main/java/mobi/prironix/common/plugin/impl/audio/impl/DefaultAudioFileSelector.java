/*
 * Lets a fragment pick one audio file through the system picker once READ_EXTERNAL_STORAGE is
 * granted. selectAudioFile stores the listener that every later callback uses. It launches the
 * picker at once only when the permission check passes, and executeProtectAction launches the same
 * picker. The result returns through onActivityResult, which handles only its own request code and
 * reports either the chosen URI string or a cancel. onDestroy drops the listener.
 */
package mobi.prironix.common.plugin.impl.audio.impl;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import mobi.prironix.common.plugin.PluginPermissionCodes;
import mobi.prironix.common.plugin.impl.AbstractPermissionPlugin;
import mobi.prironix.common.plugin.impl.PermissionListener;
import mobi.prironix.common.plugin.impl.audio.AudioFileSelector;
import mobi.prironix.common.utils.AndroidUtils;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

/**
 * Default {@link AudioFileSelector} implementation based on {@link Intent}.
 *
 */
public class DefaultAudioFileSelector extends AbstractPermissionPlugin implements AudioFileSelector {

	private static final int SELECT_AUDIO_FILE_REQUEST_CODE = 306;

	/**
	 * Set by each selectAudioFile call and shared by the picker, result and permission callbacks;
	 * null after onDestroy.
	 */
	private AudioFileSelectListener listener;

	public DefaultAudioFileSelector(Fragment fragment) {
		super(fragment);
	}

	@Override
	public void selectAudioFile(AudioFileSelectListener listener) {
		this.listener = listener;
		// When this check fails nothing is launched here; the picker starts only through
		// executeProtectAction.
		if (isPermissionsGranted(READ_EXTERNAL_STORAGE)) {
			selectAudioFile();
		}
	}

	@Override
	protected int getPermissionRequestCode() {
		return PluginPermissionCodes.AUDIO_FILE_SELECTOR_PERMISSION_REQUEST_CODE;
	}


	private void selectAudioFile() {
		Intent selectFileIntent = new Intent();
		selectFileIntent.setType("audio/*");
		// From Android 4.4 the document picker is used, and CATEGORY_OPENABLE limits it to files
		// that can be opened as streams. Older versions fall back to ACTION_GET_CONTENT.
		if (AndroidUtils.isAndroid_4_4_OrHigher()) {
			selectFileIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			selectFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
		} else {
			selectFileIntent.setAction(Intent.ACTION_GET_CONTENT);
		}
		// resolveActivity gives null when no app handles the intent, so the listener is told
		// instead of the launch throwing ActivityNotFoundException.
		if (selectFileIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			fragment.startActivityForResult(selectFileIntent, SELECT_AUDIO_FILE_REQUEST_CODE);
		} else {
			listener.onFileManagerFeatureNotFound();
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECT_AUDIO_FILE_REQUEST_CODE) {
			// A RESULT_OK that carries no intent or no URI is reported as a cancel, not as a
			// selection.
			if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
				// This is the URI's string form, not a filesystem path.
				String filePath = data.getData().toString();
				listener.onAudioFileSelected(filePath);
			} else {
				listener.onAudioFileSelectCanceled();
			}
			// True marks this result as consumed; any other request code returns false so other
			// handlers can take it.
			return true;
		}
		return false;
	}

	@Override
	protected PermissionListener getPermissionListener() {
		return listener;
	}

	@Override
	protected void executeProtectAction() {
		selectAudioFile();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		listener = null;
	}

}
