/*
 * Creates the floating work widget shown over other apps and makes it draggable. build pairs a new
 * WorkWidget with overlay layout parameters and attaches a touch listener. The listener shares the
 * same LayoutParams object, so dragging changes the params held in the returned WidgetDescriptor.
 * It moves the window on every move event and turns a short press with little movement into a
 * click.
 */
package mobi.prironix.driver.component.impl;

import android.annotation.SuppressLint;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.driver.PrironixApplication;
import mobi.prironix.driver.component.WidgetBuilder;
import mobi.prironix.driver.model.local.WidgetDescriptor;
import mobi.prironix.driver.ui.view.WorkWidget;

public class WorkStartedWidgetBuilder implements WidgetBuilder {

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public WidgetDescriptor build(PrironixApplication context, WindowManager windowManager) {
        WorkWidget view = buildWidgetView(context);
        WindowManager.LayoutParams params = buildLayoutParams();
        view.setOnTouchListener(new OnWidgetTouchListener(windowManager, params));
        return new WidgetDescriptor(view, params);
    }

    private WorkWidget buildWidgetView(PrironixApplication context) {
        return new WorkWidget(context);
    }

    private WindowManager.LayoutParams buildLayoutParams() {
        final int type;
        // Overlay windows use TYPE_APPLICATION_OVERLAY from Android 8.0 on and TYPE_PHONE on
        // earlier versions.
        if (AndroidUtils.isAndroid_8_0_OrHigher()) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // FLAG_NOT_FOCUSABLE leaves key input and focus with the windows behind, and TRANSLUCENT
        // allows see-through pixels in the widget.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With top-center gravity, params.x and params.y are offsets from the top center of the
        // screen, and the touch listener changes them while dragging.
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        return params;
    }

    private static final class OnWidgetTouchListener implements View.OnTouchListener {
        /**
         * Largest movement along either axis, in raw screen pixels, that still counts as a click.
         */
        private static final int CLICK_ACTION_THRESHOLD = 300;
        /**
         * A release must come less than this many milliseconds after the press to count as a
         * click.
         */
        private static final int CLICK_TIMEOUT_IN_MS = 450;
        private final WindowManager windowManager;
        private final WindowManager.LayoutParams params;
        private int initialX;
        private int initialY;
        private float initialTouchX;
        private float initialTouchY;
        private long lastTouchDown;

        private OnWidgetTouchListener(WindowManager windowManager, WindowManager.LayoutParams params) {
            this.windowManager = windowManager;
            this.params = params;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stores the window position and the raw screen touch point. Moves are applied
                    // as deltas from these, and the release is compared with the touch point to
                    // tell a click from a drag.
                    lastTouchDown = System.currentTimeMillis();
                    initialX = params.x;
                    initialY = params.y;
                    initialTouchX = motionEvent.getRawX();
                    initialTouchY = motionEvent.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    float endClickX = motionEvent.getRawX();
                    float endClickY = motionEvent.getRawY();
                    // Example: a press at (100, 200) and a release at (350, 210) after 200 ms give
                    // differences of 250 and 10, both within 300, and a time within 450, so
                    // performClick fires.
                    if (isClickTimeoutValid() && isAClick(initialTouchX, endClickX, initialTouchY, endClickY)) {
                        view.performClick();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Applies the finger's total displacement since the press to the stored start
                    // position, so repeated moves do not add up error.
                    params.x = initialX + (int) (motionEvent.getRawX() - initialTouchX);
                    params.y = initialY + (int) (motionEvent.getRawY() - initialTouchY);
                    windowManager.updateViewLayout(view, params);
                    break;
            }
            // Every event is consumed, so the view's own click handling never sees them and clicks
            // come only from the performClick call above.
            return true;
        }

        private boolean isClickTimeoutValid() {
            return System.currentTimeMillis() - lastTouchDown < CLICK_TIMEOUT_IN_MS;
        }

        private boolean isAClick(float startX, float endX, float startY, float endY) {
            float differenceX = Math.abs(startX - endX);
            float differenceY = Math.abs(startY - endY);
            // A difference equal to the threshold still counts as a click; only a larger one on
            // either axis rejects it.
            return !(differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD);
        }
    }
}
