/*
 * Robolectric tests for the two scanner views and the sensor helper. Each test starts from cleared
 * singletons, so every getSharedObject call builds a new object on a new activity. The first two
 * tests check where the decoder's camera preview ends up in the view tree, and that starting and
 * stopping adds or removes it and opens or releases the camera. The sensor test registers fake
 * sensors with the shadow SensorManager and pushes readings through it. It checks which readings
 * SensorControl turns into listener callbacks, and that pausing and resuming unregister and
 * register its listeners.
 */
package app.captureid.captureidlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.captureid.captureidlibrary.listeners.SensorControlEventListener;
import app.captureid.captureidlibrary.util.SensorControl;

import com.quasavex.decoder.CortexDecoderLibrary;
import com.quasavex.decoder.Frames;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The Robolectric runner supplies Android framework classes and camera and sensor shadows on the
 * JVM, so no device is needed.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerViewsTest {
    private Activity activity;

    @Before
    public void setUp() {
        // Frames.reset closes any decoder left over and registers a back camera; nulling both
        // static instances keeps getSharedObject from handing back the previous test's object.
        Frames.reset();
        SimpleScanner.instance = null;
        CIDScanView.sharedInstance = null;
        // setup() takes the activity through create, start and resume, so it can serve as Context
        // and view parent.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Releases the camera the shared decoder may still hold, so it does not carry into the
        // next test.
        Frames.reset();
    }

    @Test
    public void simpleScannerPlacesThePreviewInTheGivenLayout() {
        SimpleScanner scanner = SimpleScanner.getSharedObject(activity);
        ConstraintLayout layout = new ConstraintLayout(activity);
        // The size is set before startScanner; the bounded height asserted below is the point's y,
        // 1280.
        scanner.setDisplaySize(new Point(720, 1280));
        scanner.startScanner(layout);
        View preview = scanner.cortexLibrary.getCameraPreview();
        // The preview is not added to the layout directly: it sits inside a BoundedLayout that is
        // the layout's first child.
        BoundedLayout bounded = (BoundedLayout) layout.getChildAt(0);
        assertSame(bounded, preview.getParent());
        assertEquals(1280, bounded.getBoundedHeight());
        assertTrue(shadowOf(Frames.camera(scanner.cortexLibrary)).isPreviewing());
        scanner.closeSharedObject();
        // After closing, the decoder holds no camera, and the next getSharedObject returns a
        // different object, so the singleton was dropped.
        assertNull(Frames.camera(scanner.cortexLibrary));
        assertNotSame(scanner, SimpleScanner.getSharedObject(activity));
    }

    @Test
    public void scanViewStartsAndStopsThePreview() {
        // No startScanner call is made: getting the shared view already shows a running preview.
        CIDScanView view = CIDScanView.getSharedObject(activity);
        CortexDecoderLibrary library = view.decoderLibrary;
        assertSame(view, library.getCameraPreview().getParent());
        assertTrue(shadowOf(Frames.camera(library)).isPreviewing());
        view.stopScanner();
        // stopScanner removes the preview child and releases the camera.
        assertEquals(0, view.getChildCount());
        assertNull(Frames.camera(library));
        view.startScanner();
        assertEquals(1, view.getChildCount());
        // A second getSharedObject returns the same view and does not add another preview, so the
        // child count stays at 1.
        assertSame(view, CIDScanView.getSharedObject(activity));
        assertEquals(1, view.getChildCount());
    }

    @Test
    public void sensorReadingsReachTheListeners() {
        SensorManager manager = activity.getSystemService(SensorManager.class);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // With a range of 5, the reading 0 is reported as too close and 5 as not, as the expected
        // list shows.
        shadowOf(proximity).setMaximumRange(5);
        // Every sensor is added to the shadow manager before SensorControl is built.
        shadowOf(manager).addSensor(gravity);
        shadowOf(manager).addSensor(light);
        shadowOf(manager).addSensor(proximity);
        SensorControl control = new SensorControl(activity);
        List<String> heard = new ArrayList<>();
        control.addEventListener(new SensorControlEventListener() {
            public void onMotionThreshold(SensorControl.Coordinates c) { heard.add("motion " + c.x); }
            public void onLightThreshold(boolean lightsOn) { heard.add("lights " + lightsOn); }
            public void onProximityThreshold(boolean tooClose) { heard.add("close " + tooClose); }
        });
        // Gravity 1.0 then 1.1 gives a single motion event for 1.0; the 0.1 change produces none.
        send(manager, gravity, 1f, 0f, 0f);
        send(manager, gravity, 1.1f, 0f, 0f);
        // Light 5 and then 3 give one "lights false" between them, and 300 gives "lights true".
        send(manager, light, 5f);
        send(manager, light, 3f);
        send(manager, light, 300f);
        send(manager, proximity, 0f);
        send(manager, proximity, 5f);
        assertEquals(List.of("motion 1.0", "lights false", "lights true", "close true", "close false"), heard);
        // The current coordinates stay at 1.0, not at the later 1.1 reading.
        assertEquals(1f, control.getCurrentCoordinates().x, 0);

        // onPause unregisters the motion listener, and onResume registers the light listener
        // again.
        control.onPause();
        assertFalse(shadowOf(manager).hasListener(control.motionListener));
        control.onResume();
        assertTrue(shadowOf(manager).hasListener(control.lightListener));
    }

    /**
     * Builds one event with a fixed timestamp and hands it to every listener registered for that
     * sensor.
     */
    private static void send(SensorManager manager, Sensor sensor, float... values) {
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build();
        shadowOf(manager).sendSensorEventToListeners(event, sensor);
    }
}
