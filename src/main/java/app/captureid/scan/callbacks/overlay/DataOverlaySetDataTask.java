/*
 * Runnable that logs the given HTML and loads it into the DataOverlay's web view as UTF-8
 * text/html. Any exception is printed and swallowed instead of reaching the code that runs the
 * task.
 */
package app.captureid.scan.callbacks.overlay;

import android.util.Log;

import app.captureid.captureidlibrary.overlays.DataOverlay;

/**
 * Loads the given HTML into the overlay's web view
 *
 */
public class DataOverlaySetDataTask implements Runnable{

	public final String html;
	public final DataOverlay overlay;
	public DataOverlaySetDataTask(final DataOverlay overlay, final String html) {
		this.overlay = overlay;
		this.html = html;
	}

	@Override
	public void run() {
		try {
			Log.d(DataOverlay.TAG, "setData(" + html + ")");

			DataOverlay.getWebView(overlay).loadData(html, "text/html", "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
