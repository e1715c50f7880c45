/*
 * Flips the scanner's info panel between shown and hidden, and records the new state through
 * CameraScanner.setInfoVisible.
 */
package app.captureid.internal;

import android.view.View;

import app.captureid.captureidlibrary.CameraScanner;

public class ScanInfoToggleListener implements View.OnClickListener {

	public final CameraScanner scanner;
	public ScanInfoToggleListener(final CameraScanner ss) {
		this.scanner = ss;
	}
	@Override
	public void onClick(View v) {
		// Animate the info view out when shown, in when hidden
		if (CameraScanner.isInfoVisible(scanner)) {
			CameraScanner.getInfoView(scanner).startAnimation(CameraScanner.getInfoHideAnimation(scanner));
			// The stored flag, not the view's visibility, picks the branch on the next click, so
			// it must change with each animation.
			CameraScanner.setInfoVisible(scanner, false);
		} else {
			CameraScanner.getInfoView(scanner).startAnimation(CameraScanner.getInfoShowAnimation(scanner));
			CameraScanner.setInfoVisible(scanner, true);
		}
	}

}
