/*
 * On each click, switches the overlay's control view between VISIBLE and INVISIBLE, starting the
 * matching animation before the visibility change.
 */
package app.captureid.scan.callbacks.overlay;

import android.view.View;

import app.captureid.captureidlibrary.overlays.ControlOverlay;

// Toggle visibility of the control view with animation
public class ControlVisibilityToggleListener implements android.view.View.OnClickListener {

	public final ControlOverlay overlay;
	public ControlVisibilityToggleListener(final ControlOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public void onClick(View v) {
		// Any state other than VISIBLE, GONE included, counts as hidden and takes the show branch.
		if (ControlOverlay.getControlView(overlay).getVisibility() == View.VISIBLE) {
			ControlOverlay.getControlView(overlay).startAnimation(ControlOverlay.getHideAnimation(overlay));
			// INVISIBLE, unlike GONE, keeps the control view's space in the layout.
			ControlOverlay.getControlView(overlay).setVisibility(View.INVISIBLE);
		} else {
			ControlOverlay.getControlView(overlay).startAnimation(ControlOverlay.getShowAnimation(overlay));
			ControlOverlay.getControlView(overlay).setVisibility(View.VISIBLE);

		}
	}
}
