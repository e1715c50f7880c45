/*
 * Adds a highlighter view for one detected barcode to an AROverlay, stamped with the current time
 * and the sensor control's current coordinates.
 */
package app.captureid.scan.callbacks.overlay;

import android.util.Log;

import app.captureid.captureidlibrary.overlays.AROverlay;
import app.captureid.captureidlibrary.result.BarcodePosition;

public class HighlighterCreateTask implements Runnable {
	
	public final AROverlay overlay;
	public final BarcodePosition position;
	
	public HighlighterCreateTask(final AROverlay overlay, final BarcodePosition position) {
		this.overlay = overlay;
		this.position = position;
	}

	@Override
	public void run() {
		// The overlay's lock keeps this insert from interleaving with the clear, prune and remove
		// tasks, which take the same lock.
		synchronized(AROverlay.getLock(overlay)) {
			Log.d(AROverlay.TAG, "create Highlighter: " + position.getBarcodeData().getBarcode());
			AROverlay.addBarcodeView(overlay, position, System.currentTimeMillis(), AROverlay.getSensorControl(overlay).getCurrentCoordinates());
		}
	}

}
