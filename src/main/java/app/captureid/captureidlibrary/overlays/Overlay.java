package app.captureid.captureidlibrary.overlays;

import app.captureid.scan.callbacks.overlay.OverlayKeyListener;
import app.captureid.scan.callbacks.overlay.OverlayScaleListener;
import app.captureid.scan.callbacks.overlay.OverlayUpdateTask;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import app.captureid.captureidlibrary.BaseFragment;

/**
 * Base of the fragments laid over the camera preview: the back key, pinch scaling and gestures on
 * the overlay's view, and view updates on the UI thread.
 */
public abstract class Overlay extends BaseFragment implements GestureDetector.OnGestureListener {

    /** The span between the fingers when the overlay last scaled. */
    public float lastSpan;

    /**
     * Every overlay handles the back key from the moment it is built.
     */
    public Overlay() {
        keyListener = new OverlayKeyListener(this);
    }

    /** Scaling follows a pinch only once the span has moved by more than the touch slop. */
    public static boolean shouldScale(Overlay overlay, ScaleGestureDetector detector) {
        // With a slop of 16 px and a last span of 200, a span of 210 does not scale, but 220 does.
        return Math.abs(detector.getCurrentSpan() - overlay.lastSpan) > overlay._viewScaledTouchSlop;
    }

    public static void setLastSpan(Overlay overlay, float span) {
        overlay.lastSpan = span;
    }

    public void onScaleUp(View view, float scaleFactor) {
    }

    public void onScaleDown(View view, float scaleFactor) {
    }

    @Override
    public void update() {
        _activity.runOnUiThread(new OverlayUpdateTask(this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The detectors are ready before super.onViewCreated runs.
        _viewScaledTouchSlop = ViewConfiguration.get(_activity).getScaledTouchSlop();
        _gesture = new GestureDetector(_activity, this);
        _scale = new ScaleGestureDetector(_activity, new OverlayScaleListener(this, view));
        view.setOnTouchListener((v, event) -> {
            // The scale detector sees every event first. Its result counts only while a pinch is
            // actually in progress.
            boolean scaled = _scale.onTouchEvent(event);
            return _gesture.onTouchEvent(event) || (scaled && _scale.isInProgress());
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void closeInstance() {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The gesture callbacks all return false, so an event is consumed only while a pinch scale
        // is in progress.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
