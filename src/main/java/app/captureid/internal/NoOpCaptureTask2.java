package app.captureid.internal;

import app.captureid.captureidlibrary.CaptureID;

/**
 * Implementation that carries out no work
 *
 */
public class NoOpCaptureTask2 implements Runnable {

	/**
	 * Accepts a CaptureID only to match the expected constructor; nothing is kept.
	 */
	public NoOpCaptureTask2(final CaptureID cid) {
	}

	@Override
	public void run() {
		
	}

}
