/*
 * The Overlay given to the constructor is neither stored nor used, and run returns at once.
 */
package app.captureid.scan.callbacks.overlay;

import app.captureid.captureidlibrary.overlays.Overlay;

//Implementation carries out no operation
public class NoOpOverlayTask implements Runnable {

	public NoOpOverlayTask(final Overlay o) {
	}

	@Override
	public void run() {
	}

}
