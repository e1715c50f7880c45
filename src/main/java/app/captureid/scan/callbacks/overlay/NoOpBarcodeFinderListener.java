/*
 * Barcode finder listener that ignores both age-out and moved-out events. It does not keep the
 * AROverlay passed to its constructor.
 */
package app.captureid.scan.callbacks.overlay;

import android.view.View;

import app.captureid.captureidlibrary.listeners.BarcodeFinderEventListener;
import app.captureid.captureidlibrary.overlays.AROverlay;

/**
 * No-op implementation for BarcodeFinderView events
 *
 */
public class NoOpBarcodeFinderListener implements BarcodeFinderEventListener {

	public NoOpBarcodeFinderListener(final AROverlay overlay) {
	}

	@Override
	public void onAgeOut(View view) {
	}

	@Override
	public void onMovedOut(View view) {
	}
}
