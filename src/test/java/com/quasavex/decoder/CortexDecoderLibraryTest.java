/*
 * Tests the decoder library on the camera1 path under Robolectric. setUp creates the shared
 * library and installs callbacks that log each event as a string in heard. It then starts the
 * preview and decoding and records the preview size, so test frames match what the decoder
 * expects. The frame helper feeds image bytes to the shadow camera's preview callback. It waits
 * until a decode ends in corners, or a failure is logged. Tests cover licence gating, several
 * barcodes, turning a symbology off, the region of interest, refused activation, the device ID,
 * zoom and torch, image saving and closing the threads.
 */
package com.quasavex.decoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.quasavex.licensing.LicenseCallback;
import com.quasavex.licensing.LicenseStatusCode;
import com.quasavex.symbology.Symbologies;
import com.quasavex.symbology.SymbologyType;
import com.quasavex.util.Codewords;
import com.quasavex.util.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CortexDecoderLibraryTest {
    /**
     * Events in arrival order; tests compare whole lists, so heard is cleared between frames.
     */
    private final List<String> heard = new ArrayList<>();
    private Activity activity;
    private CortexDecoderLibrary library;
    private int width;
    private int height;

    @Before
    public void setUp() {
        Frames.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        library = CortexDecoderLibrary.sharedObject(activity, "");
        library.setCallback(new CortexDecoderLibraryCallback() {
            // Each callback logs a short tag; codewords and frame counts are ignored.
            public void receivedDecodedData(String data, SymbologyType type) { heard.add(data + " " + type); }
            public void receivedMultipleDecodedData(String[] data, SymbologyType[] types) { heard.add(data.length + " barcodes"); }
            public void receivedDecodedCodewordsData(Codewords codewords) { }
            public void receiveBarcodeCorners(int[] corners) { heard.add("corners " + corners.length); }
            public void receiveMultipleBarcodeCorners(List<int[]> corners) { heard.add("corners of " + corners.size()); }
            public void barcodeDecodeFailed(boolean showFailureMsg) { heard.add("failed"); }
            public void multiFrameDecodeCount(int count) { }
        });
        library.setLicenseCallback(new LicenseCallback() {
            public void onActivationResult(LicenseStatusCode statusCode) { heard.add(statusCode.name()); }
            public void onDeviceIDResult(int resultCode, String deviceId) { heard.add(resultCode + " " + deviceId); }
        });
        // The preview starts before its size is read, because the camera1 object holding that size
        // is set up by starting it.
        library.startCameraPreview();
        width = library.camera1.previewWidth;
        height = library.camera1.previewHeight;
        // Without startDecoding, preview frames would not reach the decoder.
        library.startDecoding();
    }

    @After
    public void tearDown() {
        Frames.reset();
    }

    private ShadowCamera camera() {
        return shadowOf(library.camera1.camera);
    }

    private void frame(Frames frames) throws Exception {
        // A success ends with a corners entry after the data entry; a failure logs "failed".
        int before = heard.size();
        camera().invokePreviewCallback(frames.bytes());
        // contains checks the whole list, so a "failed" left from an earlier frame would end the
        // wait at once; tests clear heard first.
        Frames.await(() -> heard.size() > before && heard.get(heard.size() - 1).startsWith("corners")
                || heard.contains("failed"));
    }

    @Test
    public void previewStartsAndStops() {
        assertTrue(camera().isPreviewing());
        // The preview is drawn into the SurfaceHolder of the library's preview view.
        assertEquals(library.camera1.previewView.getHolder(), camera().getPreviewDisplay());
        // Idling the main looper runs posted work, after which an autofocus request has been made.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(camera().hasRequestedAutoFocus());
        camera().invokeAutoFocusCallback(true, library.camera1.camera);
        assertFalse(library.camera1.focusing);
        // The shadow is taken before stopping, because camera() reads the library's camera field.
        ShadowCamera shadow = camera();
        library.stopCameraPreview();
        assertTrue(shadow.isReleased());
    }

    @Test
    public void framesDecodeOnlyBehindTheLicence() throws Exception {
        // A Code 128 drawn 200 wide and 100 high (draw halves the height for non-QR formats) at
        // 40,40.
        Frames code128 = new Frames(width, height).draw(BarcodeFormat.CODE_128, "CID-12345", 40, 40, 200);
        // Before a licence is applied, even a readable barcode only yields a failure.
        frame(code128);
        assertEquals(List.of("failed"), heard);
        heard.clear();

        Frames.applyLicence(library);
        frame(code128);
        // A licensed decode reports text and type, then an 8-element corner array.
        assertEquals(List.of("CID-12345 SymbologyType_Code128", "corners 8"), heard);
        assertFalse(library.getDecodeTime().isEmpty());

        heard.clear();
        // A frame left all white finds nothing.
        frame(new Frames(width, height));
        assertEquals(List.of("failed"), heard);
    }

    @Test
    public void severalBarcodesComeBackTogether() throws Exception {
        Frames.applyLicence(library);
        // With up to 3 requested, both barcodes come back in one multiple-result callback and one
        // corners list of 2.
        library.setNumberOfBarcodesToDecode(3);
        // The QR covers rows 10 to 130 and the Code 128 starts at row 160, so the two do not
        // overlap.
        frame(new Frames(width, height).draw(BarcodeFormat.QR_CODE, "QR-1", 10, 10, 120)
                .draw(BarcodeFormat.CODE_128, "LINE-2", 10, 160, 200));
        assertEquals(List.of("2 barcodes", "corners of 2"), heard);
    }

    @Test
    public void disabledSymbologyIsNotDecoded() throws Exception {
        Frames.applyLicence(library);
        Frames qr = new Frames(width, height).draw(BarcodeFormat.QR_CODE, "QR-1", 10, 10, 120);
        // Turning QR off also reports QRModel1 as disabled, as the later assertion shows.
        new Symbologies.QRProperties().setEnabled(activity, false);
        frame(qr);
        assertEquals(List.of("failed"), heard);
        assertFalse(Symbologies.isEnabled(activity, SymbologyType.SymbologyType_QRModel1));
        new Symbologies.QRProperties().setEnabled(activity, true);
        heard.clear();
        frame(qr);
        // The QR decodes again once enabled, reported as SymbologyType_QR.
        assertEquals("QR-1 SymbologyType_QR", heard.get(0));
    }

    @Test
    public void regionOfInterestLeavesTheEdgesOut() throws Exception {
        Frames.applyLicence(library);
        library.enableROIDecoding(true);
        // A 60-pixel QR in the top-left corner lies outside the region of interest and is not
        // found.
        frame(new Frames(width, height).draw(BarcodeFormat.QR_CODE, "EDGE", 0, 0, 60));
        assertEquals(List.of("failed"), heard);
        // The region's width is half the preview width.
        assertEquals(width / 2, library.getSizeForROI().width);
    }

    @Test
    public void activationIsRefused() throws Exception {
        // Any key is refused: the licence callback reports invalid, the library stays unlicensed
        // and 99 is stored under "Result".
        library.activateLicense("any-key");
        Frames.await(() -> !heard.isEmpty());
        assertEquals(List.of("LicenseStatus_LicenseInvalid"), heard);
        assertFalse(library.isLicenseActivated());
        assertEquals(99, library.preferences.getInt("Result", 0));
        heard.clear();
        // After a refused activation, frames still fail.
        frame(new Frames(width, height).draw(BarcodeFormat.QR_CODE, "QR-1", 10, 10, 120));
        assertEquals(List.of("failed"), heard);
    }

    @Test
    public void presentLicenceFileIsLoadedAndRefused() throws Exception {
        // With a licence file present, activation is still refused, but this path stores no
        // "Result" preference.
        File file = new File(Environment.getExternalStorageDirectory(), Utilities.LICENSE_FILE_NAME);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "licence".getBytes());
        library.activateLicense("any-key");
        Frames.await(() -> !heard.isEmpty());
        assertEquals(List.of("LicenseStatus_LicenseInvalid"), heard);
        assertFalse(library.preferences.contains("Result"));
        assertFalse(library.isLicenseActivated());
    }

    @Test
    public void deviceIdComesFromTheDevice() throws Exception {
        // Each request answers separately: result code 0 and 16 upper-case hex digits, the same ID
        // both times.
        library.getDeviceID();
        library.getDeviceID();
        Frames.await(() -> heard.size() == 2);
        assertTrue(heard.get(0).matches("0 [0-9A-F]{16}"));
        assertEquals(heard.get(0), heard.get(1));
    }

    @Test
    public void zoomAndTorchFollowTheCamera() {
        // The default shadow camera parameters offer neither zoom nor torch.
        assertFalse(library.isZoomSupported());
        assertFalse(library.hasTorch());
        Camera.Parameters parameters = library.camera1.camera.getParameters();
        // max-zoom 3 and the last ratio 300 both mean 3x, so getMaxZoom reports 3.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "3");
        parameters.set("zoom-ratios", "100,150,200,300");
        library.camera1.camera.setParameters(parameters);
        // A supported "torch" flash mode makes hasTorch true and lets setTorch switch between
        // torch and off.
        shadowOf(library.camera1.camera.getParameters()).setSupportedFlashModes("off", "torch");
        assertEquals(3f, library.getMaxZoom(), 0);
        // 2x is ratio 200 at index 2, so both readings give zoom 2; passing false returns zoom to
        // 0 whatever the value.
        library.setCameraZoom(true, 2f);
        assertEquals(2, library.camera1.camera.getParameters().getZoom());
        library.setCameraZoom(false, 2f);
        assertEquals(0, library.camera1.camera.getParameters().getZoom());
        assertTrue(library.hasTorch());
        library.setTorch(true);
        assertEquals("torch", library.camera1.camera.getParameters().getFlashMode());
        library.setTorch(false);
        assertEquals("off", library.camera1.camera.getParameters().getFlashMode());
    }

    @Test
    public void imagesAreSavedAsPngWhileSavingIsOn() throws Exception {
        Frames.applyLicence(library);
        File dir = new File(activity.getCacheDir(), "frames");
        library.enableImageSaving(dir.getPath());
        frame(new Frames(width, height).draw(BarcodeFormat.QR_CODE, "QR-1", 10, 10, 120));
        // Files are written asynchronously; one decoded frame leaves three, and sorted by name
        // their prefixes are decoded_, preview_ and result_.
        Frames.await(() -> dir.list() != null && dir.list().length == 3);
        String[] names = dir.list();
        java.util.Arrays.sort(names);
        assertTrue(names[0].startsWith("decoded_") && names[1].startsWith("preview_") && names[2].startsWith("result_"));
    }

    @Test
    public void closeQuitsTheHandlerThreads() throws Exception {
        // Closing quits the worker, decode and stats threads; sharedObject afterwards builds a
        // new, non-null library.
        library.closeSharedObject();
        Frames.await(() -> !library.workerThread.isAlive() && !library.decodeThread.isAlive() && !library.statsThread.isAlive());
        assertNotNull(CortexDecoderLibrary.sharedObject(activity, ""));
    }
}
