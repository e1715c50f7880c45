/*
 * When it runs, this timer task reports the view from BarcodeFinderView.getSelf to the view's
 * event listener as aged out. It does nothing when no listener is set.
 */
package app.captureid.scan.callbacks.overlay;

import app.captureid.captureidlibrary.overlays.BarcodeFinderView;

import java.util.TimerTask;

public class BarcodeAgeOutTask extends TimerTask {
	
	public final BarcodeFinderView view;
	public BarcodeAgeOutTask(final BarcodeFinderView view) {
		this.view = view;
	}

	@Override
	public void run() {
		if(BarcodeFinderView.getEventListener(view) != null) {
			BarcodeFinderView.getEventListener(view).onAgeOut(BarcodeFinderView.getSelf(view));
		}
	}

}
