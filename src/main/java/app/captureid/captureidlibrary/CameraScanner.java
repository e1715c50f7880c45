/*
 * Wraps the process-wide decoder for one activity as a BarcodeScanner. startDecoding either opens
 * the decoder fragment or, when that fragment already has an attached view, reapplies the settings
 * and restarts the preview. setupScannerView instead embeds the camera preview in place of one of
 * the app's views. Decoder results go through relay, which gives feedback, writes decoded text
 * into the info view, and passes each result to the scanner's listener and to the one handed to
 * startDecoding. An optional scan timeout lives on a java.util.Timer that setScanTimeout replaces
 * and stopDecoding cancels. The static accessors give the helper classes of app.captureid.internal
 * direct reach into this object's fields.
 */
package app.captureid.captureidlibrary;

import app.captureid.internal.DecoderCallback;
import app.captureid.internal.FlashClickListener;
import app.captureid.internal.LicenseResultHandler;
import app.captureid.internal.ScanTimeoutStarter;
import app.captureid.internal.ScanButtonListener;
import app.captureid.internal.ScanInfoToggleListener;
import app.captureid.internal.ScannerClickListener;
import app.captureid.internal.ScannerControlsUpdater;
import app.captureid.internal.ScannerFragmentListener;
import app.captureid.internal.ScannerTimerTask;
import app.captureid.internal.ScannerViewDetacher;
import app.captureid.internal.ScannerViewResetter;
import app.captureid.internal.ScannerViewSetup;
import app.captureid.internal.ZoomClickListener;

import android.Manifest;
import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import app.captureid.captureidlibrary.listeners.DecoderEventListener;
import app.captureid.captureidlibrary.result.BarcodeDataList;
import app.captureid.captureidlibrary.result.ResultListener;
import app.captureid.captureidlibrary.result.ResultObject;
import app.captureid.captureidlibrary.util.Configuration;
import app.captureid.captureidlibrary.util.SymbologyType;

import com.quasavex.decoder.CortexDecoderLibrary;

import java.text.SimpleDateFormat;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The scanner that uses the device's camera: it opens the decoder fragment over the activity, or
 * shows the preview inside one of the app's views, and turns what the decoder finds into results.
 */
public class CameraScanner extends BarcodeScanner {
    public static final String TAG = CameraScanner.class.getSimpleName();

    /**
     * Set by getInstance and cleared by onDestroy, so the first getInstance after a destroy builds
     * a new scanner. Until then, later getInstance calls return this object whatever activity they
     * pass.
     */
    public static CameraScanner instance;

    /**
     * Settings of a scan: scanTimeout in milliseconds, 0 for none.
     */
    public static class DecoderSettings {
        /**
         * setScanTimeout schedules a timer only for values above zero, so negative values also
         * mean no timeout.
         */
        public long scanTimeout = 0;
    }

    public final Activity activity;
    public final CortexDecoderLibrary decoder;
    public final DecoderSettings decoderSettings = new DecoderSettings();
    public final BarcodeDataList barcodeList = new BarcodeDataList();
    /**
     * Month before day, with a 24-hour clock; it is handed out through getScanTime.
     */
    public final SimpleDateFormat scanTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    public final FragmentListener fragmentListener = new ScannerFragmentListener(this);
    public final DecoderEventListener scanButtonListener = new ScanButtonListener(this);
    /** Results go to the scanner's listener and to the one startDecoding was given. */
    public final ResultListener resultRelay = this::relay;
    /**
     * Null until the first startDecoding fills it from DecoderFragment.getInstance, which is why
     * enableAugmentedReality and setPicklistMode check it before use.
     */
    public DecoderFragment captureView;
    /**
     * Kept only for relay, which forwards each result to it besides the scanner's own listener.
     */
    public ResultListener decodeListener;
    /**
     * Non-null only while a timeout is scheduled; cancelScanTimeout cancels it and sets it back to
     * null.
     */
    public Timer scanTimer;

    public boolean continuousScan = false;
    public boolean beepEnabled = false;
    public String beepSound;
    public boolean vibrateOnScan = false;
    public boolean augmentedReality = false;
    public boolean controlButtons = true;
    public boolean picklistMode = false;
    /**
     * Pushed to the decoder by initPreview and setupScannerView; the decoder itself raises any
     * count below 1 to 1.
     */
    public int barcodesToDecode = 1;
    public boolean flashOn = false;
    /**
     * Starts at 1, no zoom, and is changed only by zoom(), which doubles it until it would pass
     * the camera's maximum.
     */
    public float zoomLevel = 1;

    // The scanner shown inside one of the app's views.
    public View movedView;
    public View previewView;
    public View infoView;
    public View zoomButton;
    public View flashButton;
    /**
     * Set only through setRunning; when true, onResume restarts the preview even without an
     * attached fragment.
     */
    public boolean running;
    /**
     * This field and the views above are filled by setupScannerView and stay null until it has
     * run.
     */
    public boolean infoVisible;
    public boolean aimVisible = true;
    public boolean flashVisible = true;
    public Animation infoShowAnimation;
    public Animation infoHideAnimation;

    /**
     * sharedObject returns the decoder that already exists, if any, so the callbacks set here
     * replace those of any earlier scanner on the same decoder.
     */
    public CameraScanner(Activity activity) {
        super(activity);
        this.activity = activity;
        _hasMultiBarcodeSupport = true;
        decoder = CortexDecoderLibrary.sharedObject(activity, "");
        decoder.setCallback(new DecoderCallback(this));
        decoder.setLicenseCallback(new LicenseResultHandler(this));
    }

    public static CameraScanner getInstance(Activity activity) {
        if (instance == null) {
            instance = new CameraScanner(activity);
        }
        return instance;
    }

    public static String[] getRequiredPermissions() {
        // CAMERA backs the preview and VIBRATE the vibration that feedback gives on a decode.
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.VIBRATE};
    }

    //---------------------------------------------------------------- accessors of app.captureid.internal

    public static DecoderFragment getCaptureView(CameraScanner scanner) {
        return scanner.captureView;
    }

    public static BarcodeDataList getBarcodeList(CameraScanner scanner) {
        return scanner.barcodeList;
    }

    public static boolean isContinuousScan(CameraScanner scanner) {
        return scanner.continuousScan;
    }

    public static CortexDecoderLibrary getCamera(CameraScanner scanner) {
        return scanner.decoder;
    }

    public static SimpleDateFormat getScanTime(CameraScanner scanner) {
        return scanner.scanTime;
    }

    public static ResultListener getResultListener(CameraScanner scanner) {
        return scanner.resultRelay;
    }

    public static DecoderSettings getDecoderSettings(CameraScanner scanner) {
        return scanner.decoderSettings;
    }

    public static FragmentListener getFragmentListener(CameraScanner scanner) {
        return scanner.fragmentListener;
    }

    public static boolean isAimVisible(CameraScanner scanner) {
        return scanner.aimVisible;
    }

    public static boolean isFlashVisible(CameraScanner scanner) {
        return scanner.flashVisible;
    }

    public static View getZoomButton(CameraScanner scanner) {
        return scanner.zoomButton;
    }

    public static View getFlashButton(CameraScanner scanner) {
        return scanner.flashButton;
    }

    public static boolean isInfoVisible(CameraScanner scanner) {
        return scanner.infoVisible;
    }

    public static void setInfoVisible(CameraScanner scanner, boolean visible) {
        scanner.infoVisible = visible;
        // INVISIBLE rather than GONE, so the info view keeps its place in the layout while hidden.
        scanner.infoView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public static View getInfoView(CameraScanner scanner) {
        return scanner.infoView;
    }

    public static Animation getInfoShowAnimation(CameraScanner scanner) {
        return scanner.infoShowAnimation;
    }

    public static Animation getInfoHideAnimation(CameraScanner scanner) {
        return scanner.infoHideAnimation;
    }

    public static View getMovedView(CameraScanner scanner) {
        return scanner.movedView;
    }

    public static void setMovedView(CameraScanner scanner, View view) {
        scanner.movedView = view;
    }

    public static View getPreviewView(CameraScanner scanner) {
        return scanner.previewView;
    }

    public static void setRunning(CameraScanner scanner, boolean running) {
        scanner.running = running;
    }

    public static void onLicenseValid(CameraScanner scanner) {
        // Availability is only ever set to true here; nothing in this class sets it back.
        scanner._isScannerAvailable = true;
    }

    //---------------------------------------------------------------- decoding

    @Override
    public void startDecoding(ResultListener listener) {
        decodeListener = listener;
        // Each start drops the barcodes collected by the previous scan.
        barcodeList.clear();
        captureView = DecoderFragment.getInstance(activity);
        // A fragment that already has its view and is attached is not reopened: the settings are
        // reapplied and the camera preview restarted at once.
        if (captureView.getView() != null && captureView.isAdded()) {
            initPreview(this);
            decoder.startCameraPreview();
            return;
        }
        // Otherwise the fragment gets this scanner's fragment listener and button listener before
        // it opens.
        captureView.addFragmentListener(fragmentListener);
        captureView.setDecoderEventListener(scanButtonListener);
        captureView.open();
    }

    /**
     * Applies the scanner's settings to the opened fragment and the decoder, and starts decoding;
     * the scan timeout is armed once the preview runs.
     */
    public static void initPreview(CameraScanner scanner) {
        scanner.captureView.enableHighlightBarcodes(scanner.augmentedReality);
        scanner.captureView.setPicklistMode(scanner.picklistMode);
        scanner.captureView.getControlOverlay().enableButtons(scanner.controlButtons);
        scanner.decoder.setNumberOfBarcodesToDecode(scanner.barcodesToDecode);
        // Picklist mode and region-of-interest decoding are switched together, so in picklist mode
        // the decoder reads only the central region.
        scanner.decoder.enableROIDecoding(scanner.picklistMode);
        scanner.decoder.startDecoding();
        // Posted to the main looper, so the ScanTimeoutStarter runs on the UI thread after the
        // current work rather than inside this call.
        new Handler(Looper.getMainLooper()).post(new ScanTimeoutStarter(scanner));
    }

    @Override
    public void stopDecoding() {
        // Besides stopping the decoder, this cancels any scheduled timeout timer.
        decoder.stopDecoding();
        cancelScanTimeout();
    }

    /** A decode starts the scan sequence anew: a running scan's timeout counts from now. */
    public static void resetDecodeState(CameraScanner scanner) {
        // Only a running decoder gets a fresh timer. setScanTimeout cancels the old timer first,
        // so the timeout now counts from this decode.
        if (scanner.decoder.isDecoding()) {
            setScanTimeout(scanner, scanner.decoderSettings.scanTimeout);
        }
    }

    public static void setScanTimeout(CameraScanner scanner, long timeout) {
        // Cancelling first keeps at most one timer alive. A cancelled Timer cannot schedule again,
        // which is why a new one is made each time.
        scanner.cancelScanTimeout();
        if (timeout > 0) {
            scanner.scanTimer = new Timer();
            scanner.scanTimer.schedule(new ScannerTimerTask(scanner), timeout);
        }
    }

    private void cancelScanTimeout() {
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
    }

    /** No barcode came in time: decoding stops and the listeners hear "scanTimeout". */
    public static void onScanTimeout(CameraScanner scanner) {
        // Both steps run on the UI thread in this order, so the decoder has stopped before any
        // listener hears scanTimeout.
        scanner.activity.runOnUiThread(() -> {
            scanner.stopDecoding();
            scanner.resultRelay.onResult(new ResultObject("scanTimeout", true));
        });
    }

    private void relay(ResultObject result) {
        String name = result.getFunctionName();
        // Only single and multiple decode results give feedback and update the info text; other
        // results, such as scanTimeout, pass straight on.
        if ("receivedDecodedData".equals(name) || "receivedMultipleDecodedData".equals(name)) {
            feedback();
            // instanceof is also false while infoView is null, before setupScannerView has run, so
            // only the in-view scanner shows the text.
            if (infoView instanceof TextView) {
                ((TextView) infoView).setText(result.getStringValue());
            }
        }
        notifyListener(result);
        // The identity check keeps a listener that is also the scanner's _listener from being
        // called a second time here.
        if (decodeListener != null && decodeListener != _listener) {
            decodeListener.onResult(result);
        }
    }

    /** The beep and the vibration of a decode, when they are on. */
    private void feedback() {
        if (beepEnabled) {
            try {
                // A set sound file is played by a new MediaPlayer on each decode, which releases
                // itself once playback completes. Without a file, a 150 ms beep plays on the
                // notification stream at volume 100.
                if (beepSound != null) {
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(beepSound);
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.prepare();
                    player.start();
                } else {
                    new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100).startTone(ToneGenerator.TONE_PROP_BEEP, 150);
                }
            } catch (Exception e) {
                Log.d(TAG, "beep failed: " + e);
            }
        }
        if (vibrateOnScan) {
            Vibrator vibrator = activity.getSystemService(Vibrator.class);
            // getSystemService may give null, and vibration is then skipped.
            if (vibrator != null) {
                // A single 100 ms vibration at the device's default strength.
                vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
            }
        }
    }

    //---------------------------------------------------------------- configuration

    @Override
    public void enableBeepPlayer(boolean status) {
        beepEnabled = status;
    }

    /** The beep plays this sound file instead of the tone. */
    public void changeBeepPlayerSound(String fileName) {
        beepSound = fileName;
    }

    public void enableVibrateOnScan(boolean status) {
        vibrateOnScan = status;
    }

    public void enableContinuousScan(boolean status) {
        continuousScan = status;
    }

    @Override
    public void setNumberOfBarcodesToDecode(int barcodesCount) {
        barcodesToDecode = barcodesCount;
        // The count is both stored, for later initPreview and setupScannerView calls, and passed
        // to the decoder at once.
        decoder.setNumberOfBarcodesToDecode(barcodesCount);
    }

    /**
     * Each entry names a symbology and whether to decode it, for example
     * {"SymbologyType": "SymbologyType_QR", "Enabled": false}.
     */
    @Override
    public void setSymbologyProperties(JSONArray symbologyArray) {
        // A bad entry is logged and skipped while the remaining entries still apply. A bad entry
        // is one with a missing key, a wrong value type, or a name that valueOf rejects.
        for (int i = 0; i < symbologyArray.length(); i++) {
            try {
                JSONObject symbology = symbologyArray.getJSONObject(i);
                // The name is looked up in the decoder's own SymbologyType enum, not in the util
                // SymbologyType this class returns.
                Configuration.enableDecoder(_context,
                        com.quasavex.symbology.SymbologyType.valueOf(symbology.getString("SymbologyType")),
                        symbology.getBoolean("Enabled"));
            } catch (JSONException | IllegalArgumentException e) {
                Log.d(TAG, "setSymbologyProperties: " + e.getMessage());
            }
        }
    }

    @Override
    public void enableAllDecoders(boolean status) {
        // Every symbology the decoder's enum knows gets the same status.
        for (com.quasavex.symbology.SymbologyType type : com.quasavex.symbology.SymbologyType.values()) {
            Configuration.enableDecoder(_context, type, status);
        }
    }

    public void enableAugmentedReality(boolean status) {
        augmentedReality = status;
        // With no fragment yet, only the field changes; initPreview applies it later.
        if (captureView != null) {
            captureView.enableHighlightBarcodes(status);
        }
    }

    public void enableControlButtons(boolean status) {
        controlButtons = status;
        // Run on the UI thread, since this may be called from another thread and the updater works
        // on views.
        activity.runOnUiThread(new ScannerControlsUpdater(this, status));
    }

    /** Picklist mode decodes only the barcode in the middle, under the aim. */
    public void setPicklistMode(boolean status) {
        picklistMode = status;
        // Unlike augmented reality, picklist mode reaches the decoder right away, even before any
        // fragment exists.
        decoder.enableROIDecoding(status);
        if (captureView != null) {
            captureView.setPicklistMode(status);
        }
    }

    public CortexDecoderLibrary getDecoder() {
        return decoder;
    }

    /** The outcome reaches the listener as "onActivationResult". */
    public void activateEDKLicense(String domain, String licenseKey) {
        decoder.activateLicense(licenseKey);
    }

    @Override
    public SymbologyType toSymbologyType(Object obj) {
        // The argument must be an enum constant, or the cast throws ClassCastException. The result
        // carries the constant's name, for example SymbologyType_QR.
        return new SymbologyType(((Enum<?>) obj).name());
    }

    //---------------------------------------------------------------- camera controls

    public void toggleFlash() {
        // The flag flips even on a camera without a torch, where setTorch then does nothing.
        flashOn = !flashOn;
        decoder.setTorch(flashOn);
    }

    public static void toggleFlash(CameraScanner scanner) {
        scanner.toggleFlash();
    }

    /** Each zoom doubles the zoom level, and past the camera's maximum goes back to none. */
    public void zoom() {
        // With a maximum of 5, the level goes 1, 2, 4, and then 8 > 5 brings it back to 1. A
        // maximum below 2 keeps the level at 1.
        zoomLevel = zoomLevel * 2 > decoder.getMaxZoom() ? 1 : zoomLevel * 2;
        decoder.setCameraZoom(true, zoomLevel);
    }

    //---------------------------------------------------------------- the scanner inside an app view

    /**
     * Shows the camera preview, with its aim, flash, zoom and info, in place of the given view,
     * inset by left, top and right pixels; resetScannerView puts the view back.
     */
    public void showScannerInView(View view, int left, int top, int right) {
        activity.runOnUiThread(new ScannerViewSetup(this, view, left, top, right));
    }

    public void resetScannerView() {
        // The view swap is queued to the UI thread, while decoding and the preview stop right here
        // in the calling thread.
        activity.runOnUiThread(new ScannerViewResetter(this));
        stopDecoding();
        decoder.stopCameraPreview();
    }

    public static void setupScannerView(CameraScanner scanner, View view, int left, int top, int right) {
        // Must run on the UI thread with a view whose parent is a ViewGroup, or the cast fails.
        ViewGroup parent = (ViewGroup) view.getParent();
        // Inflated against the parent only for its layout params; false keeps it unattached until
        // addView below.
        ViewGroup container = (ViewGroup) LayoutInflater.from(scanner.activity).inflate(R.layout.scanner_view, parent, false);
        // The container takes the view's index and layout params, so it sits exactly where the
        // view was, and the view itself moves into the container's scanner_moved slot.
        int index = parent.indexOfChild(view);
        parent.removeView(view);
        parent.addView(container, index, view.getLayoutParams());
        ((ViewGroup) container.findViewById(R.id.scanner_moved)).addView(view);
        scanner.movedView = view;

        scanner.previewView = container.findViewById(R.id.scanner_view);
        // The preview's params must be MarginLayoutParams; the bottom margin is always set to 0.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scanner.previewView.getLayoutParams();
        params.setMargins(left, top, right, 0);
        scanner.previewView.setLayoutParams(params);

        View cameraPreview = scanner.decoder.getCameraPreview();
        // A view can have only one parent, so the shared camera preview is first taken out of any
        // holder it is still in.
        if (cameraPreview.getParent() != null) {
            ((ViewGroup) cameraPreview.getParent()).removeView(cameraPreview);
        }
        ViewGroup previewHolder = container.findViewById(R.id.scanner_preview);
        previewHolder.addView(cameraPreview);
        previewHolder.setOnClickListener(new ScannerClickListener(scanner));

        container.findViewById(R.id.scanner_aim).setVisibility(scanner.aimVisible ? View.VISIBLE : View.GONE);
        scanner.flashButton = container.findViewById(R.id.scanner_flash);
        scanner.flashButton.setOnClickListener(new FlashClickListener(scanner));
        scanner.zoomButton = container.findViewById(R.id.scanner_zoom);
        scanner.zoomButton.setOnClickListener(new ZoomClickListener(scanner));
        scanner.infoView = container.findViewById(R.id.scanner_info);
        // The info view starts hidden on each setup.
        scanner.infoVisible = false;
        // 300 ms fades in and out, handed to the info toggle through the accessors.
        scanner.infoShowAnimation = new AlphaAnimation(0, 1);
        scanner.infoShowAnimation.setDuration(300);
        scanner.infoHideAnimation = new AlphaAnimation(1, 0);
        scanner.infoHideAnimation.setDuration(300);
        container.findViewById(R.id.scanner_info_button).setOnClickListener(new ScanInfoToggleListener(scanner));

        // Unlike initPreview, this arms no scan timeout and applies neither picklist nor
        // region-of-interest settings; it only sets the barcode count and starts decoding.
        scanner.decoder.startCameraPreview();
        new ScannerControlsUpdater(scanner, scanner.controlButtons).run();
        scanner.decoder.setNumberOfBarcodesToDecode(scanner.barcodesToDecode);
        scanner.decoder.startDecoding();
    }

    //---------------------------------------------------------------- life cycle

    @Override
    public void onResume() {
        // Only the preview comes back, either for the running in-view scanner or for an attached
        // fragment; decoding, stopped by onPause, is not restarted here.
        if (running || (captureView != null && captureView.isAdded())) {
            decoder.startCameraPreview();
        }
    }

    @Override
    public void onPause() {
        stopDecoding();
        decoder.stopCameraPreview();
    }

    @Override
    public void onDestroy() {
        // Views are detached on the UI thread, then the camera stops and the decoder closes.
        // Clearing instance lets the next getInstance build a fresh scanner with a fresh decoder.
        activity.runOnUiThread(new ScannerViewDetacher(this));
        onPause();
        decoder.closeSharedObject();
        instance = null;
    }
}
