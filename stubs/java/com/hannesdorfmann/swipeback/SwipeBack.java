package com.hannesdorfmann.swipeback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SwipeBack library's {@code com.hannesdorfmann.swipeback.SwipeBack} (no registry
 * serves that library). Becomes the activity's content view: the screen's layout sits in front of a
 * swipe-back view. A drag that starts at the left edge slides the screen right and reveals that
 * view; let go past half the width (or flung right) and the activity's onBackPressed runs, so the
 * activity's own back rules apply; otherwise the screen slides back.
 */
public class SwipeBack {

    /**
     * Asked on each move that could start the gesture; true means the view under the finger takes
     * the move, so swipe-back does not start (returning true always blocks it).
     */
    public interface OnInterceptMoveEventListener {
        boolean isViewDraggable(View v, int delta, int x, int y);
    }

    public interface OnStateChangeListener {
        void onStateChanged(int state, int oldState);

        void onSlide(float percent, int state);
    }

    public static final int STATE_CLOSED = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_OPEN = 3;

    private static final float EDGE_SIZE_DP = 24;
    private static final float OVERLAY_MAX_ALPHA = 0.6f;
    private static final long SETTLE_DURATION_MS = 200;

    private final Activity activity;
    private final SwipeBackLayout layout;
    private OnInterceptMoveEventListener interceptMoveEventListener;
    private OnStateChangeListener stateChangeListener;
    private int state = STATE_CLOSED;

    private SwipeBack(Activity activity) {
        this.activity = activity;
        this.layout = new SwipeBackLayout(activity);
    }

    public static SwipeBack attach(Activity activity, Position position) {
        return new SwipeBack(activity);
    }

    /**
     * Dims the revealed swipe-back view, less the further the screen is slid.
     */
    public SwipeBack setDrawOverlay(boolean drawOverlay) {
        layout.drawOverlay = drawOverlay;
        layout.invalidate();
        return this;
    }

    /**
     * Inflates the layout as the screen and makes the whole swipe-back container the activity's
     * content view, so the activity's findViewById finds the layout's views.
     */
    public SwipeBack setContentView(@LayoutRes int layoutId) {
        layout.content.removeAllViews();
        LayoutInflater.from(activity).inflate(layoutId, layout.content, true);
        activity.setContentView(layout);
        return this;
    }

    public SwipeBack setSwipeBackView(@LayoutRes int layoutId) {
        layout.swipeBackView.removeAllViews();
        LayoutInflater.from(activity).inflate(layoutId, layout.swipeBackView, true);
        return this;
    }

    public void setOnInterceptMoveEventListener(OnInterceptMoveEventListener listener) {
        interceptMoveEventListener = listener;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        stateChangeListener = listener;
    }

    private void setState(int newState) {
        if (newState == state) {
            return;
        }
        int oldState = state;
        state = newState;
        if (stateChangeListener != null) {
            stateChangeListener.onStateChanged(newState, oldState);
        }
    }

    private void slideTo(float offset) {
        layout.content.setTranslationX(offset);
        layout.invalidate();
        if (stateChangeListener != null) {
            stateChangeListener.onSlide(layout.getWidth() == 0 ? 0 : offset / layout.getWidth(), state);
        }
    }

    /**
     * Animates the screen to the offset; reaching the full width completes the gesture.
     */
    private void settleTo(final float offset) {
        setState(STATE_SETTLING);
        layout.content.animate()
                .translationX(offset)
                .setDuration(SETTLE_DURATION_MS)
                .setUpdateListener(animation -> slideTo(layout.content.getTranslationX()))
                .withEndAction(() -> {
                    if (offset > 0) {
                        setState(STATE_OPEN);
                        activity.onBackPressed();
                        // Back was refused (back disabled, or a fragment took it): show the screen again.
                        if (!activity.isFinishing()) {
                            settleTo(0);
                        }
                    } else {
                        setState(STATE_CLOSED);
                    }
                })
                .start();
    }

    /**
     * The container: the swipe-back view behind, the screen in front.
     */
    private final class SwipeBackLayout extends FrameLayout {

        private final FrameLayout swipeBackView;
        private final FrameLayout content;
        private final Paint overlayPaint = new Paint();
        private final int touchSlop;
        private final float edgeSize;
        private final float minFlingVelocity;
        private boolean drawOverlay;
        private boolean dragging;
        private float downX;
        private float downY;
        private VelocityTracker velocityTracker;

        SwipeBackLayout(Context context) {
            super(context);
            swipeBackView = new FrameLayout(context);
            content = new FrameLayout(context);
            addView(swipeBackView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            edgeSize = EDGE_SIZE_DP * context.getResources().getDisplayMetrics().density;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    dragging = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    return dragging || startDragIfSwipe(event);
                default:
                    return false;
            }
        }

        /**
         * Starts the drag on a mostly horizontal move to the right, begun at the left edge, that the
         * view under the finger does not take for itself.
         */
        private boolean startDragIfSwipe(MotionEvent event) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            if (downX > edgeSize || dx <= touchSlop || Math.abs(dx) <= Math.abs(dy) || state != STATE_CLOSED) {
                return false;
            }
            if (interceptMoveEventListener != null
                    && interceptMoveEventListener.isViewDraggable(content, (int) dx, (int) event.getX(), (int) event.getY())) {
                return false;
            }
            dragging = true;
            velocityTracker = VelocityTracker.obtain();
            setState(STATE_DRAGGING);
            return true;
        }

        /**
         * Reached when the screen's views left the touch alone (a down at the edge is kept so the
         * moves come here) or once the drag has started.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                return downX <= edgeSize;
            }
            if (!dragging && !(action == MotionEvent.ACTION_MOVE && startDragIfSwipe(event))) {
                return false;
            }
            velocityTracker.addMovement(event);
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    slideTo(Math.max(0, event.getX() - downX));
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    velocityTracker.recycle();
                    velocityTracker = null;
                    dragging = false;
                    boolean complete = action == MotionEvent.ACTION_UP
                            && (content.getTranslationX() > getWidth() / 2f || velocity > minFlingVelocity);
                    settleTo(complete ? getWidth() : 0);
                    return true;
                default:
                    return true;
            }
        }

        @Override
        protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
            boolean result = super.drawChild(canvas, child, drawingTime);
            float offset = content.getTranslationX();
            if (child == swipeBackView && drawOverlay && offset > 0) {
                float percent = offset / getWidth();
                overlayPaint.setColor(((int) (255 * OVERLAY_MAX_ALPHA * (1 - percent))) << 24);
                canvas.drawRect(0, 0, offset, getHeight(), overlayPaint);
            }
            return result;
        }
    }
}
