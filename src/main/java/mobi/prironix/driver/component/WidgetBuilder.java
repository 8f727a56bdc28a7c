/*
 * Declares building a WidgetDescriptor from the application and a WindowManager.
 */
package mobi.prironix.driver.component;

import android.view.WindowManager;

import mobi.prironix.driver.PrironixApplication;
import mobi.prironix.driver.model.local.WidgetDescriptor;

public interface WidgetBuilder {
    WidgetDescriptor build(final PrironixApplication app, final WindowManager wm);
}
