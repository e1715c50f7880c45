/*
 * Receives control overlay button events for a DecoderFragment. Close goes to the fragment, scan
 * goes to the fragment's event listener, and zoom changes go to its camera library. The other
 * buttons do nothing.
 */
package app.captureid.internal;

import app.captureid.captureidlibrary.DecoderFragment;
import app.captureid.captureidlibrary.listeners.ControlEventListener;

/**
 * Implementation for receiving callbacks from the ControlOverlay
 *
 */
public class DecoderControlListener implements ControlEventListener{

	public final DecoderFragment fragment;
	public DecoderControlListener(final DecoderFragment df) {
		this.fragment = df;
	}
	
	@Override
	public void onCloseClick() {
		fragment.close();
	}

	@Override
	public void onHistoryClicked() {
	}

	@Override
	public void onSettingsClicked() {
	}

	@Override
	public boolean onTorchClicked() {
		return false;
	}

	@Override
	public int onZoomClicked() {
		return 0;
	}

	@Override
	public void onScanClicked() {
		// A scan click is dropped when the fragment has no event listener.
		if(DecoderFragment.getEventListener(fragment) != null) {
			DecoderFragment.getEventListener(fragment).onScanButtonClick();
		}
	}

	@Override
	public boolean onDotCodeClicked() {
		return false;
	}

	@Override
	public int onZoomChanged(int progress) {
		// Progress is divided by 10 before it is applied, so a value of 25 sets zoom 2.5. The
		// caller gets the unscaled progress back.
		DecoderFragment.getCortexLibrary(fragment).setCameraZoom(true, progress / 10.0f);
		return progress;
	}
}
