package app.captureid.internal;

import app.captureid.captureidlibrary.CaptureID;

/**
 * Implementation that carries out no work
 *
 */
public class NoOpCaptureTask3 implements Runnable {

	/**
	 * Accepts a CaptureID only to match the expected constructor; nothing is kept.
	 */
	public NoOpCaptureTask3(final CaptureID cid) {
		
	}

	@Override
	public void run() {
	}

}
