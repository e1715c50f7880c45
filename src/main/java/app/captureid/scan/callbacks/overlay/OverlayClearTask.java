/*
 * Under the overlay's lock, removes the barcode view map's entries one key at a time, then takes
 * all child views off the root view so no highlighter stays drawn.
 */
package app.captureid.scan.callbacks.overlay;

import app.captureid.captureidlibrary.overlays.AROverlay;
import app.captureid.captureidlibrary.overlays.BarcodeFinderView;

import java.util.Map;

public class OverlayClearTask implements Runnable {
	
	public final AROverlay overlay;
	
	public OverlayClearTask(final AROverlay overlay) {
		this.overlay = overlay;
	}
	
	@Override
	public void run() {
		synchronized(AROverlay.getLock(overlay)) {
			for(Map.Entry<String, BarcodeFinderView> e : AROverlay.getBarcodeViews(overlay).entrySet()) {
				AROverlay.getBarcodeViews(overlay).remove(e.getKey());
			}
			overlay._rootview.removeAllViews();
			
		}
		
	}

}
