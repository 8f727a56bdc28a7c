package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for PhotoView 2.x's {@code com.github.chrisbanes.photoview.PhotoView} (no registry serves
 * 2.x). Hands on to the served PhotoView 1.2.4 ({@code uk.co.senab.photoview.PhotoView}), which does
 * the fitting, pinch and double-tap zoom and panning.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
