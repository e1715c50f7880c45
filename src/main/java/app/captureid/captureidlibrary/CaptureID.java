/*
 * Entry point that keeps one shared CaptureID per process, owns a CameraScanner and passes most
 * scanner settings straight through to it. Results from the camera scanner go to a
 * CaptureResultForwarder built with this object, and notifyListeners fans a result out to every
 * registered ResultListener. On construction it checks the device's build fields and, for certain
 * Zebra models, posts a task to the main looper. Each pass-through method does nothing when
 * cameraScanner is null.
 */
package app.captureid.captureidlibrary;

import app.captureid.internal.CaptureResultForwarder;
import app.captureid.internal.NoOpTC52Task;
import app.captureid.internal.NoOpTC51Task;
import app.captureid.internal.NoOpEC30Task;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.captureid.captureidlibrary.communication.FTPLoader;
import app.captureid.captureidlibrary.result.ResultListener;
import app.captureid.captureidlibrary.result.ResultObject;

import java.util.ArrayList;

import org.json.JSONArray;

public class CaptureID {
    private final static String TAG = CaptureID.class.getSimpleName();
    public static CaptureID sharedInstance =null;
    /**
     * addListener skips duplicates, so each registered listener gets a result once per
     * notifyListeners call.
     */
    public ArrayList<ResultListener> listeners = new ArrayList<>();
    public Activity activity;
    public CameraScanner cameraScanner = null;
    /**
     * Field initialisers run before the constructor body, so the forwarder already exists when the
     * constructor hands it to the camera scanner.
     */
    public ResultListener resultListener = new CaptureResultForwarder(this);

    public static CaptureID getSharedLibrary(Activity activity){
        // Once the instance exists, the activity passed to later calls is ignored and the first
        // caller's activity is kept.
        if(sharedInstance == null){
            sharedInstance = new CaptureID(activity);
        }

        return sharedInstance;
    }

    public CaptureID(Activity activity){
        this.activity = activity;

        // Model checks run only when the manufacturer or the brand matches. The checks are
        // independent, and a model counts as matched if MODEL, DEVICE or PRODUCT equals the listed
        // name; EC30 uses different DEVICE and PRODUCT names.
        if(Build.MANUFACTURER.equals("Zebra Technologies") || Build.BRAND.equals("Zebra")) {

            if(Build.MODEL.equals("TC52") || Build.DEVICE.equals("TC52") || Build.PRODUCT.equals("TC52")) {
                // When the object is built on the main thread, the posted task runs only after
                // this constructor and the caller's current work finish.
                new Handler(Looper.getMainLooper()).post(new NoOpTC52Task(this));
            }

            if(Build.MODEL.equals("TC51") || Build.DEVICE.equals("TC51") || Build.PRODUCT.equals("TC51")) {
                new Handler(Looper.getMainLooper()).post(new NoOpTC51Task(this));
            }

            if (Build.MODEL.equals("EC30") || Build.DEVICE.equals("EC30RT") || Build.PRODUCT.equals("EC30PR")) {
                new Handler(Looper.getMainLooper()).post(new NoOpEC30Task(this));
            }
        }

        // The scanner comes from CameraScanner.getInstance, and its results are routed to the
        // forwarder instead of straight to the public listeners.
        if(cameraScanner == null){
            cameraScanner = CameraScanner.getInstance(this.activity);
            cameraScanner.setResultListener(resultListener);
        }
    }


    public void destroy(){
    }
    public void pause(){
    }
    public void resume(){
    }
    public CameraScanner getCameraScanner(){
        return cameraScanner;
    }
    public static String[] getRequiredPermissions(){
        // Delegates to CameraScanner's static method, so no CaptureID instance is needed.
        return CameraScanner.getRequiredPermissions();
    }

    public void closeSharedLibrary(){
    }
    public void addListener(ResultListener listener){
        if(listeners !=null){
            if(!listeners.contains(listener))
                listeners.add(listener);
        }
    }
    public void removeListener(ResultListener listener){
        if(listeners !=null)
            listeners.remove(listener);
    }
    /**
     * The list is iterated directly, so a listener must not add or remove listeners from inside
     * onResult.
     */
    public static void notifyListeners(CaptureID manager,ResultObject resultObject){
        if(manager.listeners !=null){
            for ( ResultListener l: manager.listeners) {
                l.onResult(resultObject);
            }
        }
    }

    public FTPLoader getFTPLoader(){
        // Returns a new FTPLoader on each call; nothing is cached.
        return  new FTPLoader();
    }

    public void startDecoding(ResultListener listener) {
        if(cameraScanner != null){
            cameraScanner.startDecoding(listener);
        }
    }
    public void enableBeepPlayer(boolean status) {
        if(cameraScanner != null){
            cameraScanner.enableBeepPlayer(status);
        }
    }
    public void changeBeepPlayerSound(String file_name) {
        if(cameraScanner != null){
            cameraScanner.changeBeepPlayerSound(file_name);
        }
    }
    public void enableVibrateOnScan(boolean status) {
        if(cameraScanner != null){
            cameraScanner.enableVibrateOnScan(status);
        }
    }
    public void enableContinuousScan(boolean status) {
        if(cameraScanner != null){
            cameraScanner.enableContinuousScan(status);
        }
    }
    public void setNumberOfBarcodesToDecode(int barcodesCount) {
        if(cameraScanner != null){
            cameraScanner.setNumberOfBarcodesToDecode(barcodesCount);
        }
    }
    public void setSymbologyProperties(JSONArray symbologyArray) {
        if(cameraScanner != null){
            cameraScanner.setSymbologyProperties(symbologyArray);
        }
    }
    public void enableAugmentedReality(boolean status) {
        if(cameraScanner != null){
            cameraScanner.enableAugmentedReality(status);
        }
    }
    public void enableAllDecoders(boolean status) {
        if(cameraScanner != null){
            cameraScanner.enableAllDecoders(status);
        }
    }
    public void enablePreviewButtons(boolean status) {
        if(cameraScanner != null){
            // The public name differs from the scanner call: preview buttons map to
            // enableControlButtons.
            cameraScanner.enableControlButtons(status);
        }
    }
    public void activateEDKLicense(String domain, String licenseKey) {
        // Unlike the other pass-throughs, this one also requires the scanner to have a decoder;
        // otherwise the license call is skipped without any notice.
        if(cameraScanner != null && cameraScanner.getDecoder()!=null){
            cameraScanner.activateEDKLicense(domain,licenseKey);
        }
    }
    public void setPicklistMode(boolean status) {
        if(cameraScanner != null){
            cameraScanner.setPicklistMode(status);
        }
    }

}
