/*
 * Inflates the control layout into the overlay's parent and wires each button to a listener class
 * that holds this overlay; those listeners reach its state through the static accessors.
 * setZoomMinMax configures the zoom slider, and updateZoom moves it so the slider's change
 * listener applies the level. Whether the aim shows depends on whichever of setAimStyle and
 * setPicklistMode ran last.
 */
package app.captureid.captureidlibrary.overlays;

import app.captureid.scan.callbacks.overlay.ControlCloseClickListener;
import app.captureid.scan.callbacks.overlay.ControlScanClickListener;
import app.captureid.scan.callbacks.overlay.ControlSettingsClickListener;
import app.captureid.scan.callbacks.overlay.ControlTorchClickListener;
import app.captureid.scan.callbacks.overlay.ControlVisibilityToggleListener;
import app.captureid.scan.callbacks.overlay.ControlZoomClickListener;
import app.captureid.scan.callbacks.overlay.ZoomSeekBarListener;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import app.captureid.captureidlibrary.R;
import app.captureid.captureidlibrary.listeners.ControlEventListener;

/**
 * Fragment over the camera preview with the scanner's buttons, the zoom slider and the aim.
 */
public class ControlOverlay extends Overlay {

    /**
     * How the aim is drawn on the screen.
     */
    public enum AimStyle {
        NONE,
        SQUARE,
    }

    public ControlEventListener eventListener;
    public View controlView;
    public View aimView;
    public SeekBar zoomSlider;
    public Animation showAnimation;
    public Animation hideAnimation;
    /**
     * Set by setZoomMinMax and setZoomLevel; updateZoom moves only the slider and leaves this
     * field to the slider's listener.
     */
    public int zoomLevel;

    public static ControlEventListener getEventListener(ControlOverlay overlay) {
        return overlay.eventListener;
    }

    public static View getControlView(ControlOverlay overlay) {
        return overlay.controlView;
    }

    public static Animation getShowAnimation(ControlOverlay overlay) {
        return overlay.showAnimation;
    }

    public static Animation getHideAnimation(ControlOverlay overlay) {
        return overlay.hideAnimation;
    }

    public static int getZoomLevel(ControlOverlay overlay) {
        return overlay.zoomLevel;
    }

    public static void setZoomLevel(ControlOverlay overlay, int zoomLevel) {
        overlay.zoomLevel = zoomLevel;
    }

    /** Moves the zoom slider to the given level, which its listener then applies. */
    public static void updateZoom(ControlOverlay overlay, int zoomLevel) {
        overlay.zoomSlider.setProgress(zoomLevel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _activity = this.getActivity();
        // With a non-null root, inflate attaches the layout to _parent and returns that root, so
        // _rootview is _parent itself, and it is the parent's background that turns transparent.
        _rootview = (ViewGroup) inflater.inflate(R.layout.control_overlay, this._parent);
        _rootview.setBackgroundColor(Color.TRANSPARENT);
        controlView = _rootview.findViewById(R.id.control_view);
        aimView = _rootview.findViewById(R.id.control_aim);
        zoomSlider = _rootview.findViewById(R.id.control_zoom_slider);
        // 300 ms fades in and out, used through the accessors by the visibility toggle.
        showAnimation = new AlphaAnimation(0, 1);
        showAnimation.setDuration(300);
        hideAnimation = new AlphaAnimation(1, 0);
        hideAnimation.setDuration(300);

        _rootview.findViewById(R.id.control_close).setOnClickListener(new ControlCloseClickListener(this));
        _rootview.findViewById(R.id.control_scan).setOnClickListener(new ControlScanClickListener(this));
        _rootview.findViewById(R.id.control_torch).setOnClickListener(new ControlTorchClickListener(this));
        _rootview.findViewById(R.id.control_zoom).setOnClickListener(new ControlZoomClickListener(this));
        _rootview.findViewById(R.id.control_settings).setOnClickListener(new ControlSettingsClickListener(this));
        _rootview.findViewById(R.id.control_toggle).setOnClickListener(new ControlVisibilityToggleListener(this));
        return _rootview;
    }

    public void setEventListener(ControlEventListener listener) {
        eventListener = listener;
    }

    /**
     * Shows the buttons and the zoom slider when enabled, hides them otherwise.
     */
    public void enableButtons(boolean enable) {
        // GONE also removes the controls from the layout, rather than only hiding them.
        controlView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the zoom slider's range and position; it moves in steps of stepSize.
     */
    public void setZoomMinMax(int min, int max, int current, int stepSize) {
        zoomLevel = current;
        // The listener is removed while max and progress change, so these programmatic changes do
        // not reach it as a zoom step. A new ZoomSeekBarListener with the step size and minimum is
        // attached afterwards.
        zoomSlider.setOnSeekBarChangeListener(null);
        // min is not a bound of the slider itself: the slider runs from 0 to max, and min goes
        // only to the listener.
        zoomSlider.setMax(max);
        zoomSlider.setProgress(current);
        zoomSlider.setOnSeekBarChangeListener(new ZoomSeekBarListener(this, stepSize, min));
    }

    /**
     * Places the aim at left and top with the given size; NONE hides it.
     */
    public void setAimStyle(AimStyle style, int left, int top, int size) {
        // The size and margins are applied even for NONE, so turning picklist mode on later shows
        // the aim at this place and size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.leftMargin = left;
        params.topMargin = top;
        aimView.setLayoutParams(params);
        aimView.setVisibility(style == AimStyle.NONE ? View.GONE : View.VISIBLE);
    }

    /**
     * In picklist mode the aim shows which barcode is picked.
     */
    public void setPicklistMode(boolean enable) {
        // Overrides setAimStyle: picklist off hides the aim even when a visible style was set, and
        // picklist on shows it even for NONE.
        aimView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateView() {
    }
}
