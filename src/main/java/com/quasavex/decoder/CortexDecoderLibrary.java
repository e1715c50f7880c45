/*
 * Three handler threads split the work. The worker thread opens cameras and runs licence, camera
 * and PNG-saving tasks. The decode thread gets the frames and runs the native decode. The stats
 * thread holds the delayed decode-rate log. Frames from Camera1.onPreviewFrame, or from the
 * ImageReader whose listener runs on the decode thread, pass takeFrame, which admits one frame at
 * a time while decoding is on. doDecode then decodes the whole frame or the region of interest,
 * and report posts the outcome to the main thread.
 */
package com.quasavex.decoder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.quasavex.device.DeviceInfo;
import com.quasavex.internal.Debug;
import com.quasavex.licensing.LicenseCallback;
import com.quasavex.symbology.Symbologies;
import com.quasavex.symbology.SymbologyType;
import com.quasavex.util.Size;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The barcode decoder: runs the camera preview (Camera2 unless the device's Camera2 is broken or
 * missing, else Camera1), hands each frame to the native decoder behind the licence check, and
 * reports what it finds to its CortexDecoderLibraryCallback on the main thread.
 */
public class CortexDecoderLibrary {

    public enum LicenseType {
        CD_License_Default,
        CD_License_Gemalto,
    }

    private static final String TAG = "CDL";
    /** The preview size asked of the camera. */
    private static final int PREVIEW_WIDTH = 1280;
    private static final int PREVIEW_HEIGHT = 720;
    /** The region of interest, as fractions of the preview's parent view: its central part. */
    private static final float ROI_MARGIN = 0.25f;

    static LicenseType licenseType = LicenseType.CD_License_Default;
    /** Frames decoded since the decode-rate log last ran. */
    static int decodeCount;

    static CortexDecoderLibrary sharedObject;
    /**
     * Built lazily by getNativeLibrary and shared by every decoder; closeSharedObject does not
     * clear it.
     */
    static CortexNativeLibrary nativeLibrary;

    final Context context;
    final String cameraId;
    LicenseCallback callback;
    CortexDecoderLibraryCallback decoderCallback;
    final SharedPreferences preferences;
    /**
     * One editor is taken at construction and kept for the object's whole life.
     */
    final SharedPreferences.Editor preferencesEditor;

    /**
     * Results and autofocus tasks run on the main thread through this handler.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final HandlerThread workerThread = new HandlerThread("CDL.worker");
    final HandlerThread decodeThread = new HandlerThread("CDL.decode");
    final HandlerThread statsThread = new HandlerThread("CDL.stats");
    final Handler workerHandler;
    final Handler decodeHandler;
    final Handler statsHandler;

    boolean continuousAutoFocus = true;
    long autoFocusInterval = 2000;

    /** While set, the preview, decoded and result images are saved here as PNG. */
    String imageDirectory;
    /**
     * A non-null value blocks new images of that kind, because doDecode and savePngs make one only
     * while the field is null.
     */
    Bitmap pendingPreviewPng;
    Bitmap pendingDecodedPng;
    Bitmap pendingResultPng;

    /**
     * volatile because it is set from the caller's thread and read on the camera and decode
     * threads.
     */
    private volatile boolean decoding;
    /**
     * Set by takeFrame when a frame is admitted and cleared at the end of doDecode, so the decode
     * thread holds at most one frame at a time.
     */
    private volatile boolean frameInDecode;
    /**
     * Used to scale the region of interest and by getSizeForROI; setImageSize updates it.
     */
    private int imageWidth = PREVIEW_WIDTH;
    private int imageHeight = PREVIEW_HEIGHT;
    private boolean roiDecoding;
    /**
     * Starts as the whole default image until translateRoiCoordinates replaces it.
     */
    private Rect roi = new Rect(0, 0, PREVIEW_WIDTH, PREVIEW_HEIGHT);
    /**
     * Only whether the level is above 0 reaches the native decoder.
     */
    private int toleranceLevel;
    private int barcodesToDecode = 1;
    /**
     * The last ten decode times, newest first. The list is locked on itself because the decode
     * thread writes it while callers read it.
     */
    private final LinkedList<Integer> decodeTimes = new LinkedList<>();

    private final boolean useCamera2;
    final Camera1 camera1;
    final Camera2 camera2;

    private CortexDecoderLibrary(Context context, String cameraId) {
        this.context = context;
        this.cameraId = cameraId;
        preferences = context.getSharedPreferences(Symbologies.PREFERENCES, Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // The threads start before their handlers are made, because a HandlerThread has no looper
        // to give until it has started.
        workerThread.start();
        decodeThread.start();
        statsThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        decodeHandler = new Handler(decodeThread.getLooper());
        statsHandler = new Handler(statsThread.getLooper());
        // A device that DeviceInfo flags as having broken Camera2, or one without a suitable back
        // camera, uses Camera1. Exactly one of camera1 and camera2 is non-null.
        String camera2Id = DeviceInfo.isCamera2Broken() ? null : camera2Id(context);
        useCamera2 = camera2Id != null;
        camera1 = useCamera2 ? null : new Camera1(this);
        camera2 = useCamera2 ? new Camera2(this, camera2Id) : null;
    }

    /** The one decoder of the process. */
    public static synchronized CortexDecoderLibrary sharedObject(Context context, String cameraId) {
        // Later calls return the existing decoder and ignore their context and camera id.
        if (sharedObject == null) {
            sharedObject = new CortexDecoderLibrary(context, cameraId);
        }
        return sharedObject;
    }

    static synchronized CortexNativeLibrary getNativeLibrary() {
        if (nativeLibrary == null) {
            nativeLibrary = new CortexNativeLibrary();
        }
        return nativeLibrary;
    }

    /** Stops the camera, quits the handler threads and lets the next sharedObject make a new decoder. */
    public void closeSharedObject() {
        // Frames and the camera stop first. The tasks that end each thread are then posted, so
        // they run after the work already queued there.
        stopDecoding();
        stopCameraPreview();
        workerHandler.post(new ReleaseThreadTask(this, workerThread));
        decodeHandler.post(new StopThreadTask(this, decodeThread));
        statsHandler.post(new StopThreadTask(this, statsThread));
        // The static is cleared only while it still points at this decoder, so closing an older
        // instance never drops a newer one.
        synchronized (CortexDecoderLibrary.class) {
            if (sharedObject == this) {
                sharedObject = null;
            }
        }
    }

    /** A back camera that Camera2 drives itself, not through the legacy layer. */
    private static String camera2Id(Context context) {
        // Returns the first back-facing camera whose hardware level is not LEGACY. Front cameras,
        // LEGACY-only devices and any lookup error give null, which selects Camera1.
        try {
            CameraManager manager = context.getSystemService(CameraManager.class);
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                Integer level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK && level != null
                        && level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    return id;
                }
            }
        } catch (CameraAccessException | RuntimeException e) {
            Debug.warn(TAG, "Camera2 is not available", e);
        }
        return null;
    }

    public void setCallback(CortexDecoderLibraryCallback callback) {
        this.decoderCallback = callback;
    }

    public void setLicenseCallback(LicenseCallback callback) {
        this.callback = callback;
    }

    /** Runs a result on the main thread, where the callbacks are heard. */
    void sync(Runnable task) {
        mainHandler.post(task);
    }

    // ---------------------------------------------------------------- camera

    public View getCameraPreview() {
        return useCamera2 ? camera2.previewView : camera1.getCameraPreview();
    }

    public void startCameraPreview() {
        // Camera2 opens asynchronously, so this returns before the camera is ready; the capture
        // session is made in onCameraOpened.
        if (useCamera2) {
            camera2.open();
            return;
        }
        // An already open Camera1 is handed to a CameraRestartTask on the worker thread, and this
        // returns at once.
        if (camera1.camera != null) {
            workerHandler.post(new CameraRestartTask(camera1));
            return;
        }
        // The one-element array carries the worker's answer back to this thread, and the latch
        // lets this thread wait for it.
        boolean[] available = new boolean[1];
        CountDownLatch checked = new CountDownLatch(1);
        workerHandler.post(new CameraCheckTask(camera1, available, checked));
        await(checked);
        if (available[0]) {
            // The worker runs tasks in order, so the countDown posted after CameraInitTask fires
            // only once that task has finished. Waiting on it waits for the init, and startPreview
            // then runs on the calling thread.
            CountDownLatch opened = new CountDownLatch(1);
            workerHandler.post(new CameraInitTask(camera1));
            workerHandler.post(opened::countDown);
            await(opened);
            camera1.startPreview();
        }
    }

    public void stopCameraPreview() {
        if (useCamera2) {
            camera2.close();
        } else {
            camera1.release();
        }
    }

    void onCameraOpened() {
        camera2.createSession();
    }

    void scheduleAutoFocus(Runnable task, long delay) {
        // Removing first keeps at most one pending run per task, however often it is scheduled.
        mainHandler.removeCallbacks(task);
        mainHandler.postDelayed(task, delay);
    }

    private static void await(CountDownLatch latch) {
        try {
            // Waits at most 5 seconds and ignores whether the count reached zero. An interrupt
            // ends the wait early and restores the thread's interrupt flag.
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Camera2 counts as zoomable when its maximum digital zoom is above 1. Camera1 asks its
     * parameters and answers false while no camera is open.
     */
    public boolean isZoomSupported() {
        if (useCamera2) {
            return camera2.maxZoom() > 1;
        }
        Camera.Parameters parameters = camera1.parameters();
        return parameters != null && parameters.isZoomSupported();
    }

    public float getMaxZoom() {
        if (useCamera2) {
            return camera2.maxZoom();
        }
        if (!isZoomSupported()) {
            return 1;
        }
        List<Integer> ratios = camera1.parameters().getZoomRatios();
        // Camera1 zoom ratios are percentages, so a last ratio of 400 gives 4.0.
        return ratios.get(ratios.size() - 1) / 100f;
    }

    /** Zooms to the nearest level the camera offers at or above zoomLevel; disabled, back to 1. */
    public void setCameraZoom(boolean enable, float zoomLevel) {
        // With a maximum of 4, a request of 6 becomes 4 and one of 0.5 becomes 1; when disabled,
        // the level is always 1.
        float level = enable ? Math.max(1, Math.min(zoomLevel, getMaxZoom())) : 1;
        if (useCamera2) {
            camera2.setZoom(level);
        } else if (isZoomSupported()) {
            Camera.Parameters parameters = camera1.parameters();
            List<Integer> ratios = parameters.getZoomRatios();
            int index = 0;
            // Stops at the first ratio at or above level × 100, or at the last one. Ratios 100,
            // 150, 200, 300 at level 1.8 pass 100 and 150 and stop at 200, index 2.
            while (index < ratios.size() - 1 && ratios.get(index) < level * 100) {
                index++;
            }
            parameters.setZoom(index);
            camera1.camera.setParameters(parameters);
        }
    }

    public boolean hasTorch() {
        if (useCamera2) {
            return camera2.hasFlash();
        }
        Camera.Parameters parameters = camera1.parameters();
        List<String> modes = parameters == null ? null : parameters.getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void setTorch(boolean on) {
        // Without a torch, or with no open Camera1, nothing happens.
        if (!hasTorch()) {
            return;
        }
        if (useCamera2) {
            camera2.setTorch(on);
        } else {
            Camera.Parameters parameters = camera1.parameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera1.camera.setParameters(parameters);
        }
    }

    public boolean isFixedExposureModeSupported() {
        // Camera2 always answers false here. Camera1 needs an open camera whose compensation range
        // is more than one value.
        Camera.Parameters parameters = useCamera2 ? null : camera1.parameters();
        return parameters != null && parameters.getMinExposureCompensation() < parameters.getMaxExposureCompensation();
    }

    /**
     * These three read Camera1 parameters directly and need an open Camera1.
     */
    public int[] getExposureCompensationRange() {
        Camera.Parameters parameters = camera1.parameters();
        return new int[]{parameters.getMinExposureCompensation(), parameters.getMaxExposureCompensation()};
    }

    public float getExposureStep() {
        return camera1.parameters().getExposureCompensationStep();
    }

    public int getExposureValue() {
        return camera1.parameters().getExposureCompensation();
    }

    // ---------------------------------------------------------------- decoding

    /** Frames from the preview are decoded until stopDecoding. */
    public void startDecoding() {
        // Each start drops any pending rate log and schedules a new one a minute later;
        // stopDecoding drops it again.
        decoding = true;
        statsHandler.removeCallbacksAndMessages(null);
        statsHandler.postDelayed(new DecodeRateLogTask(this), 60000L);
    }

    public void stopDecoding() {
        decoding = false;
        statsHandler.removeCallbacksAndMessages(null);
    }

    public boolean isDecoding() {
        return decoding;
    }

    public void setDecoderToleranceLevel(int level) {
        toleranceLevel = level;
    }

    public void setNumberOfBarcodesToDecode(int count) {
        // A count of 0 or less becomes 1.
        barcodesToDecode = Math.max(1, count);
    }

    /** The time each of the last frames took to decode, in milliseconds, the latest first. */
    public List<Integer> getDecodeTime() {
        synchronized (decodeTimes) {
            // A copy taken under the lock, so the caller can use it while decoding goes on.
            return new ArrayList<>(decodeTimes);
        }
    }

    public void enableROIDecoding(boolean enable) {
        roiDecoding = enable;
    }

    /** The size of the image area that is decoded: the region of interest while it is on. */
    public Size getSizeForROI() {
        return roiDecoding ? new Size(roi.width(), roi.height()) : new Size(imageWidth, imageHeight);
    }

    void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    /** Maps the central part of the preview's parent view onto the image. */
    void translateRoiCoordinates(View parent, int previewWidth, int previewHeight) {
        // Falls back to the preview size when the parent is missing or not laid out yet, with a
        // width or height of 0.
        int viewWidth = parent != null && parent.getWidth() > 0 ? parent.getWidth() : previewWidth;
        int viewHeight = parent != null && parent.getHeight() > 0 ? parent.getHeight() : previewHeight;
        // Math.max keeps the divisor at least 1. Since the view size times its scale equals the
        // image size, the region is the middle half of the image: a 1280x720 image gives about
        // (320,180) to (960,540) for any laid-out view.
        float scaleX = imageWidth / (float) Math.max(1, viewWidth);
        float scaleY = imageHeight / (float) Math.max(1, viewHeight);
        roi = new Rect((int) (viewWidth * ROI_MARGIN * scaleX), (int) (viewHeight * ROI_MARGIN * scaleY),
                (int) (viewWidth * (1 - ROI_MARGIN) * scaleX), (int) (viewHeight * (1 - ROI_MARGIN) * scaleY));
    }

    /** Hands a frame to the native decoder and reports what it found. */
    void doDecode(byte[] frame, int width, int height, int stride) {
        try {
            long start = System.currentTimeMillis();
            // Only one preview image is made while pendingPreviewPng stays non-null.
            if (imageDirectory != null && pendingPreviewPng == null) {
                pendingPreviewPng = luminanceBitmap(frame, width, height, stride, new Rect(0, 0, width, height));
                workerHandler.post(new SavePreviewPngTask(this, "preview_" + start + ".png", pendingPreviewPng));
            }
            Rect area = roiDecoding ? roi : new Rect(0, 0, width, height);
            // The enabled set is rebuilt from the preferences on every frame, so a symbology
            // change applies from the next frame on.
            Set<SymbologyType> enabled = EnumSet.noneOf(SymbologyType.class);
            for (SymbologyType type : SymbologyType.values()) {
                if (Symbologies.isEnabled(context, type)) {
                    enabled.add(type);
                }
            }
            List<CortexNativeLibrary.Barcode> found = getNativeLibrary().decode(frame, width, height, stride, area,
                    enabled, barcodesToDecode, toleranceLevel > 0);
            synchronized (decodeTimes) {
                decodeTimes.addFirst((int) (System.currentTimeMillis() - start));
                // Keeps only the ten newest times.
                if (decodeTimes.size() > 10) {
                    decodeTimes.removeLast();
                }
            }
            decodeCount++;
            // The result is reported before any PNG work, so the callback is posted first.
            report(found);
            if (!found.isEmpty() && imageDirectory != null) {
                savePngs(frame, width, height, stride, area, found, start);
            }
        } finally {
            // finally frees the slot even when decoding throws, so takeFrame can admit the next
            // frame.
            frameInDecode = false;
        }
    }

    private void report(List<CortexNativeLibrary.Barcode> found) {
        // Read once into a local, so one result goes wholly to a single callback even if
        // setCallback runs meanwhile.
        final CortexDecoderLibraryCallback target = decoderCallback;
        if (target == null) {
            return;
        }
        if (found.isEmpty()) {
            // A frame with nothing found is reported as barcodeDecodeFailed(false), once per
            // decoded frame.
            sync(() -> target.barcodeDecodeFailed(false));
        } else if (found.size() == 1) {
            CortexNativeLibrary.Barcode barcode = found.get(0);
            // Data and corners go in one posted task, so they arrive together and in this order.
            sync(() -> {
                target.receivedDecodedData(barcode.data, barcode.type);
                target.receiveBarcodeCorners(barcode.corners);
            });
        } else {
            // The arrays and the corner list are parallel: index i describes the same barcode in
            // each.
            String[] data = new String[found.size()];
            SymbologyType[] types = new SymbologyType[found.size()];
            List<int[]> corners = new ArrayList<>();
            for (int i = 0; i < found.size(); i++) {
                data[i] = found.get(i).data;
                types[i] = found.get(i).type;
                corners.add(found.get(i).corners);
            }
            sync(() -> {
                target.receivedMultipleDecodedData(data, types);
                target.receiveMultipleBarcodeCorners(corners);
            });
        }
    }

    /** Whether a new frame may go to the decoder: decoding is on and no frame is in decode. */
    boolean takeFrame() {
        // Returning false drops the frame rather than queuing it.
        if (!decoding || frameInDecode) {
            return false;
        }
        frameInDecode = true;
        return true;
    }

    // ---------------------------------------------------------------- images

    /** Saves images into directory while it is set; null stops saving. */
    public void enableImageSaving(String directory) {
        imageDirectory = directory;
    }

    private void savePngs(byte[] frame, int width, int height, int stride, Rect area,
                          List<CortexNativeLibrary.Barcode> found, long time) {
        // The decoded image covers only the decoded area: the region of interest while it is on.
        if (pendingDecodedPng == null) {
            pendingDecodedPng = luminanceBitmap(frame, width, height, stride, area);
            workerHandler.post(new SaveDecodedPngTask(this, "decoded_" + time + ".png", pendingDecodedPng));
        }
        if (pendingResultPng == null) {
            // The result image is the whole frame with a green 4-pixel box per barcode. Each box
            // uses corners[0] and corners[1] as one corner and corners[4] and corners[5] as the
            // opposite one.
            Bitmap result = luminanceBitmap(frame, width, height, stride, new Rect(0, 0, width, height));
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            for (CortexNativeLibrary.Barcode barcode : found) {
                canvas.drawRect(barcode.corners[0], barcode.corners[1], barcode.corners[4], barcode.corners[5], paint);
            }
            pendingResultPng = result;
            workerHandler.post(new SaveResultPngTask(this, "result_" + time + ".png", result));
        }
    }

    private static Bitmap luminanceBitmap(byte[] frame, int width, int height, int stride, Rect area) {
        int[] pixels = new int[area.width() * area.height()];
        for (int y = 0; y < area.height(); y++) {
            for (int x = 0; x < area.width(); x++) {
                // Reads the luminance bytes row by row through the stride, offset by the area's
                // left and top, and draws each byte as a grey pixel.
                int luminance = frame[(area.top + y) * stride + area.left + x] & 0xFF;
                pixels[y * area.width() + x] = Color.rgb(luminance, luminance, luminance);
            }
        }
        // createBitmap from pixels gives an immutable bitmap, and Canvas needs a mutable one,
        // hence the copy.
        return Bitmap.createBitmap(pixels, area.width(), area.height(), Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }

    // ---------------------------------------------------------------- licence

    /** Activates the licence in the background; the outcome reaches the licence callback. */
    public void activateLicense(String licenseKey) {
        // Runs on the worker thread.
        workerHandler.post(new LicenseActivationTask(this, licenseKey));
    }

    void loadLicenseFile(String content) {
        workerHandler.post(new LicenseFileLoadTask(this, content));
    }

    /** Asks for the device id in the background; it reaches the licence callback. */
    public void getDeviceID() {
        workerHandler.post(new DeviceIdTask(this));
    }

    boolean isLicenseActivated() {
        // Read from the symbology preferences; false when never stored.
        return preferences.getBoolean("LICENSED", false);
    }

    /** A licence stored as activated counts as expired once the decoder no longer holds it. */
    boolean isLicenseExpired() {
        return !getNativeLibrary().isLicensed();
    }

    void applyDefaultLicense() {
        getNativeLibrary().applyLicense(LicenseType.CD_License_Default);
    }

    void applyGemaltoLicense() {
        getNativeLibrary().applyLicense(LicenseType.CD_License_Gemalto);
    }

    // ---------------------------------------------------------------- cameras

    /** The camera through android.hardware.Camera. */
    static class Camera1 implements Camera.PreviewCallback {
        final CortexDecoderLibrary library;
        final AutoFocusTask autoFocusTask = new AutoFocusTask(this);
        final SurfaceView previewView;
        Camera camera;
        boolean focusing;
        int previewWidth = PREVIEW_WIDTH;
        int previewHeight = PREVIEW_HEIGHT;
        byte[] frameBuffer;

        Camera1(CortexDecoderLibrary library) {
            this.library = library;
            previewView = new SurfaceView(library.context);
        }

        View getCameraPreview() {
            return previewView;
        }

        Camera.Parameters parameters() {
            return camera == null ? null : camera.getParameters();
        }

        boolean checkCamera() {
            return Camera.getNumberOfCameras() > 0;
        }

        void initCamera() {
            try {
                // With no camera id, Camera.open() takes the first back-facing camera. Otherwise
                // the id is parsed as a camera index, and a non-number throws
                // NumberFormatException, a RuntimeException that is logged like an open failure.
                camera = library.cameraId.isEmpty() ? Camera.open() : Camera.open(Integer.parseInt(library.cameraId));
            } catch (RuntimeException e) {
                Debug.error("CDL.Camera1", "Camera could not be opened", e);
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null && !sizes.isEmpty()) {
                // Keeps the first listed size unless 1280x720 is listed.
                Camera.Size chosen = sizes.get(0);
                for (Camera.Size size : sizes) {
                    if (size.width == PREVIEW_WIDTH && size.height == PREVIEW_HEIGHT) {
                        chosen = size;
                    }
                }
                previewWidth = chosen.width;
                previewHeight = chosen.height;
                parameters.setPreviewSize(previewWidth, previewHeight);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            if (DeviceInfo.setExposureByDevice()) {
                // Half the minimum compensation: a minimum of -12 gives -6, an underexposed
                // preview, on devices DeviceInfo selects.
                parameters.setExposureCompensation(parameters.getMinExposureCompensation() / 2);
            }
            camera.setParameters(parameters);
            // The frame callback is set either here or in startPreview, as DeviceInfo decides,
            // never in both.
            if (DeviceInfo.setCallbackInOpen()) {
                camera.setPreviewCallback(this);
            }
        }

        void startPreview() {
            if (camera == null) {
                return;
            }
            try {
                // A failure to set the display is logged, and the preview still starts.
                camera.setPreviewDisplay(previewView.getHolder());
            } catch (IOException e) {
                Debug.error("CDL.Camera1", "Preview display could not be set", e);
            }
            if (!DeviceInfo.setCallbackInOpen()) {
                camera.setPreviewCallback(this);
            }
            camera.startPreview();
            // The layout task is posted to the main thread, and the first autofocus runs right
            // after with no delay.
            library.mainHandler.post(new CameraLayoutTask(this));
            if (library.continuousAutoFocus) {
                library.scheduleAutoFocus(autoFocusTask, 0);
            }
        }

        void restartCamera() {
            release();
            initCamera();
            startPreview();
        }

        void release() {
            // A pending autofocus is dropped and focusing is reset, so the next camera can focus
            // at once.
            library.mainHandler.removeCallbacks(autoFocusTask);
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            focusing = false;
        }

        void performAutoFocus() {
            // focusing keeps autofocus calls from overlapping; in this class it is cleared only
            // when autoFocus throws or on release.
            if (camera == null || focusing) {
                return;
            }
            focusing = true;
            try {
                camera.autoFocus(new AutoFocusCallback(this));
            } catch (RuntimeException e) {
                focusing = false;
                Debug.error("CDL.Camera1", "autoFocus failed", e);
            }
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera hardwareCamera) {
            if (data == null || !library.takeFrame()) {
                return;
            }
            // Copied so the decode task works on its own array, apart from the camera's buffer.
            frameBuffer = data.clone();
            library.decodeHandler.post(new Camera1DecodeTask(this, previewWidth, previewHeight));
        }
    }

    /** The camera through android.hardware.camera2, with frames from an ImageReader. */
    static class Camera2 {
        final CortexDecoderLibrary library;
        final String cameraId;
        final Object frameLock = new Object();
        final SurfaceView previewView;
        CameraDevice cameraDevice;
        CountDownLatch openLatch;
        int previewWidth = PREVIEW_WIDTH;
        int previewHeight = PREVIEW_HEIGHT;
        byte[] frameBuffer;
        private ImageReader imageReader;
        private CameraCaptureSession session;
        private CaptureRequest.Builder request;

        Camera2(CortexDecoderLibrary library, String cameraId) {
            this.library = library;
            this.cameraId = cameraId;
            previewView = new SurfaceView(library.context);
        }

        private CameraManager manager() {
            return library.context.getSystemService(CameraManager.class);
        }

        void open() {
            openLatch = new CountDownLatch(1);
            // At most two images are held; acquireLatestImage drops older ones, so only the newest
            // frame is used.
            imageReader = ImageReader.newInstance(previewWidth, previewHeight, ImageFormat.YUV_420_888, 2);
            // The listener runs on the decode thread.
            imageReader.setOnImageAvailableListener(new Camera2ImageListener(this), library.decodeHandler);
            try {
                manager().openCamera(cameraId, new Camera2StateCallback(this), library.workerHandler);
            } catch (CameraAccessException | SecurityException e) {
                Debug.error("CDL.Camera2", "Camera could not be opened", e);
                // Counted down on failure too, so anything waiting on openLatch is released even
                // though the camera never opens.
                openLatch.countDown();
            }
        }

        void createSession() {
            try {
                SurfaceHolder holder = previewView.getHolder();
                // The preview surface and the reader are both targets of every repeated capture.
                List<Surface> targets = new ArrayList<>(Arrays.asList(holder.getSurface(), imageReader.getSurface()));
                request = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                for (Surface target : targets) {
                    request.addTarget(target);
                }
                cameraDevice.createCaptureSession(targets, new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession configured) {
                        // Until the session is configured, repeat returns early, so setZoom and
                        // setTorch only change the request builder.
                        session = configured;
                        repeat();
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession failed) {
                        Debug.error("CDL.Camera2", "capture session could not be configured");
                    }
                }, library.workerHandler);
            } catch (CameraAccessException | RuntimeException e) {
                Debug.error("CDL.Camera2", "capture session failed", e);
            }
        }

        private void repeat() {
            if (session == null) {
                return;
            }
            try {
                session.setRepeatingRequest(request.build(), null, library.workerHandler);
            } catch (CameraAccessException | RuntimeException e) {
                Debug.error("CDL.Camera2", "repeating request failed", e);
            }
        }

        /** Copies the frame's luminance and hands it to the decoder when it is free. */
        void processImage(ImageReader reader) {
            Image image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            try {
                // With the decoder busy, the frame is dropped, and finally still closes the image.
                if (!library.takeFrame()) {
                    return;
                }
                Image.Plane luminance = image.getPlanes()[0];
                int width = image.getWidth();
                int height = image.getHeight();
                frameBuffer = new byte[width * height];
                java.nio.ByteBuffer buffer = luminance.getBuffer();
                // Copied row by row because the row stride can exceed the width. With width 1280
                // and row stride 1344, each row skips 64 padding bytes.
                for (int row = 0; row < height; row++) {
                    buffer.position(row * luminance.getRowStride());
                    buffer.get(frameBuffer, row * width, width);
                }
                library.decodeHandler.post(new Camera2DecodeTask(this, width, height));
            } finally {
                // Always closed, since the reader holds only two images and would stop delivering
                // frames otherwise.
                image.close();
            }
        }

        /** One of the camera's characteristics, or null when it can't be read. */
        private <T> T characteristic(CameraCharacteristics.Key<T> key) {
            try {
                return manager().getCameraCharacteristics(cameraId).get(key);
            } catch (CameraAccessException e) {
                Debug.error("CDL.Camera2", "characteristics could not be read", e);
                return null;
            }
        }

        float maxZoom() {
            Float zoom = characteristic(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            return zoom == null ? 1 : zoom;
        }

        void setZoom(float level) {
            Rect sensor = characteristic(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            if (sensor == null || request == null) {
                return;
            }
            // The crop is centred on the sensor and shrunk by the level. A 4000x3000 array at
            // level 2 crops (1000,750) to (3000,2250).
            int width = (int) (sensor.width() / level);
            int height = (int) (sensor.height() / level);
            int left = (sensor.width() - width) / 2;
            int top = (sensor.height() - height) / 2;
            request.set(CaptureRequest.SCALER_CROP_REGION, new Rect(left, top, left + width, top + height));
            repeat();
        }

        boolean hasFlash() {
            Boolean flash = characteristic(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            return flash != null && flash;
        }

        void setTorch(boolean on) {
            if (request != null) {
                request.set(CaptureRequest.FLASH_MODE, on ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
                repeat();
            }
        }

        void close() {
            try {
                if (session != null) {
                    // Captures are aborted before closing only on devices DeviceInfo selects.
                    if (DeviceInfo.needsAbortCaptures()) {
                        session.abortCaptures();
                    }
                    session.close();
                }
            } catch (CameraAccessException | RuntimeException e) {
                Debug.error("CDL.Camera2", "closing the session failed", e);
            }
            // Cleared even after a failed close, so a later repeat does nothing.
            session = null;
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            // The reader is closed last, after the session and device that feed it.
            if (imageReader != null) {
                imageReader.close();
                imageReader = null;
            }
        }
    }
}
