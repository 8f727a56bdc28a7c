package mobi.prironix.common.plugin.impl.location;

import android.support.annotation.NonNull;

import mobi.prironix.common.model.Cancelable;
import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.common.plugin.FragmentPlugin;
import mobi.prironix.common.plugin.impl.PermissionListener;

public interface LocationDetector extends FragmentPlugin {

	/**
	 * Requests current location point with best accuracy.
	 *
	 * @param action -- actions on different result events for {@link LocationDetectListener};
	 * @return cancelable for current request;
	 */
	Cancelable requestHighAccuracyCurrentLocation(@NonNull LocationDetectListener action);

	/**
	 * In the default implementation, onLocationDetectDisabled means the settings dialog was
	 * declined. onLocationFailed covers unresolvable settings and empty results. The timeout fires
	 * after 10 seconds.
	 */
	interface LocationDetectListener extends PermissionListener {

		/**
		 * On detect location success.
		 * @param locationPoint current user location.
		 */
		void onLocationSuccess(@NonNull LocationPoint locationPoint);

		/**
		 * On detect location disabled.
		 */
		void onLocationDetectDisabled();

		/**
		 * On detect location failed.
		 * @param e exception.
		 */
		void onLocationFailed(@NonNull Exception e);

		/**
		 * Called in case when timed out for new location request.
		 */
		void onLocationRequestTimedOut();

	}

}
