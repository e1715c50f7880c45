package app.captureid.internal;

import app.captureid.captureidlibrary.CaptureID;

/**
 * Implementation that carries out no work
 *
 */
public class NoOpCaptureTask1 implements Runnable {

	/**
	 * Accepts a CaptureID only to match the expected constructor; nothing is kept.
	 */
	public NoOpCaptureTask1(final CaptureID cid) {
	}

	@Override
	public void run() {
	}

}
