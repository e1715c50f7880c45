/*
 * Passes a back key release to the overlay's onBackPressed and returns its answer as the consumed
 * flag. The back key press itself and all other keys return false.
 */
package app.captureid.scan.callbacks.overlay;

import android.view.KeyEvent;
import android.view.View;

import app.captureid.captureidlibrary.overlays.Overlay;

public class OverlayKeyListener implements View.OnKeyListener {
	
	public final Overlay overlay;
	public OverlayKeyListener(final Overlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
	            return overlay.onBackPressed();
	        }
	    }

	    return false;
	}
}
