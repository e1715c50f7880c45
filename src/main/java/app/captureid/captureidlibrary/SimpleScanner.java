package app.captureid.captureidlibrary;

import android.content.Context;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quasavex.decoder.CortexDecoderLibrary;

import org.json.JSONObject;

/**
 * Simple barcode scanner class wrapping the Cortex Decoder Library.
 */
public class SimpleScanner {
    /**
     * Cleared by closeSharedObject, so the next getSharedObject call builds a fresh scanner.
     */
    public static SimpleScanner instance;

    public CortexDecoderLibrary cortexLibrary;
    public Point displaySize;

    public Context context;

    //-----------------------------------------------------------------------------------------

    public SimpleScanner(Context context) {
        this.context = context;
        // Instantiate the Cortex Decoder Library
        cortexLibrary = CortexDecoderLibrary.sharedObject(context, "");
    }

    //-----------------------------------------------------------------------------------------

    /**
     * Get the shared instance of the barcode scanner, creating it on first use.
     *
     * @param context - Context used to create the instance.
     * @return The shared instance
     */
    public static SimpleScanner getSharedObject(Context context) {
        // The first caller's context is kept. Later contexts are ignored until the instance is
        // closed.
        if (instance == null)
            instance = new SimpleScanner(context);

        return instance;
    }

    //-----------------------------------------------------------------------------------------

    /**
     * Stops the camera preview and invalidates the shared instance.
     */
    public void closeSharedObject() {
        // Holders of the old reference can still reach this object after the static field is
        // cleared.
        cortexLibrary.stopCameraPreview();
        instance = null;
    }

    //-----------------------------------------------------------------------------------------

    public void setDisplaySize(Point displaySize) {
        this.displaySize = displaySize;
    }

    //-----------------------------------------------------------------------------------------

    /**
     * Adds the camera preview to the given ConstraintLayout, inside a BoundedLayout
     * sized from the height of the display size.
     *
     * @param container - the containing ConstraintLayout
     */
    public void startScanner(ConstraintLayout container) {
        // setDisplaySize must have been called first. The display height is passed for all three
        // sizes.
        int height = displaySize.y;
        RelativeLayout layout = new BoundedLayout(context, height, height, height);

        ViewGroup parent;
        // A view can have only one parent, and Android throws if a child that is already attached
        // is added again. The preview is therefore detached from any earlier layout first.
        if (cortexLibrary.getCameraPreview().getParent() != null) {
            parent = ((ViewGroup)cortexLibrary.getCameraPreview().getParent());
            parent.removeView(cortexLibrary.getCameraPreview());
        }

        layout.addView(cortexLibrary.getCameraPreview());
        container.addView(layout);

        // Started only after the preview is attached to the container.
        cortexLibrary.startCameraPreview();
    }

    //-----------------------------------------------------------------------------------------

    public void setConfiguration(JSONObject json) {

    }
}
