/*
 * Forwards each click on its view to zoom on the CameraScanner supplied at construction. It keeps
 * no zoom state of its own.
 */
package app.captureid.internal;

import android.view.View;

import app.captureid.captureidlibrary.CameraScanner;

/**
 * Simple listener for zoom button clicks
 *
 *
 */
public class ZoomClickListener implements View.OnClickListener {
	public final CameraScanner scanner;
	public ZoomClickListener(final CameraScanner ss) {
		this.scanner = ss;
	}
	@Override
	public void onClick(View v) {
		scanner.zoom();
	}
}
