/*
 * Relays torch button clicks to the ControlOverlay's event listener, looked up on each click. A
 * click with no listener is dropped, and the boolean that onTorchClicked returns is discarded.
 */
package app.captureid.scan.callbacks.overlay;

import android.view.View;

import app.captureid.captureidlibrary.overlays.ControlOverlay;

/**
 * On click listener for the torch button click
 *
 */
public class ControlTorchClickListener implements View.OnClickListener{

	public final ControlOverlay overlay;
	public ControlTorchClickListener(final ControlOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public void onClick(View v) {
		if(ControlOverlay.getEventListener(overlay) != null) {
			ControlOverlay.getEventListener(overlay).onTorchClicked();
		}
	}
}
