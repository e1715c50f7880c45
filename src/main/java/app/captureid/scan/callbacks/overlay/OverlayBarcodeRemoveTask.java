/*
 * Under the overlay's lock, scans the barcode view map for keys that the given BarcodeData equals,
 * removes those entries, and then takes every child view off the root view.
 */
package app.captureid.scan.callbacks.overlay;

import app.captureid.captureidlibrary.overlays.AROverlay;
import app.captureid.captureidlibrary.overlays.BarcodeFinderView;
import app.captureid.captureidlibrary.result.BarcodeData;

import java.util.Map;

/**
 * Implementation to remove a single barcode view from the overlay
 *
 */
public class OverlayBarcodeRemoveTask implements Runnable {
	
	public final AROverlay overlay;
	public final BarcodeData barcodeData;
	public OverlayBarcodeRemoveTask(final AROverlay overlay, final BarcodeData barcodeData) {
		this.overlay = overlay;
		this.barcodeData = barcodeData;
	}

	@Override
	public void run() {
		synchronized(AROverlay.getLock(overlay)) {
			for(Map.Entry<String, BarcodeFinderView> e : AROverlay.getBarcodeViews(overlay).entrySet()) {
				if(barcodeData.equals(e.getKey())) {
					AROverlay.getBarcodeViews(overlay).remove(barcodeData);
				}
			}
			// The root view is emptied whether or not a map entry was removed.
			overlay._rootview.removeAllViews();
		}
	}
}
