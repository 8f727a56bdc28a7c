/*
 * Picks one image through ACTION_GET_CONTENT once READ_EXTERNAL_STORAGE is granted.
 * selectGalleryPhoto stores the listener and opens the picker at once only when the permission
 * check passes, and executeProtectAction opens the same picker. onActivityResult handles only its
 * own request code. It passes a non-null URI to onGalleryPhotoSelected and reports every other
 * outcome as a cancel. onDestroy drops the listener.
 */
package mobi.prironix.common.plugin.impl.gallery.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import mobi.prironix.common.plugin.PluginPermissionCodes;
import mobi.prironix.common.plugin.impl.AbstractPermissionPlugin;
import mobi.prironix.common.plugin.impl.PermissionListener;
import mobi.prironix.common.plugin.impl.gallery.GalleryPhotoSelector;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

/**
 * Default {@link GalleryPhotoSelector} implementation based on {@link android.content.Intent#ACTION_GET_CONTENT}.
 *
 */
public class DefaultGalleryPhotoSelector extends AbstractPermissionPlugin implements GalleryPhotoSelector {

	private static final int SELECT_PHOTO_REQUEST_CODE = 304;
	private static final int PERMISSION_REQUEST_CODE = PluginPermissionCodes.GALLERY_PHOTO_SELECTOR_PERMISSION_REQUEST_CODE;

	/**
	 * Shared by the picker, result and permission callbacks; replaced on each selectGalleryPhoto
	 * call and cleared by onDestroy.
	 */
	private GalleryPhotoSelectListener listener;

	public DefaultGalleryPhotoSelector(Fragment fragment) {
		super(fragment);
	}


	@Override
	public void selectGalleryPhoto(GalleryPhotoSelectListener listener) {
		this.listener = listener;
		if (isPermissionsGranted(READ_EXTERNAL_STORAGE)) {
			selectPhoto();
		}
	}

	@Override
	protected int getPermissionRequestCode() {
		return PERMISSION_REQUEST_CODE;
	}

	private void selectPhoto() {
		Intent pickPhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
		pickPhotoIntent.setType("image/*");
		// A null resolution means no app can pick images, so the listener gets
		// onGalleryFeatureNotFound instead of a failed launch.
		if (pickPhotoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			fragment.startActivityForResult(pickPhotoIntent, SELECT_PHOTO_REQUEST_CODE);
		} else {
			listener.onGalleryFeatureNotFound();
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECT_PHOTO_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// RESULT_OK can still arrive without an intent or URI. Both cases fall to the
				// cancel branch, which keeps the @NonNull promise of onGalleryPhotoSelected.
				Uri photoUri = data != null ? data.getData() : null;
				if (photoUri != null) {
					listener.onGalleryPhotoSelected(photoUri);
				} else {
					listener.onGalleryPhotoCanceled();
				}
			} else {
				listener.onGalleryPhotoCanceled();
			}
			// True means this result was consumed here; any other request code returns false.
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
		selectPhoto();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		listener = null;
	}

}
