package app.captureid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.captureid.captureidlibrary.CaptureID;
import app.captureid.captureidlibrary.result.ResultListener;

import com.google.zxing.BarcodeFormat;
import com.quasavex.decoder.CortexDecoderLibrary;
import com.quasavex.decoder.Frames;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Uses the CaptureID library from an activity as an app does and prints what comes back. The
 * camera is Robolectric's; the frame it delivers holds a QR code and a Code 128 barcode drawn here.
 * Run: mvn -B test -Dtest=CaptureIDExample
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureIDExample {

    @Test
    public void scan() throws Exception {
        // Resets the Frames state so that each run starts from the same point.
        Frames.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CaptureID captureID = CaptureID.getSharedLibrary(activity);
        // Prints every result that the library reports, with the name of the call that produced
        // it.
        ResultListener printer = result -> System.out.println(result.getFunctionName() + " " + result.toJSON());
        captureID.addListener(printer);

        captureID.enableBeepPlayer(true);
        captureID.enableVibrateOnScan(true);
        captureID.enableContinuousScan(false);
        // Two, because the frame drawn below holds two codes.
        captureID.setNumberOfBarcodesToDecode(2);
        captureID.enableAugmentedReality(true);
        // Neither drawn code is Aztec, so turning it off does not change what this run finds.
        captureID.setSymbologyProperties(new JSONArray().put(new JSONObject()
                .put("SymbologyType", "SymbologyType_Aztec").put("Enabled", false)));

        // This licence server refuses every activation, so the decoder stays unlicensed until the
        // licence is applied below.
        captureID.activateEDKLicense("example.com", "ABCD-1234");
        // Lets the refusal reach the listener before decoding starts.
        settle();

        captureID.startDecoding(null);
        settle();

        // Behind the licence check: what a successful activation would leave, the licence applied.
        CortexDecoderLibrary decoder = captureID.getCameraScanner().getDecoder();
        Frames.applyLicence(decoder);
        Frames.forPreview(decoder)
                .draw(BarcodeFormat.QR_CODE, "HELLO-QR", 20, 20, 120)
                .draw(BarcodeFormat.CODE_128, "CID-128", 20, 200, 220)
                .deliverTo(decoder);
        settle();
        captureID.getCameraScanner().stopDecoding();
    }

    /** Lets the decoder's threads and the main looper work for a second. */
    private static void settle() throws InterruptedException {
        // 50 rounds of 20 ms each come to about one second, plus the time spent idling.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            // Results posted to the main looper reach the listener only when it is idled.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
