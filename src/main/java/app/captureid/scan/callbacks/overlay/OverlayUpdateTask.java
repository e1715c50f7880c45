/*
 * Runnable that calls updateView on the Overlay it was built with, so the refresh can be handed to
 * anything that runs a Runnable.
 */
package app.captureid.scan.callbacks.overlay;

import app.captureid.captureidlibrary.overlays.Overlay;

/**
 * Updates the view associated with this overlay 
 *
 */
public class OverlayUpdateTask implements Runnable{

	public final Overlay overlay;
	
	public OverlayUpdateTask(final Overlay overlay) {
		this.overlay = overlay;
	}
	@Override
	public void run() {
		overlay.updateView();
	}

}
