/*
 * Sends zoom button clicks to the overlay's event listener and passes the value it returns into
 * ControlOverlay.updateZoom. Without a listener, a click changes nothing.
 */
package app.captureid.scan.callbacks.overlay;

import android.view.View;

import app.captureid.captureidlibrary.overlays.ControlOverlay;

/**
 * On click listener for the zoom button click
 *
 */
public class ControlZoomClickListener implements View.OnClickListener{

	public final ControlOverlay overlay;
	public ControlZoomClickListener(final ControlOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public void onClick(View v) {
		if(ControlOverlay.getEventListener(overlay) != null) {
			ControlOverlay.updateZoom(overlay, ControlOverlay.getEventListener(overlay).onZoomClicked());
		}
	}
}
