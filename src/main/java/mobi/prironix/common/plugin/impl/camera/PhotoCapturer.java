package mobi.prironix.common.plugin.impl.camera;

import android.net.Uri;
import android.support.annotation.NonNull;

import mobi.prironix.common.plugin.FragmentPlugin;
import mobi.prironix.common.plugin.impl.PermissionListener;

public interface PhotoCapturer extends FragmentPlugin {

	/**
	 * Open <b>camera</b> application and make photo.
	 *
	 * @param action -- actions on different result events for {@link PhotoCaptureListener};
	 */
	void capturePhoto(PhotoCaptureListener action);

	/**
	 * Only onPhotoCaptured must be implemented. The default implementation hands back the URI it
	 * gave the camera, not one read from the result Intent.
	 */
	interface PhotoCaptureListener extends PermissionListener {

		/**
		 * On photo successfully captured.
		 * @param capturedPhotoUri URI of captured photo.
		 */
		void onPhotoCaptured(@NonNull Uri capturedPhotoUri);

		/**
		 * Optional choice callback. Called in case when camera application not found.
		 */
		default void onCameraFeatureNotFound() {}

		/**
		 *
		 * Optional choice callback. Called in case when photo capture canceled or failed.
		 */
		default void onPhotoCaptureCanceled() {}

	}

}
