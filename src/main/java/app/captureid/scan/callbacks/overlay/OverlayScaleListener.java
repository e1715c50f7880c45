/*
 * Turns pinch gestures on one view into onScaleUp or onScaleDown calls on an Overlay, gated by
 * Overlay.shouldScale. After each applied step it records the detector's current span.
 */
package app.captureid.scan.callbacks.overlay;

import android.view.ScaleGestureDetector;
import android.view.View;

import app.captureid.captureidlibrary.overlays.Overlay;

public class OverlayScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
	
	public final Overlay overlay;
	public final View view;
	
	public OverlayScaleListener(final Overlay overlay, final View view) {
		this.overlay = overlay;
		this.view = view;

	}
	
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if (Overlay.shouldScale(overlay, detector)) {
            final float scaleFactor = detector.getScaleFactor();
            // A factor of exactly 1 changes nothing and leaves the last span as it was. A factor
            // of 1.2 scales up, and 0.8 scales down.
            if (scaleFactor > 1) {
            	overlay.onScaleUp(view, scaleFactor);
                Overlay.setLastSpan(overlay, detector.getCurrentSpan());
            } else if (scaleFactor < 1) {
            	overlay.onScaleDown(view, scaleFactor);
            	Overlay.setLastSpan(overlay, detector.getCurrentSpan());
            }
        }
        // Returning true tells the detector the event was handled, so the next factor is measured
        // from this span instead of building up.
        return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

}
