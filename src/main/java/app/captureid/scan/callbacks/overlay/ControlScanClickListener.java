/*
 * Relays scan button clicks to the ControlOverlay's event listener. The listener is looked up on
 * each click, so one set later is still reached, and a click with no listener is dropped.
 */
package app.captureid.scan.callbacks.overlay;

import android.view.View;

import app.captureid.captureidlibrary.overlays.ControlOverlay;

/**
 * On click listener for the scan button click
 *
 */
public class ControlScanClickListener implements View.OnClickListener{

	public final ControlOverlay overlay;
	public ControlScanClickListener(final ControlOverlay overlay) {
		this.overlay = overlay;
	}
	@Override
	public void onClick(View v) {
		if(ControlOverlay.getEventListener(overlay) != null) {
			ControlOverlay.getEventListener(overlay).onScanClicked();
		}
	}
}
