package mobi.prironix.common.plugin.impl.gallery;

import android.net.Uri;
import android.support.annotation.NonNull;

import mobi.prironix.common.plugin.FragmentPlugin;
import mobi.prironix.common.plugin.impl.PermissionListener;

public interface GalleryPhotoSelector extends FragmentPlugin {

	/**
	 * Open <b>gallery</b> application and select photo.
	 *
	 * @param action -- actions on different result events for {@link GalleryPhotoSelectListener};
	 */
	void selectGalleryPhoto(GalleryPhotoSelectListener action);

	/**
	 * Only onGalleryPhotoSelected must be implemented. The default implementation also reports
	 * onGalleryPhotoCanceled when the picker returns OK without a URI.
	 */
	interface GalleryPhotoSelectListener  extends PermissionListener {

		/**
		 * On photo successfully selected.
		 * @param selectedPhotoUri URI of selected photo.
		 */
		void onGalleryPhotoSelected(@NonNull Uri selectedPhotoUri);

		/**
		 * Optional choice callback. Called in case when gallery application not found.
		 */
		default void onGalleryFeatureNotFound() {}

		/**
		 *
		 * Optional choice callback. Called in case when photo select canceled.
		 */
		default void onGalleryPhotoCanceled() {}

	}

}
