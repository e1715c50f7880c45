/*
 * Hooks an Overlay into the AndroidX back press dispatcher. While enabled, each back press calls
 * the overlay's onBackPressed, and that method's boolean result is ignored.
 */
package app.captureid.scan.callbacks.overlay;

import androidx.activity.OnBackPressedCallback;

import app.captureid.captureidlibrary.overlays.Overlay;

public class OverlayBackPressedCallback extends OnBackPressedCallback {
	
	public final Overlay overlay;
	public OverlayBackPressedCallback(final Overlay overlay, boolean enabled) {
		super(enabled);
		this.overlay = overlay;
	}

	@Override
	public void handleOnBackPressed() {
		overlay.onBackPressed();
	}

}
