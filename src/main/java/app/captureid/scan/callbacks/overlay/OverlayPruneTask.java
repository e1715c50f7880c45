/*
 * Keeps only the highlighters whose key matches the barcode string of some entry in a given list.
 * Under the overlay's lock, other map entries are removed, then the root view's children are
 * cleared.
 */
package app.captureid.scan.callbacks.overlay;

import app.captureid.captureidlibrary.overlays.AROverlay;
import app.captureid.captureidlibrary.overlays.BarcodeFinderView;
import app.captureid.captureidlibrary.result.BarcodeData;

import java.util.ArrayList;
import java.util.Map;

/**
 * Implementation to remove barcode views from the overlay
 *
 */
public class OverlayPruneTask implements Runnable {
	
	public final AROverlay overlay;
	public final ArrayList<BarcodeData> barcodes;
	
	public OverlayPruneTask(final AROverlay overlay, final ArrayList<BarcodeData> barcodes) {
		this.overlay = overlay;
		this.barcodes = barcodes;
	}

	@Override
	public void run() {
		synchronized(AROverlay.getLock(overlay)) {
			// A view is removed when no barcode in the list matches its key.
			for(Map.Entry<String, BarcodeFinderView> e : AROverlay.getBarcodeViews(overlay).entrySet()) {
				boolean listed = false;
				// The inner loop does not stop at a match. With keys A and B and a list holding
				// only B, entry A is removed and B stays.
				for(BarcodeData data : barcodes) {
					if(data.getBarcode().equals(e.getKey())) {
						listed = true;
					}
				}
				if(!listed) {
					AROverlay.getBarcodeViews(overlay).remove(e.getKey());
				}
			}
			// All child views go here, including those of entries that stayed in the map.
			overlay._rootview.removeAllViews();
		}
		
	}

}
