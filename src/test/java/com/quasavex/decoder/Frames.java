package com.quasavex.decoder;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Camera frames (NV21) holding barcodes that the tests draw, and the licensed state to start from. */
public final class Frames {
    private final byte[] frame;
    private final int width;

    /** An empty frame of the size the library's camera previews at. */
    public static Frames forPreview(CortexDecoderLibrary library) {
        return new Frames(library.camera1.previewWidth, library.camera1.previewHeight);
    }

    /** The camera the library has open. */
    public static android.hardware.Camera camera(CortexDecoderLibrary library) {
        return library.camera1.camera;
    }

    /** The camera hands this frame to its preview callback. */
    public void deliverTo(CortexDecoderLibrary library) {
        org.robolectric.Shadows.shadowOf(library.camera1.camera).invokePreviewCallback(frame);
    }

    public Frames(int width, int height) {
        this.width = width;
        // NV21 holds a width by height luma plane plus half as many bytes of chroma: 640x480 gives
        // 307200 + 153600 = 460800 bytes.
        frame = new byte[width * height * 3 / 2];
        // Every byte starts at 0xFF, so the luma plane is a white background.
        Arrays.fill(frame, (byte) 0xFF);
    }

    public Frames draw(BarcodeFormat format, String text, int left, int top, int size) throws Exception {
        // QR codes are size by size; other formats are size wide and size / 2 tall, so a Code 128
        // of 200 is 200x100.
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, size, format == BarcodeFormat.QR_CODE ? size : size / 2);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Only the luma plane is written, and nothing is clipped. Callers must keep left +
                // width within the frame width, or rows wrap into the next line, and keep top +
                // height within the frame height.
                frame[(top + y) * width + left + x] = matrix.get(x, y) ? 0 : (byte) 0xFF;
            }
        }
        return this;
    }

    public byte[] bytes() {
        return frame;
    }

    /** Tests begin where a successful activation leaves the decoder: its licence applied. */
    public static void applyLicence(CortexDecoderLibrary library) {
        library.applyDefaultLicense();
    }

    /** Each test starts with a new decoder, an unlicensed native library and a device with a back camera. */
    public static void reset() {
        // A back-facing camera at id 0 lets camera1 open on the emulated device.
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        // The shared decoder is closed before the native library is cleared.
        if (CortexDecoderLibrary.sharedObject != null) {
            CortexDecoderLibrary.sharedObject.closeSharedObject();
        }
        CortexDecoderLibrary.nativeLibrary = null;
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 250 times at 20 ms (about 5 seconds), running the main looper each time so
        // posted callbacks are delivered.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.call()) {
            throw new AssertionError("condition not met in time");
        }
    }
}
