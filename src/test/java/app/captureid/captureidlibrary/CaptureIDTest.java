/*
 * Robolectric tests that drive the CaptureID facade and its CameraScanner and decoder, checking
 * the ResultObject events a listener receives. Each test clears the static singletons and the
 * Frames helper, builds a fresh activity, and collects every result in order, so assertions
 * compare function names and values. The helpers chain together: open starts decoding, runs the
 * work posted to the main thread and applies a licence. qr builds preview frames with a drawn
 * barcode, and scan delivers frames and waits for a named result. The tests cover configuration,
 * the decoder fragment and overlays, single and multiple decodes, the AR overlay, timeout, stop
 * and close, control buttons, an embedded scanner view and licence activation.
 */
package app.captureid.captureidlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.captureid.captureidlibrary.overlays.BarcodeFinderView;
import app.captureid.captureidlibrary.result.BarcodeData;
import app.captureid.captureidlibrary.result.BarcodePosition;
import app.captureid.captureidlibrary.result.ResultObject;
import app.captureid.captureidlibrary.util.SymbologyType;

import com.google.zxing.BarcodeFormat;
import com.quasavex.decoder.CortexDecoderLibrary;
import com.quasavex.decoder.Frames;
import com.quasavex.symbology.Symbologies;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CaptureIDTest {
    /**
     * Filled by the listener added in setUp with every ResultObject in arrival order; names and
     * last read it.
     */
    private final List<ResultObject> results = new ArrayList<>();
    private Activity activity;
    private CaptureID captureID;
    private CameraScanner scanner;
    private CortexDecoderLibrary decoder;

    /**
     * The static instances are cleared first; otherwise getSharedLibrary and the fragment lookup
     * would return objects bound to an earlier test's activity.
     */
    @Before
    public void setUp() {
        Frames.reset();
        CaptureID.sharedInstance = null;
        CameraScanner.instance = null;
        DecoderFragment.instance = null;
        ShadowToneGenerator.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        captureID = CaptureID.getSharedLibrary(activity);
        // The method reference adds each result to the list, so names lists the function names in
        // the order they were sent.
        captureID.addListener(results::add);
        scanner = captureID.getCameraScanner();
        decoder = scanner.getDecoder();
    }

    /**
     * Stops decoding so that no decoding work from one test reports into the next test's list.
     */
    @After
    public void tearDown() {
        scanner.stopDecoding();
        Frames.reset();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (ResultObject result : results) {
            names.add(result.getFunctionName());
        }
        return names;
    }

    private ResultObject last() {
        return results.get(results.size() - 1);
    }

    /**
     * Idling the main looper runs the work that startDecoding posted to the main thread before the
     * licence is applied to the decoder; later assertions expect the fragment and preview to exist
     * by then.
     */
    private void open() {
        captureID.startDecoding(null);
        shadowOf(Looper.getMainLooper()).idle();
        Frames.applyLicence(decoder);
    }

    /**
     * Delivers the frames, then passes Frames.await a condition that holds once a result with the
     * expected function name is in the list.
     */
    private void scan(Frames frames, String expected) throws Exception {
        frames.deliverTo(decoder);
        Frames.await(() -> names().contains(expected));
    }

    private Frames qr(String text) throws Exception {
        // Draws a QR code with the given text at 20, 20 with 120 as the last argument; the corner
        // array in the AR test covers the same 20 to 140 square.
        return Frames.forPreview(decoder).draw(BarcodeFormat.QR_CODE, text, 20, 20, 120);
    }

    @Test
    public void configurationCallsReachTheScannerAndTheDecoder() throws Exception {
        // A second activity still gets the same instance, so the shared library is a singleton
        // across activities.
        assertSame(captureID, CaptureID.getSharedLibrary(Robolectric.buildActivity(Activity.class).get()));
        captureID.enableBeepPlayer(true);
        captureID.changeBeepPlayerSound("/sdcard/beep.ogg");
        captureID.enableVibrateOnScan(true);
        captureID.enableContinuousScan(true);
        captureID.setNumberOfBarcodesToDecode(3);
        captureID.enableAugmentedReality(true);
        captureID.enablePreviewButtons(false);
        captureID.setPicklistMode(true);
        assertTrue(scanner.beepEnabled && scanner.vibrateOnScan && scanner.continuousScan && scanner.augmentedReality);
        assertEquals("/sdcard/beep.ogg", scanner.beepSound);
        assertEquals(3, scanner.barcodesToDecode);
        assertFalse(scanner.controlButtons);
        assertTrue(scanner.picklistMode);

        // Each JSON entry names one symbology and sets Enabled. The checks below show that only
        // the named types change: QRModel1 off leaves QR on, DataBarLimited off leaves
        // DataBarExpanded on, and NEC2of5, not listed, stays on.
        captureID.setSymbologyProperties(new JSONArray()
                .put(new JSONObject().put("SymbologyType", "SymbologyType_Code128").put("Enabled", false))
                .put(new JSONObject().put("SymbologyType", "SymbologyType_PDF417").put("Enabled", false))
                .put(new JSONObject().put("SymbologyType", "SymbologyType_QRModel1").put("Enabled", false))
                .put(new JSONObject().put("SymbologyType", "SymbologyType_DataBarLimited").put("Enabled", false)));
        assertFalse(Symbologies.isEnabled(activity, com.quasavex.symbology.SymbologyType.SymbologyType_Code128));
        assertFalse(Symbologies.isEnabled(activity, com.quasavex.symbology.SymbologyType.SymbologyType_PDF417));
        assertTrue(Symbologies.isEnabled(activity, com.quasavex.symbology.SymbologyType.SymbologyType_NEC2of5));
        assertFalse(Symbologies.isEnabled(activity, com.quasavex.symbology.SymbologyType.SymbologyType_QRModel1));
        assertTrue(Symbologies.isEnabled(activity, com.quasavex.symbology.SymbologyType.SymbologyType_QR));
        assertFalse(Symbologies.isEnabled(activity, com.quasavex.symbology.SymbologyType.SymbologyType_DataBarLimited));
        assertTrue(Symbologies.isEnabled(activity, com.quasavex.symbology.SymbologyType.SymbologyType_DataBarExpanded));
        // enableAllDecoders switches every symbology, including those switched one by one above,
        // first off and then back on.
        captureID.enableAllDecoders(false);
        assertFalse(Symbologies.isEnabled(activity, com.quasavex.symbology.SymbologyType.SymbologyType_QR));
        captureID.enableAllDecoders(true);
        assertTrue(Symbologies.isEnabled(activity, com.quasavex.symbology.SymbologyType.SymbologyType_Code128));
        // The array order matters for assertArrayEquals: CAMERA first, then VIBRATE.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.VIBRATE}, CaptureID.getRequiredPermissions());
    }

    @Test
    public void startDecodingOpensTheFragmentWithItsOverlaysAndThePreview() {
        open();
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("decoder");
        assertSame(DecoderFragment.instance, fragment);
        DecoderFragment view = scanner.captureView;
        assertNotNull(view.getAROverlay());
        assertNotNull(view.getControlOverlay());
        assertNotNull(view.getDataOverlay());
        assertNotNull(view.getROIOverlay());
        // The decoder's camera preview must be the same view the camera overlay holds, and it
        // carries the sv_preview id.
        assertSame(decoder.getCameraPreview(), view.getCameraOverlay().previewView);
        assertEquals(R.id.sv_preview, decoder.getCameraPreview().getId());
        // Opening produces exactly one event, startCameraPreview, before any frame is decoded.
        assertEquals(List.of("startCameraPreview"), names());
        assertTrue(decoder.isDecoding());
        view.getDataOverlay().setData("<b>CID</b>");
        assertEquals("<b>CID</b>", shadowOf(view.getDataOverlay().webView).getLastLoadData().data);
        // getInstance with a different activity must rebind the fragment's _activity to that
        // activity.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(other, DecoderFragment.getInstance(other)._activity);
    }

    @Test
    public void oneBarcodeReachesTheListenersWithBeepAndVibration() throws Exception {
        captureID.enableBeepPlayer(true);
        captureID.enableVibrateOnScan(true);
        // Picks a time zone in which the local hour is 15. For utcHour 10: (15 - 10 + 36) % 24 -
        // 12 = 5, so UTC+5 gives 15. For utcHour 20: 31 % 24 - 12 = -5, so 20 - 5 = 15. Adding 36
        // keeps the dividend non-negative, because Java's % keeps the sign of a negative dividend.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        CameraScanner.getScanTime(scanner).setTimeZone(new SimpleTimeZone(((15 - utcHour + 36) % 24 - 12) * 3600000, "afternoon"));
        open();
        scan(qr("ONE"), "receivedDecodedData");
        ResultObject result = last();
        assertEquals("ONE", result.getStringValue());
        // The first object value is cast unchecked to a list of BarcodeData. Characters 11 and 12
        // of its timestamp are read as the hour, and >= 15 still passes if the clock moves into
        // the next hour between setup and scan.
        String timestamp = ((List<BarcodeData>) result.getObjectValue().get(0)).get(0).getTimestamp();
        assertTrue(timestamp, Integer.parseInt(timestamp.substring(11, 13)) >= 15);
        // The JSON shape is an array whose first object holds objValue, an array of barcodes, each
        // with SymbologyType and Data.
        JSONObject barcode = result.toJSON().getJSONObject(0).getJSONArray("objValue").getJSONObject(0);
        assertEquals("SymbologyType_QR", barcode.getString("SymbologyType"));
        assertEquals("ONE", barcode.getString("Data"));
        assertFalse("continuous scan is off", decoder.isDecoding());
        // setUp reset the tone shadow, so exactly one played tone means one beep for this single
        // scan.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertTrue(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void severalBarcodesComeTogetherAndContinuousScanGoesOn() throws Exception {
        captureID.enableContinuousScan(true);
        captureID.setNumberOfBarcodesToDecode(2);
        open();
        // The chained draw adds a Code 128 barcode below the QR code in the same frames, so one
        // delivery holds both values needed for a count of 2.
        scan(qr("FIRST").draw(BarcodeFormat.CODE_128, "SECOND", 20, 200, 220), "receivedMultipleDecodedData");
        assertEquals("[FIRST, SECOND]", last().getStringValue());
        assertEquals(2, last().toJSON().getJSONObject(0).getJSONArray("objValue").length());
        assertTrue(decoder.isDecoding());
        // No tone is expected because this test never enables the beep player.
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void augmentedRealityOutlinesTheBarcodeAndAgesItOut() throws Exception {
        captureID.enableContinuousScan(true);
        captureID.enableAugmentedReality(true);
        open();
        scan(qr("AR"), "receivedDecodedData");
        // Runs the overlay updates posted to the main thread so the AR views exist before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        app.captureid.captureidlibrary.overlays.AROverlay ar = scanner.captureView.getAROverlay();
        assertTrue(ar.barcodeViews.containsKey("AR"));
        assertEquals(1, ar._rootview.getChildCount());
        // With no further frames delivered, the condition waits for the overlay to drop both the
        // map entry and its child view by itself.
        Frames.await(() -> ar.barcodeViews.isEmpty() && ar._rootview.getChildCount() == 0);

        int[] corners = {20, 20, 140, 20, 140, 140, 20, 140};
        for (String text : new String[]{"AR", "GONE"}) {
            ar.addBarcodePosition(new BarcodePosition(new BarcodeData(new SymbologyType("SymbologyType_QR"), text, 2), corners, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Only AR is expected to remain: GONE, absent from the passed list, is removed, and SEEN,
        // which has no view, adds none.
        ar.removeBarcodePositions(new ArrayList<>(List.of(new BarcodeData(new SymbologyType("SymbologyType_QR"), "AR", 2),
                new BarcodeData(new SymbologyType("SymbologyType_QR"), "SEEN", 4))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Set.of("AR"), ar.barcodeViews.keySet());

        BarcodeFinderView box = ar.barcodeViews.get("AR");
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        // Two draws giving two path paints means each draw paints the outline path once.
        box.draw(canvas);
        box.draw(canvas);
        assertEquals(2, shadowOf(canvas).getPathPaintHistoryCount());
        ar.selectedView = box;
        // Marking the same selection twice must still leave a single child in the overlay root.
        ar.markSelection(true);
        ar.markSelection(true);
        assertEquals(1, ar._rootview.getChildCount());
    }

    @Test
    public void scanTimesOutWithoutABarcode() throws Exception {
        CameraScanner.getDecoderSettings(scanner).scanTimeout = 100;
        open();
        shadowOf(Looper.getMainLooper()).idle();
        Frames.await(() -> names().contains("scanTimeout"));
        assertFalse(decoder.isDecoding());
    }

    @Test
    public void stopDecodingLeavesFramesUndecoded() throws Exception {
        open();
        captureID.getCameraScanner().stopDecoding();
        qr("LATE").deliverTo(decoder);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("startCameraPreview"), names());
    }

    @Test
    public void controlOverlayButtonsAndZoomSlider() {
        open();
        Camera camera = Frames.camera(decoder);
        Camera.Parameters parameters = camera.getParameters();
        // max-zoom 2 with three zoom ratios makes 0 to 2 the valid zoom indexes. The assertions
        // expect a slider value of 35 to reach index 2, and the zoom button to return the slider
        // to 10 and the index to 0.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "2");
        parameters.set("zoom-ratios", "100,200,400");
        camera.setParameters(parameters);
        View root = scanner.captureView.getControlOverlay()._rootview;
        root.findViewById(R.id.control_scan).performClick();
        assertEquals("ScanButtonClicked", last().getFunctionName());

        scanner.captureView.getControlOverlay().setZoomMinMax(10, 40, 10, 5);
        SeekBar slider = root.findViewById(R.id.control_zoom_slider);
        // After setZoomMinMax(10, 40, 10, 5) the test expects a request of 37 to settle at 35.
        slider.setProgress(37);
        assertEquals(35, slider.getProgress());
        assertEquals(2, camera.getParameters().getZoom());
        root.findViewById(R.id.control_zoom).performClick();
        assertEquals(10, slider.getProgress());
        assertEquals(0, camera.getParameters().getZoom());

        View controls = root.findViewById(R.id.control_view);
        // Each toggle click flips the controls between INVISIBLE and VISIBLE, while disabling
        // preview buttons sets GONE.
        root.findViewById(R.id.control_toggle).performClick();
        assertEquals(View.INVISIBLE, controls.getVisibility());
        root.findViewById(R.id.control_toggle).performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
        captureID.enablePreviewButtons(false);
        assertEquals(View.GONE, controls.getVisibility());
    }

    @Test
    public void closeStopsDecodingAndThePreviewAndAStartOpensAgain() throws Exception {
        // A short timeout means a timer that survived the close would have time to add a
        // scanTimeout name during the sleep below.
        CameraScanner.getDecoderSettings(scanner).scanTimeout = 300;
        open();
        Camera camera = Frames.camera(decoder);
        List<String> events = new ArrayList<>();
        // The listener records only closing and closed, so the assertion checks both their order
        // and that each fires once.
        scanner.captureView.addFragmentListener(new FragmentListener() {
            public void onFragmentOpened(Fragment which) { }
            public void onFragmentClosed(Fragment which) { events.add("closed"); }
            public void onFragmentClosing(Fragment which) { events.add("closing"); }
            public void onFragmentRedraw(Fragment which) { }
        });
        scanner.captureView.getControlOverlay()._rootview.findViewById(R.id.control_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("closing", "closed"), events);
        assertNull(activity.getFragmentManager().findFragmentByTag("decoder"));
        assertFalse(decoder.isDecoding());
        assertFalse(shadowOf(camera).isPreviewing());
        // A preview frame pushed straight into the camera after close must produce no decode
        // result.
        shadowOf(camera).invokePreviewCallback(qr("AFTER").bytes());
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("startCameraPreview"), names());

        // Reopening after a close must decode again, so closing may not leave the scanner
        // unusable.
        open();
        scan(qr("AGAIN"), "receivedDecodedData");
        assertEquals("AGAIN", last().getStringValue());
    }

    @Test
    public void scannerShownInsideAnAppViewAndPutBack() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        TextView appView = new TextView(activity);
        container.addView(appView);
        activity.setContentView(container);
        // The scanner takes the app view's place in the container: running is set, the moved view
        // is remembered, and the scanner view is the container's first child with the camera
        // preview inside its preview area.
        scanner.showScannerInView(appView, 10, 20, 10);
        assertTrue(scanner.running);
        assertSame(appView, scanner.movedView);
        assertTrue(decoder.isDecoding());
        View scannerView = container.getChildAt(0);
        assertNotNull(scannerView.findViewById(R.id.scanner_aim));
        assertSame(decoder.getCameraPreview().getParent(), scannerView.findViewById(R.id.scanner_preview));

        Camera camera = Frames.camera(decoder);
        // With off and torch supported, the flash button turns the torch on, and a click on the
        // preview turns it back off.
        shadowOf(camera.getParameters()).setSupportedFlashModes("off", "torch");
        scannerView.findViewById(R.id.scanner_flash).performClick();
        assertEquals("torch", camera.getParameters().getFlashMode());
        scannerView.findViewById(R.id.scanner_preview).performClick();
        assertEquals("off", camera.getParameters().getFlashMode());
        scannerView.findViewById(R.id.scanner_zoom).performClick();
        assertEquals(1f, scanner.zoomLevel, 0);
        scannerView.findViewById(R.id.scanner_info_button).performClick();
        assertEquals(View.VISIBLE, scanner.infoView.getVisibility());

        Frames.applyLicence(decoder);
        scan(qr("IN-VIEW"), "receivedDecodedData");
        // In the embedded view a decode shows its text in the info view as well as reaching the
        // listener.
        assertEquals("IN-VIEW", ((TextView) scanner.infoView).getText().toString());

        // After reset the app view sits alone in a FrameLayout that is again a child of the
        // original container, and running and movedView are cleared.
        scanner.resetScannerView();
        FrameLayout wrapper = (FrameLayout) appView.getParent();
        assertSame(container, wrapper.getParent());
        assertEquals(1, wrapper.getChildCount());
        assertFalse(scanner.running);
        assertNull(scanner.movedView);
    }

    @Test
    public void activationAnswersRefused() throws Exception {
        // The assertions expect activation with these values to be refused with
        // LicenseStatus_LicenseInvalid and to leave the scanner unavailable.
        captureID.activateEDKLicense("example.com", "ABCD-1234");
        Frames.await(() -> names().contains("onActivationResult"));
        assertFalse(last().getBoolValue());
        assertEquals("LicenseStatus_LicenseInvalid", last().getStringValue());
        assertFalse(scanner.isScannerAvailable());
    }
}
