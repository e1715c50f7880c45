/*
 * TimerTask that calls reset on its AROverlay each time it runs, so scheduling it on a Timer
 * delays or repeats the reset.
 */
package app.captureid.scan.callbacks.overlay;

import app.captureid.captureidlibrary.overlays.AROverlay;

import java.util.TimerTask;

public class OverlayResetTimerTask extends TimerTask{
	
	public final AROverlay overlay;
	public OverlayResetTimerTask(final AROverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public void run() {
		overlay.reset();
	}

}
