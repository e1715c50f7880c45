/*
 * Draws outlines over the camera preview for decoded barcodes and lets a tap pick one by position.
 * Positions come in through addBarcodePosition, and the remove methods and reset also hand their
 * work to tasks posted to the main looper, because the views they touch belong to the UI thread.
 * addBarcodeView maps decoder ROI coordinates into preview pixels and keeps each outline in
 * barcodeViews, which getBarcodeAtPosition searches by hit test. startTimer keeps one pending
 * reset task on a shared Timer. onCreateView must run before addBarcodeView, which needs the
 * display metrics, root view and activity set there.
 */
package app.captureid.captureidlibrary.overlays;

import app.captureid.scan.callbacks.overlay.NoOpBarcodeFinderListener;
import app.captureid.scan.callbacks.overlay.OverlayPruneTask;
import app.captureid.scan.callbacks.overlay.OverlayBarcodeRemoveTask;
import app.captureid.scan.callbacks.overlay.HighlighterCreateTask;
import app.captureid.scan.callbacks.overlay.OverlayClearTask;
import app.captureid.scan.callbacks.overlay.OverlayResetTimerTask;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.captureid.captureidlibrary.R;
import app.captureid.captureidlibrary.listeners.BarcodeFinderEventListener;
import app.captureid.captureidlibrary.result.BarcodeData;
import app.captureid.captureidlibrary.result.BarcodePosition;
import app.captureid.captureidlibrary.result.BarcodeSelectionView;
import app.captureid.captureidlibrary.util.SensorControl;
import app.captureid.captureidlibrary.util.Size;

import com.quasavex.camera.Resolution;
import com.quasavex.decoder.CortexDecoderLibrary;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class AROverlay extends Overlay {
    //========================================
    // Variables
    //========================================
    //----------------------------------------
    // Constants
    //----------------------------------------
    public static final String TAG = AROverlay.class.getSimpleName();
    //----------------------------------------
    // Fields
    //----------------------------------------
    // Cortex Decoder's Library
    public CortexDecoderLibrary cortexLibrary;

    // Result
    public boolean highlightBarcodes;
    /**
     * Filled in onCreateView; addBarcodeView reads heightPixels from it, so it is null until that
     * runs.
     */
    public DisplayMetrics displayMetrics;
    public ArrayList<String> positiveBarcodes;

    /**
     * Created lazily by startTimer and cancelled in onDestroy; scanTask is the one reset task it
     * may have pending.
     */
    public Timer timer;
    public TimerTask scanTask;

    /**
     * Outline views keyed by the text from BarcodeData.getBarcode(); as a ConcurrentHashMap,
     * iterating it while another thread changes it does not throw ConcurrentModificationException.
     */
    public ConcurrentHashMap<String, BarcodeFinderView> barcodeViews;

    // Certain Synchronized type tasks require a one lock for them all.
    // This Lock can be used to align processes in this manner.
    public Object lock;

    // BarcodeFinderView found at the last queried position.
    public BarcodeFinderView selectedView;
    /**
     * Highlight for the selected barcode, built by markSelection from selectedView's points; null
     * when nothing is marked.
     */
    public BarcodeSelectionView selectionView;

    /**
     * Handed to each view addBarcodeView creates, so replacing it later affects only views created
     * afterwards.
     */
    public BarcodeFinderEventListener barcodeListener;

    /**
     * Preview view from the decoder library, cached by setCortexLibrary; addBarcodeView reads its
     * current size.
     */
    public View cameraPreview;
    /**
     * Set by setCameraPreviewSize, but addBarcodeView overwrites both with the live preview size
     * on each call in rotation 0.
     */
    public int previewHeight;
    public int previewWidth;
    public RelativeLayout cameraPreviewHolder;
    public SensorControl sensorControl;

    /**
     * Outline color given to each new BarcodeFinderView; changing it later does not recolor views
     * already created.
     */
    public int positiveColor;

    //========================================
    // Constructor
    //========================================
    /**
     * AROverlay()
     */
    public AROverlay() {
        highlightBarcodes = false;
        positiveBarcodes = new ArrayList<String>();

        // Alpha 104 of 255 keeps the outline partly see-through over the preview.
        positiveColor = Color.argb(104,0x32, 0xCD, 0x32);
        timer = null;
        barcodeViews = new ConcurrentHashMap<String, BarcodeFinderView>();

        // Certain Synchronized type tasks require a one lock for them all.
        // This Lock can be used to align processes in this manner.
        lock = new Object();

        selectedView = null;
        selectionView = null;

        barcodeListener = new NoOpBarcodeFinderListener(this);
    }

    //========================================
    // Methods
    //========================================
    //----------------------------------------
    // Public Methods
    //----------------------------------------
    public static Object getLock(AROverlay overlay) {
        return overlay.lock;
    }

    /**
     * Returns the field itself, so callers see and change the same map the overlay draws from.
     */
    public static ConcurrentHashMap<String, BarcodeFinderView> getBarcodeViews(AROverlay overlay) {
        return overlay.barcodeViews;
    }

    public static SensorControl getSensorControl(AROverlay overlay) {
        return overlay.sensorControl;
    }

    public void addBarcodePosition(BarcodePosition barcodePosition) {
        // When highlighting is off, positions are dropped without posting anything.
        if(!highlightBarcodes) {
            return;
        }
        // A new Handler on the main looper runs the task on the UI thread, where views may be
        // added.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new HighlighterCreateTask(this, barcodePosition));
    }

    public void addPositiveBarcode(String indexString) {
        positiveBarcodes.add(indexString);
    }

    public void clearPositiveBarcodes() {
        positiveBarcodes.clear();
    }

    @Override
    public void closeInstance() {
        _activity.getFragmentManager().popBackStackImmediate();
    }

    public BarcodeData getBarcodeAtPosition(float x, float y) {
        BarcodeData data = null;
        // Every view is checked, so when outlines overlap the last match in the map's unspecified
        // iteration order wins, and each match posts its own reset. Coordinates are truncated, so
        // a tap at (120.7, 40.2) is tested as (120, 40); with no match the result is null and
        // selectedView keeps its old value.
        for(Map.Entry<String, BarcodeFinderView> entry: barcodeViews.entrySet()) {
            Rect rect = entry.getValue().getRect();
            if(rect.contains((int)x, (int)y)) {
                data = entry.getValue().getBarcode();
                selectedView = entry.getValue();
                // reset only posts the clear task, so the loop still goes on through the remaining
                // entries.
                reset();
            }
        }
        return data;
    }

    /**
     * Requires selectedView to be set, normally by getBarcodeAtPosition. Selecting twice keeps the
     * one selection view.
     */
    public void markSelection(boolean selected) {
        // Does nothing until both the decoder library and the preview holder are set, the same
        // guard addBarcodeView uses.
        if((cortexLibrary == null) || (cameraPreviewHolder == null)) {
            return;
        }
        if(selected) {
            if(selectionView == null) {
                selectionView = new BarcodeSelectionView(_activity, selectedView.getPoints());
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                selectionView.setLayoutParams(layoutParams);
            }
            // addView throws when the child already has a parent, so the view is added only while
            // it is detached.
            if(selectionView.getParent() == null)
                _rootview.addView(selectionView);
        }
        else {
            if(selectionView != null) {
                _rootview.removeView(selectionView);
                // Dropping the view means the next selection builds a new one from whichever view
                // is selected then.
                selectionView = null;
            }
        }
    }

    /** The reset timer's thread ends with the overlay; startTimer makes a new one when needed. */
    @Override
    public void onDestroy() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // _activity is first set here, so setHighlightBarcodes(true) must come after this to give
        // a new SensorControl a non-null activity.
        _activity = this.getActivity();
        _rotation = this.getRotation();
        // With a non-null _parent, inflate attaches the layout to it and returns _parent itself,
        // so _rootview is that parent and views added later sit beside the inflated layout.
        _rootview = (ViewGroup)inflater.inflate(R.layout.ar_overlay, this._parent);
        _rootview.setBackgroundColor(Color.TRANSPARENT);
        // Metrics are read once here; addBarcodeView uses heightPixels from this snapshot.
        displayMetrics = new DisplayMetrics();
        _activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return _rootview;
    }

    public void removeBarcodePosition(BarcodeData barcodeData) {
        // With no outlines there is nothing to remove, so no task is posted.
        if(barcodeViews.isEmpty()) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new OverlayBarcodeRemoveTask(this, barcodeData));
    }

    public void removeBarcodePositions(ArrayList<BarcodeData> removeList) {
        // Same empty check as removeBarcodePosition; the whole list goes to one posted task.
        if(barcodeViews.isEmpty()) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new OverlayPruneTask(this, removeList));
    }

    public void reset() {
        // Clearing is posted too, so it runs after tasks already queued on the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new OverlayClearTask(this));
    }

    public void setCameraPreviewHolder(RelativeLayout cameraPreviewHolder) {
        this.cameraPreviewHolder = cameraPreviewHolder;
    }

    public void setCameraPreviewSize(Size size) {
        this.previewWidth = size.getWidth();
        this.previewHeight = size.getHeight();
    }

    public void setCameraResolution(Resolution resolution) {
    }

    public void setCortexLibrary(CortexDecoderLibrary library) {
        cortexLibrary = library;
        // library must not be null; its preview view is fetched once here and reused by
        // addBarcodeView.
        cameraPreview = cortexLibrary.getCameraPreview();
    }

    public void setHighlightBarcodes(boolean highlightBarcodes) {
        // Passing null means enabling highlighting creates a fresh SensorControl.
        setHighlightBarcodes(highlightBarcodes, null);
    }

    public void setHighlightBarcodes(boolean highlightBarcodes, SensorControl sensorControl) {
        this.highlightBarcodes = highlightBarcodes;
        this.sensorControl = sensorControl;
        // A given SensorControl is kept as is; with null one is created only when highlighting is
        // on, and turning highlighting off with null clears the field.
        if((sensorControl == null) && highlightBarcodes) {
            this.sensorControl = new SensorControl(_activity);
        }
    }

    public void setPositiveBarcode(String indexString) {
        // Clearing first leaves exactly one positive index, unlike addPositiveBarcode, which
        // appends.
        positiveBarcodes.clear();
        positiveBarcodes.add(indexString);
    }

    public void setPositiveColor(int positiveColor) {
        this.positiveColor = positiveColor;
    }

    public void setNegativeColor(int negativeColor) {
    }

    public void startTimer(long period) {
        // One Timer thread is reused across calls until onDestroy cancels it.
        if(timer == null) {
            timer = new Timer();
        }

        // Cancelling and purging the previous task leaves only the newest reset pending;
        // startTimer(3000) at 0 s and again at 1 s gives one reset at 4 s.
        if(scanTask != null) {
            scanTask.cancel();
            timer.purge();
        }

        // A TimerTask can be scheduled only once, so each call needs a new one; this schedule form
        // runs it once, period milliseconds later.
        scanTask = new OverlayResetTimerTask(this);

        timer.schedule(scanTask, period);
    }

    /**
     * Creates a BarcodeFinderView for the given barcode position and adds it to the overlay.
     */
    public static void addBarcodeView(AROverlay overlay, BarcodePosition barcodePosition, long timestamp, SensorControl.Coordinates coordinates) {
        // Outlines need both the decoder library, for the ROI size, and the preview holder, whose
        // parent gives the visible height.
        if((overlay.cortexLibrary == null) || (overlay.cameraPreviewHolder == null)) {
            return;
        }

        BarcodeFinderView barcodeView;
        switch(overlay._rotation) {
            case Surface.ROTATION_0: {
                int[] positions = barcodePosition.getPositions();
                // The live preview size replaces any value from setCameraPreviewSize.
                overlay.previewWidth = overlay.cameraPreview.getWidth();
                overlay.previewHeight = overlay.cameraPreview.getHeight();
                com.quasavex.util.Size roiSize = overlay.cortexLibrary.getSizeForROI();
                // Scale maps decoder ROI units to preview pixels, e.g. a preview 1080 high over an
                // ROI 720 high gives 1.5; portrait uses the preview width instead.
                float scale = ((overlay._orientation == Configuration.ORIENTATION_PORTRAIT) ? overlay.previewWidth : overlay.previewHeight) / (float) roiSize.height;

                int heightPixels = overlay.displayMetrics.heightPixels;
                ViewGroup holderParent = (ViewGroup) overlay.cameraPreviewHolder.getParent();
                // The two heightPixels terms cancel, so visibleHeight is the measured height of
                // the second child of the holder's parent, which must exist; a preview 1920 tall
                // over a child 1600 tall gives an offset of 160.
                int visibleHeight = heightPixels - (heightPixels - holderParent.getChildAt(1).getMeasuredHeight());

                // Vertical offset when the preview is taller than the visible area.
                int offset = (overlay.previewHeight > visibleHeight) ? (int) ((overlay.previewHeight - visibleHeight) * 0.5) : 0;

                // Decoder coordinates are rotated by 90 degrees relative to the preview.
                int[] points = new int[8];
                // x comes from the decoder's y, flipped against the preview width, and y from the
                // decoder's x less the offset; with scale 1.5, width 1080 and offset 160, decoder
                // point (100, 200) becomes (780, -10). positions must hold at least eight values.
                for(int i = 0; i < 4; ++i) {
                    points[2 * i] = (int) (positions[2 * i + 1] * -1 * scale + overlay.previewWidth);
                    points[2 * i + 1] = (int) (positions[2 * i] * scale - offset);
                }
                barcodeView = new BarcodeFinderView(overlay._activity, barcodePosition.getBarcodeData(), points, overlay.positiveColor);
                break;
            }
            case Surface.ROTATION_90:
            case Surface.ROTATION_180:
            case Surface.ROTATION_270:
                // The other rotations get an empty point array, so getRect and onDraw on such a view
                // would index past its end.
                barcodeView = new BarcodeFinderView(overlay._activity, barcodePosition.getBarcodeData(), new int[0], overlay.positiveColor);
                break;
            default:
                barcodeView = null;
                break;
        }

        // A positive index makes the view draw a numbered dot at its first corner.
        barcodeView.setIndex(barcodePosition.getIndex());
        // Null points keep the array from the constructor; the call still starts the view's
        // age-out timer.
        barcodeView.updatePosition(null, coordinates, timestamp);
        barcodeView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        barcodeView.setBarcodeFinderEventListener(overlay.barcodeListener);
        // Keyed by barcode text, so a later view for the same text takes over the map entry.
        overlay.barcodeViews.put(barcodePosition.getBarcodeData().getBarcode(), barcodeView);
        // This changes the view tree, so the method must run on the main thread.
        overlay._rootview.addView(barcodeView);
    }

    @Override
    public void updateView() {
    }

    //========================================
    // Events
    //========================================
    //----------------------------------------
    // Public Events
    //----------------------------------------
    @Override
    public boolean onBackPressed() {
        // Returns false for every back press, as onScroll does for every scroll.
        return false;
    }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }
}
