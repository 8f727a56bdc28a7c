/*
 * Takes a photo with an external camera app once CAMERA permission is granted. capturePhoto stores
 * the listener and starts the capture at once only when the permission check passes, and
 * executeProtectAction runs the same launch. makePhoto asks the camera to write the image to a URI
 * from FileUtils and keeps that URI. onActivityResult ignores the returned intent and hands back
 * the stored URI on success. onDestroy drops the listener.
 */
package mobi.prironix.common.plugin.impl.camera.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import mobi.prironix.common.plugin.PluginPermissionCodes;
import mobi.prironix.common.plugin.impl.AbstractPermissionPlugin;
import mobi.prironix.common.plugin.impl.PermissionListener;
import mobi.prironix.common.plugin.impl.camera.PhotoCapturer;
import mobi.prironix.common.utils.FileUtils;

import static android.Manifest.permission.CAMERA;

/**
 * Default {@link PhotoCapturer} implementation based on {@link MediaStore#ACTION_IMAGE_CAPTURE}.
 *
 */
public class DefaultPhotoCapturer extends AbstractPermissionPlugin implements PhotoCapturer {

	private static final int IMAGE_CAPTURE_REQUEST_CODE = 305;
	private static final int PERMISSION_REQUEST_CODE = PluginPermissionCodes.PHOTO_CAPTURE_PERMISSION_REQUEST_CODE;

	private PhotoCaptureListener listener;
	/**
	 * Output URI of the most recent launch; written by makePhoto and read by onActivityResult.
	 */
	private Uri resultUri;

	public DefaultPhotoCapturer(Fragment fragment) {
		super(fragment);
	}


	@Override
	public void capturePhoto(PhotoCaptureListener listener) {
		this.listener = listener;
		// If the check fails, the capture starts only later through executeProtectAction.
		if (isPermissionsGranted(CAMERA)) {
			makePhoto();
		}
	}

	@Override
	protected int getPermissionRequestCode() {
		return PERMISSION_REQUEST_CODE;
	}

	private void makePhoto() {
		Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePhotoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			// The output URI is created only after a camera app is known to exist, so nothing is
			// prepared when onCameraFeatureNotFound fires.
			resultUri = FileUtils.getResultUriForPhotoCapturer(getActivity());
			takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, resultUri);
			fragment.startActivityForResult(takePhotoIntent, IMAGE_CAPTURE_REQUEST_CODE);
		} else {
			listener.onCameraFeatureNotFound();
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == IMAGE_CAPTURE_REQUEST_CODE) {
			// Success reports resultUri rather than data from the intent, because the image was
			// written to the EXTRA_OUTPUT location. Every other result code, including failure,
			// counts as a cancel.
			if (resultCode == Activity.RESULT_OK) {
				listener.onPhotoCaptured(resultUri);
			} else {
				listener.onPhotoCaptureCanceled();
			}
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
		makePhoto();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		listener = null;
	}

}
