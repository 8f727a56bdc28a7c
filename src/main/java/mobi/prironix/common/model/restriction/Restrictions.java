package mobi.prironix.common.model.restriction;

import android.os.Parcelable;

/**
 * Marker interface for value restrictions
 */

public interface Restrictions extends Parcelable {
}
