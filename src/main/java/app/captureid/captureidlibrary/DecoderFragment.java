/*
 * Shows a barcode-decoding screen as one shared fragment. getInstance stores the activity and the
 * layout bounds. onCreateView wraps the inflated decoder layout in a BoundedLayout and attaches it
 * to the activity, to a parent view, or returns a provided view instead. onViewCreated finds the
 * child overlay fragments by id and wires them to the shared CortexDecoderLibrary. Zoom,
 * split-layout and tolerance settings are read only in onViewCreated, so they must be set before
 * the view is created. The overlay getters return null until then.
 */
package app.captureid.captureidlibrary;

import app.captureid.internal.BringViewToFrontTask;
import app.captureid.internal.DecoderControlListener;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.captureid.captureidlibrary.listeners.ControlEventListener;
import app.captureid.captureidlibrary.listeners.DecoderEventListener;
import app.captureid.captureidlibrary.overlays.AROverlay;
import app.captureid.captureidlibrary.overlays.CameraOverlay;
import app.captureid.captureidlibrary.overlays.ControlOverlay;
import app.captureid.captureidlibrary.overlays.DataOverlay;
import app.captureid.captureidlibrary.overlays.ROIOverlay;
import app.captureid.captureidlibrary.util.Utils;

import com.quasavex.decoder.CortexDecoderLibrary;

public class DecoderFragment extends BaseFragment {

    /**
     * Each overlay stays null until onViewCreated assigns it from the child fragment manager.
     * enableHighlightBarcodes and setPicklistMode check for null, but setAimStyle does not.
     */
    public AROverlay arOverlay                      = null;
    public ControlOverlay controlOverlay            = null;
    public CameraOverlay cameraOverlay              = null;
    public DataOverlay dataOverlay                  = null;
    public ROIOverlay roiOverlay                    = null;
    public CortexDecoderLibrary cortexLibrary;
    public DecoderEventListener eventListener;

    /**
     * leftMargin and topMargin go through Utils.dp2px in onCreateView, while boundedWidth and
     * boundedHeight are passed to BoundedLayout unconverted. Both getInstance overloads overwrite
     * all four values.
     */
    public int leftMargin                           = 0;
    public int boundedWidth                         = 0;
    public int boundedHeight                        = 0;
    public int topMargin                            = 0;

    /**
     * When true, onViewCreated disables the control overlay's buttons and applies toleranceLevel
     * instead of the default of 10.
     */
    public boolean splitLayout                      = false;
    public int toleranceLevel                       = 10;
    /**
     * The zoom slider works in tenths of this value, so 1.0f becomes slider position 10.
     */
    public float zoomLevel                          = 1.0f;
    /**
     * Filled from the default display in onCreateView, and only when no provided view is used.
     */
    public Point displaySize                        = new Point();
    public ControlEventListener controlListener     = new DecoderControlListener(this);

    /**
     * A single instance is reused across getInstance calls. Fields such as zoomLevel, splitLayout
     * and eventListener keep their values; only the activity and the bounds are refreshed.
     */
    public static DecoderFragment instance;
    public static final String TAG = "DecoderFragment";

    //-------------------------------------------------------------------------

    public static DecoderFragment getInstance(Activity activity)
    {
        Log.d(TAG, "getInstance");
        // The name set here is the same string that onViewCreated passes to findFragmentByTag.
        if (instance == null) {
            instance = new DecoderFragment();
            instance._fragmentname = "decoder";
        }
        instance._activity = activity;

        // Resets the bounds to zero so that values from an earlier call to the bounded overload do
        // not carry over.
        instance.leftMargin = 0;
        instance.boundedWidth = 0;
        instance.boundedHeight = 0;
        instance.topMargin = 0;

        return instance;
    }

    //-------------------------------------------------------------------------

    public static DecoderFragment getInstance(Activity activity, int topMargin, int leftMargin, int boundedWidth, int boundedHeight) {
        Log.d(TAG, "getInstance");
        if (instance == null) {
            instance = new DecoderFragment();
            instance._fragmentname = "decoder";
        }
        instance._activity = activity;

        // The parameters come in the order top, left, width, height, which differs from the order
        // the fields are assigned in.
        instance.leftMargin = leftMargin;
        instance.boundedWidth = boundedWidth;
        instance.boundedHeight = boundedHeight;
        instance.topMargin = topMargin;

        return instance;
    }

    //-------------------------------------------------------------------------

    /**
     * Close the decoder layout.
     *
     */
    @Override
    public void close() {
        super.close();
    }

    //-------------------------------------------------------------------------

    /**
     * Enables or disables highlighting of barcodes in the AR overlay.
     */
    public void enableHighlightBarcodes(boolean enable) {
        if (arOverlay != null)
            arOverlay.setHighlightBarcodes(enable);
    }

    //-------------------------------------------------------------------------

    public AROverlay getAROverlay() {
        return arOverlay;
    }

    //-------------------------------------------------------------------------

    public CameraOverlay getCameraOverlay() {
        return cameraOverlay;
    }

    //-------------------------------------------------------------------------

    public ControlOverlay getControlOverlay() {
        return controlOverlay;
    }

    //-------------------------------------------------------------------------

    public DataOverlay getDataOverlay() {
        return dataOverlay;
    }

    //-------------------------------------------------------------------------

    public ROIOverlay getROIOverlay() {
        return roiOverlay;
    }

    //-------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, and the BoundedLayout below then becomes its
        // container.
        _rootview = (ViewGroup) inflater.inflate(R.layout.decoder_layout, null);

        // The second argument is the sum of both margins converted to pixels. For example, left 10
        // and top 20 give dp2px(30). Width and height are passed as given.
        RelativeLayout bl = new BoundedLayout(_activity,  (int)Utils.dp2px(leftMargin + topMargin, _activity), boundedWidth, boundedHeight);
        // The top padding shifts the content down by topMargin, converted to pixels.
        bl.setPadding(0, (int)Utils.dp2px(topMargin, _activity), 0, 0);

        bl.addView(_rootview);

        // With a provided view, the BoundedLayout is built but never attached, and displaySize is
        // left unfilled.
        if (_providedView == null) {
            if (_parentView == null) {
                // With no parent view, the layout is added to the activity's content at full width
                // and height.
                _activity.addContentView(bl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else
                _parentView.addView(bl);

            Display display = _activity.getWindowManager().getDefaultDisplay();
            display.getSize(displaySize);

            return bl;
        } else
            return _providedView;
    }

    //-------------------------------------------------------------------------

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        cortexLibrary = CortexDecoderLibrary.sharedObject(_activity, "");

        FragmentManager manager = _activity.getFragmentManager();
        // The fragment is reached through the activity's manager by its "decoder" tag, because the
        // overlays are children registered in its child fragment manager.
        Fragment fragment = manager.findFragmentByTag("decoder");
        FragmentManager childManager = fragment.getChildFragmentManager();

        arOverlay = (AROverlay) childManager.findFragmentById(R.id.ar_overlay);
        controlOverlay = (ControlOverlay) childManager.findFragmentById(R.id.control_overlay);
        cameraOverlay = (CameraOverlay) childManager.findFragmentById(R.id.preview_overlay);
        dataOverlay = (DataOverlay) childManager.findFragmentById(R.id.data_overlay);
        roiOverlay = (ROIOverlay) childManager.findFragmentById(R.id.roi_overlay);

        // The camera overlay's root view must be a RelativeLayout for this cast to succeed. It
        // becomes the preview holder for the AR overlay.
        arOverlay.setCameraPreviewHolder((RelativeLayout) cameraOverlay.getRootView());
        arOverlay.setCortexLibrary(cortexLibrary);

        // controlListener was built with this fragment, so events from the control overlay are
        // routed back here.
        controlOverlay.setEventListener(controlListener);

        // Only when attached to a parent view, BringViewToFrontTask runs on the main thread 200 ms
        // later.
        if (_providedView == null && _parentView != null) {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.postDelayed(new BringViewToFrontTask(this), 200);
        }

        // Zoom values are sent to the slider in tenths: minimum 10, maximum maxZoom×10, current
        // zoomLevel×10, plus a final argument of 5. For example, a maxZoom of 4.0 gives a maximum
        // of 40.
        if (cortexLibrary.isZoomSupported()) {
            float maxZoom = cortexLibrary.getMaxZoom();
            controlOverlay.setZoomMinMax(10, (int)(maxZoom * 10), (int)(zoomLevel * 10), 5);
        }

        // The zoom level is applied whether or not isZoomSupported returned true.
        cortexLibrary.setCameraZoom(true, zoomLevel);

        if (cortexLibrary.isFixedExposureModeSupported()) {
            cortexLibrary.getExposureCompensationRange();
            cortexLibrary.getExposureStep();
            cortexLibrary.getExposureValue();
        }

        // The default of 10 is set first and then replaced by toleranceLevel only in split layout.
        cortexLibrary.setDecoderToleranceLevel(10);
        if (splitLayout) {
            controlOverlay.enableButtons(false);

            cortexLibrary.setDecoderToleranceLevel(toleranceLevel);
        }

        // The base class handles the view only after every overlay has been wired.
        super.onViewCreated(view, savedInstanceState);
    }

    //-------------------------------------------------------------------------

    /**
     * Set the style of the aim pattern that will be drawn on the screen.
     *
     * @param style - AimStyle object defining the style of the aim.
     * @param left - Left offset.
     * @param top - Top offset.
     * @param size - Size.
     */
    public void setAimStyle(ControlOverlay.AimStyle style, int left, int top, int size) {
        // Requires onViewCreated to have run, because controlOverlay is null before that.
        controlOverlay.setAimStyle(style, left, top, size);
    }

    //-------------------------------------------------------------------------

    @Override
    public boolean onBackPressed() {
        return false;
    }

    //-------------------------------------------------------------------------

    /**
     * Set listener for the decoder events.
     *
     * @param listener - Listener
     */
    public void setDecoderEventListener(DecoderEventListener listener) {
        eventListener = listener;
    }

    //-------------------------------------------------------------------------

    public static DecoderEventListener getEventListener(DecoderFragment f) {
        // Returns null until setDecoderEventListener has been called on the given fragment.
        return f.eventListener;
    }

    //-------------------------------------------------------------------------

    /**
     * Set picklist mode to enabled.
     *
     * @param enable - True for enabled.
     */
    public void setPicklistMode(boolean enable) {
        // Before the view exists, the call does nothing and the setting is not remembered for
        // later.
        if (controlOverlay != null)
            controlOverlay.setPicklistMode(enable);
    }

    //-------------------------------------------------------------------------

    public static CortexDecoderLibrary getCortexLibrary(DecoderFragment f) {
        return f.cortexLibrary;
    }

    //-------------------------------------------------------------------------

    public void setSplitLayout(boolean split) {
        // Takes effect only at the next onViewCreated, where the button state and tolerance are
        // applied.
        splitLayout = split;
    }

    //-------------------------------------------------------------------------

    public void setToleranceLevel(int level) {
        // Applied in onViewCreated, and only while splitLayout is true.
        toleranceLevel = level;
    }

    //-------------------------------------------------------------------------

    @Override
    public void updateView() {

    }

    //-------------------------------------------------------------------------

    @Override
    public void closeInstance() {

    }
}
