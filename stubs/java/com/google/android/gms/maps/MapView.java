package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for play-services-maps' {@code com.google.android.gms.maps.MapView}: the served view
 * loads its map from the Google Play services program, which is absent here (under Robolectric it
 * only shows "Google Play services unavailable" and never gets ready). This view draws nothing; its
 * {@link GoogleMap} keeps the camera and map objects and answers touches, so a point can be picked by
 * panning or tapping. The map is ready at once and loaded once the view is laid out.
 */
public class MapView extends FrameLayout {

    private final GoogleMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MapView(Context context) {
        super(context);
        map = new GoogleMap(this);
    }

    /**
     * Nothing to restore: no saved camera is passed in by the callers' onSaveInstanceState.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * The callback runs on the main thread, after this call returns.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        handler.post(() -> callback.onMapReady(map));
    }

    /**
     * Nothing is drawn or fetched, so there is nothing to resume, pause or free.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.notifyMapLoadedIfLaidOut();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return map.onTouchEvent(event);
    }
}
