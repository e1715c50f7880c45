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
        if (instance == null)
            instance = new SimpleScanner(context);

        return instance;
    }

    //-----------------------------------------------------------------------------------------

    /**
     * Stops the camera preview and invalidates the shared instance.
     */
    public void closeSharedObject() {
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
     * @param c - the containing ConstraintLayout
     */
    public void startScanner(ConstraintLayout c) {
        int l = displaySize.y;
        RelativeLayout rl = new BoundedLayout(context, l, l, l);

        ViewGroup g;
        if (cortexLibrary.getCameraPreview().getParent() != null) {
            g = ((ViewGroup)cortexLibrary.getCameraPreview().getParent());
            g.removeView(cortexLibrary.getCameraPreview());
        }

        rl.addView(cortexLibrary.getCameraPreview());
        c.addView(rl);

        cortexLibrary.startCameraPreview();
    }

    //-----------------------------------------------------------------------------------------

    public void setConfiguration(JSONObject json) {

    }
}
