package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Stand-in for the SimpleCropView library's {@code com.isseiaoki.simplecropview.CropImageView} (no
 * registry serves that library). An ImageView (Picasso loads into it) that shows its bitmap fitted
 * to the view with a crop frame over it. The frame is kept in bitmap pixels, so cropping works
 * before layout, and starts as the whole image each time an image is set: the car photo screen
 * takes "cropped size equals image size" to mean the frame was left alone. Bitmaps handed in are
 * never recycled here; the callers recycle the ones they replace.
 */
public class CropImageView extends ImageView {

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    /**
     * SHOW_ALWAYS draws the handles (or guides) and, for the handles, lets the frame be dragged;
     * NOT_SHOW is how the callers make the cropper read-only.
     */
    public enum ShowMode {
        SHOW_ALWAYS, NOT_SHOW
    }

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_MOVE = 1;
    private static final int TOUCH_LEFT_TOP = 2;
    private static final int TOUCH_RIGHT_TOP = 3;
    private static final int TOUCH_LEFT_BOTTOM = 4;
    private static final int TOUCH_RIGHT_BOTTOM = 5;

    private static final float HANDLE_SIZE_DP = 14;
    private static final float TOUCH_RADIUS_DP = 24;
    private static final float MIN_FRAME_SIZE_DP = 48;
    private static final int OVERLAY_COLOR = 0xAA000000;

    // Set lazily: ImageView's constructor already calls setImageDrawable, before field initializers run.
    private Bitmap bitmap;
    private RectF frame;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;

    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    private int compressQuality = 100;
    private int outputWidth;
    private int outputHeight;

    private final Matrix bitmapToView = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint overlayPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;

    private int touchTarget = TOUCH_NONE;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        overlayPaint.setColor(OVERLAY_COLOR);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        guidePaint.setColor(0x99FFFFFF);
        guidePaint.setStrokeWidth(density);
        handlePaint.setColor(Color.WHITE);
    }

    /**
     * Every image, from setImageBitmap, setImageResource or Picasso, arrives here. A bitmap drawable
     * is kept as it is; any other drawable is rendered into a bitmap once, which is then shown.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable == null || drawable instanceof BitmapDrawable) {
            super.setImageDrawable(drawable);
            setBitmap(drawable == null ? null : ((BitmapDrawable) drawable).getBitmap());
        } else {
            Bitmap rendered = renderDrawable(drawable);
            super.setImageDrawable(new BitmapDrawable(getResources(), rendered));
            setBitmap(rendered);
        }
    }

    /**
     * ImageView resolves resources without passing through setImageDrawable, so the resource (a
     * vector placeholder too) is loaded here and handed to it.
     */
    @Override
    public void setImageResource(@DrawableRes int resId) {
        setImageDrawable(AppCompatResources.getDrawable(getContext(), resId));
    }

    private Bitmap renderDrawable(Drawable drawable) {
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(getWidth(), 1);
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(getHeight(), 1);
        Bitmap rendered = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rendered);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return rendered;
    }

    private void setBitmap(Bitmap newBitmap) {
        bitmap = newBitmap;
        if (frame == null) {
            frame = new RectF();
        }
        if (bitmap == null) {
            frame.setEmpty();
        } else {
            frame.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        invalidate();
    }

    /**
     * Replaces the image with a turned copy; the frame goes back to the whole image.
     */
    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix rotation = new Matrix();
        rotation.postRotate(degrees.degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
        setImageDrawable(new BitmapDrawable(getResources(), rotated));
    }

    /**
     * The image shown: for a bitmap handed in, that same object.
     */
    public Bitmap getImageBitmap() {
        return bitmap;
    }

    /**
     * The frame's part of the image at the image's own resolution (no scaling to the output size);
     * the image itself when the frame covers all of it.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(frame.left));
        int top = Math.max(0, Math.round(frame.top));
        int right = Math.min(bitmap.getWidth(), Math.round(frame.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(frame.bottom));
        if (left == 0 && top == 0 && right == bitmap.getWidth() && bottom == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    /**
     * The output settings are only kept: the callers save and scale the cropped bitmap themselves.
     */
    public void setCompressFormat(Bitmap.CompressFormat format) {
        compressFormat = format;
    }

    public void setCompressQuality(int quality) {
        compressQuality = quality;
    }

    public void setOutputWidth(int width) {
        outputWidth = width;
    }

    public void setOutputHeight(int height) {
        outputHeight = height;
    }

    /**
     * Fits the bitmap inside the padded view, keeping its aspect ratio, centred.
     */
    private void updateBitmapToView() {
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale = Math.min(viewWidth / bitmap.getWidth(), viewHeight / bitmap.getHeight());
        bitmapToView.setScale(scale, scale);
        bitmapToView.postTranslate(getPaddingLeft() + (viewWidth - bitmap.getWidth() * scale) / 2,
                getPaddingTop() + (viewHeight - bitmap.getHeight() * scale) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        updateBitmapToView();
        canvas.drawBitmap(bitmap, bitmapToView, bitmapPaint);

        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        bitmapToView.mapRect(image);
        RectF shownFrame = new RectF(frame);
        bitmapToView.mapRect(shownFrame);
        // Dim the image outside the frame.
        canvas.drawRect(image.left, image.top, image.right, shownFrame.top, overlayPaint);
        canvas.drawRect(image.left, shownFrame.bottom, image.right, image.bottom, overlayPaint);
        canvas.drawRect(image.left, shownFrame.top, shownFrame.left, shownFrame.bottom, overlayPaint);
        canvas.drawRect(shownFrame.right, shownFrame.top, image.right, shownFrame.bottom, overlayPaint);
        canvas.drawRect(shownFrame, framePaint);

        if (guideShowMode == ShowMode.SHOW_ALWAYS) {
            for (int i = 1; i < 3; i++) {
                float x = shownFrame.left + shownFrame.width() * i / 3;
                float y = shownFrame.top + shownFrame.height() * i / 3;
                canvas.drawLine(x, shownFrame.top, x, shownFrame.bottom, guidePaint);
                canvas.drawLine(shownFrame.left, y, shownFrame.right, y, guidePaint);
            }
        }
        if (handleShowMode == ShowMode.SHOW_ALWAYS) {
            float half = HANDLE_SIZE_DP * density / 2;
            float[] corners = {shownFrame.left, shownFrame.top, shownFrame.right, shownFrame.top,
                    shownFrame.left, shownFrame.bottom, shownFrame.right, shownFrame.bottom};
            for (int i = 0; i < corners.length; i += 2) {
                canvas.drawRect(corners[i] - half, corners[i + 1] - half, corners[i] + half, corners[i + 1] + half, handlePaint);
            }
        }
    }

    /**
     * A corner drag resizes the frame, a drag inside moves it; nothing moves while the handles are
     * hidden.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || handleShowMode != ShowMode.SHOW_ALWAYS || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        updateBitmapToView();
        float[] scale = new float[9];
        bitmapToView.getValues(scale);
        float viewToBitmap = 1 / scale[Matrix.MSCALE_X];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchTarget = findTouchTarget(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                if (touchTarget == TOUCH_NONE) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = (event.getX() - lastX) * viewToBitmap;
                float dy = (event.getY() - lastY) * viewToBitmap;
                lastX = event.getX();
                lastY = event.getY();
                dragFrame(dx, dy, MIN_FRAME_SIZE_DP * density * viewToBitmap);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchTarget = TOUCH_NONE;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }

    private int findTouchTarget(float x, float y) {
        RectF shownFrame = new RectF(frame);
        bitmapToView.mapRect(shownFrame);
        float radius = TOUCH_RADIUS_DP * density;
        if (near(x, y, shownFrame.left, shownFrame.top, radius)) {
            return TOUCH_LEFT_TOP;
        } else if (near(x, y, shownFrame.right, shownFrame.top, radius)) {
            return TOUCH_RIGHT_TOP;
        } else if (near(x, y, shownFrame.left, shownFrame.bottom, radius)) {
            return TOUCH_LEFT_BOTTOM;
        } else if (near(x, y, shownFrame.right, shownFrame.bottom, radius)) {
            return TOUCH_RIGHT_BOTTOM;
        } else if (shownFrame.contains(x, y)) {
            return TOUCH_MOVE;
        }
        return TOUCH_NONE;
    }

    private static boolean near(float x, float y, float cornerX, float cornerY, float radius) {
        return Math.abs(x - cornerX) <= radius && Math.abs(y - cornerY) <= radius;
    }

    /**
     * Moves or resizes the frame by a step in bitmap pixels, keeping it inside the image and no
     * smaller than the minimum size (or the image, if the image is smaller).
     */
    private void dragFrame(float dx, float dy, float minSize) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float minWidth = Math.min(minSize, width);
        float minHeight = Math.min(minSize, height);
        switch (touchTarget) {
            case TOUCH_MOVE:
                float moveX = Math.max(-frame.left, Math.min(dx, width - frame.right));
                float moveY = Math.max(-frame.top, Math.min(dy, height - frame.bottom));
                frame.offset(moveX, moveY);
                break;
            case TOUCH_LEFT_TOP:
                frame.left = clamp(frame.left + dx, 0, frame.right - minWidth);
                frame.top = clamp(frame.top + dy, 0, frame.bottom - minHeight);
                break;
            case TOUCH_RIGHT_TOP:
                frame.right = clamp(frame.right + dx, frame.left + minWidth, width);
                frame.top = clamp(frame.top + dy, 0, frame.bottom - minHeight);
                break;
            case TOUCH_LEFT_BOTTOM:
                frame.left = clamp(frame.left + dx, 0, frame.right - minWidth);
                frame.bottom = clamp(frame.bottom + dy, frame.top + minHeight, height);
                break;
            case TOUCH_RIGHT_BOTTOM:
                frame.right = clamp(frame.right + dx, frame.left + minWidth, width);
                frame.bottom = clamp(frame.bottom + dy, frame.top + minHeight, height);
                break;
            default:
                break;
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }
}
