/*
 * Turns each click on the attached view into a toggleFlash call on the CameraScanner given at
 * construction.
 */
package app.captureid.internal;

import android.view.View;

import app.captureid.captureidlibrary.CameraScanner;

/**
 * Simple listener for flash mode button clicks
 *
 *
 */
public class FlashClickListener implements View.OnClickListener {

	public final CameraScanner scanner;

	public FlashClickListener(final CameraScanner ss) {
		this.scanner = ss;
	}

	@Override
	public void onClick(View v) {
		scanner.toggleFlash();
	}
}
