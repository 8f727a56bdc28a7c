/*
 * Pairs a WorkWidget view with a WindowManager.LayoutParams so both can be passed as one value.
 * Neither reference can be reassigned after construction.
 */
package mobi.prironix.driver.model.local;

import android.view.WindowManager;

import mobi.prironix.driver.ui.view.WorkWidget;

public class WidgetDescriptor {

        private final WorkWidget view;

        private final WindowManager.LayoutParams params;

        public WidgetDescriptor(final WorkWidget view, final WindowManager.LayoutParams params) {
            this.view = view;
            this.params = params;
        }

        public WorkWidget getView() {
            return view;
        }

        public WindowManager.LayoutParams getParams() {
            return params;
        }
    }
