/*
 * Frame layout holding the camera preview view of a CortexDecoderLibrary object, kept as one
 * shared instance. getSharedObject creates the instance on first use and restarts the preview on
 * every call.
 */
package app.captureid.captureidlibrary;

import android.content.Context;
import android.widget.FrameLayout;

import com.quasavex.decoder.CortexDecoderLibrary;

public class CIDScanView extends FrameLayout {

    public static CIDScanView sharedInstance =null;
    public CortexDecoderLibrary decoderLibrary = null;
    public CIDScanView(Context context) {
        super(context);
        decoderLibrary = CortexDecoderLibrary.sharedObject(context,"");
    }
    public static CIDScanView getSharedObject(Context context ){
        if(sharedInstance == null){
            sharedInstance = new CIDScanView(context);
        }
        sharedInstance.startScanner();
        return sharedInstance;
    }

    public void startScanner (){
        // Removing before adding keeps the preview from being attached twice when startScanner
        // runs on a view that has already started.
        removeView(decoderLibrary.getCameraPreview());
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(decoderLibrary.getCameraPreview());
        decoderLibrary.startCameraPreview();
    }
    public void stopScanner(){

        removeView(decoderLibrary.getCameraPreview());
        decoderLibrary.stopCameraPreview();
    }

    public void startDecode(){

    }

}
