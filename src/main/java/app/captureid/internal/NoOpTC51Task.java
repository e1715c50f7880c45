package app.captureid.internal;

import app.captureid.captureidlibrary.CaptureID;

/**
 * Implementation that carries out no work
 *
 */
public class NoOpTC51Task implements Runnable {

	/**
	 * Accepts a CaptureID only to match the expected constructor; nothing is kept.
	 */
	public NoOpTC51Task(final CaptureID cid) {
	}

	/**
	 * Does nothing, so posting or running it has no effect.
	 */
	@Override
	public void run() {
		
	}

}
