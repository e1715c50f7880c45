/*
 * Snaps seek bar progress to a multiple of stepSize, no lower than minProgress, and writes it back
 * to the bar. Only a value that differs from the stored level updates the overlay's zoom level and
 * reaches the event listener.
 */
package app.captureid.scan.callbacks.overlay;

import android.widget.SeekBar;

import app.captureid.captureidlibrary.overlays.ControlOverlay;

//Seek bar listener for changes in the camera zoom level
public class ZoomSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	public final ControlOverlay overlay;
	public final int stepSize;
	public final int minProgress;
	
	public ZoomSeekBarListener(final ControlOverlay overlay, final int stepSize, final int minProgress) {
		this.overlay = overlay;
		this.stepSize = stepSize;
		this.minProgress = minProgress;
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Integer division rounds down. With stepSize 5, a progress of 23 becomes 20, and a
		// stepSize of 0 throws ArithmeticException.
		progress = progress / stepSize * stepSize;
		if (progress < minProgress) {
			progress = minProgress;
		}

		// If this changes the bar, onProgressChanged runs again with the snapped value. That call
		// stores the level first, so the check below keeps the outer call from notifying a second
		// time.
		seekBar.setProgress(progress);

		if (progress != ControlOverlay.getZoomLevel(overlay)) {
			ControlOverlay.setZoomLevel(overlay, progress);

			if (ControlOverlay.getEventListener(overlay) != null) {
				ControlOverlay.getEventListener(overlay).onZoomChanged(progress);
			}
		}
	}

	// Required to implement OnSeekBarChangeListener
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
