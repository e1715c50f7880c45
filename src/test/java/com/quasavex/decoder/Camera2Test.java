/*
 * Checks that the decoder uses the Camera2 path when the device reports a back camera at FULL
 * hardware level with a flash. The test opens the preview, waits for the device to open on the
 * library's worker thread, and checks the open latch, torch support and that stopping clears the
 * device. It then holds the worker looper and delivers a disconnect for an open still in progress.
 * The latch must be released and the device left null.
 */
package com.quasavex.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Camera2Test {

    @After
    public void tearDown() {
        Frames.reset();
    }

    @Test
    public void deviceWithAFullCamera2CameraRunsCamera2() throws Exception {
        // The camera must be registered before the library is created, so the reset runs here and
        // not only in tearDown.
        Frames.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        // A back-facing lens at FULL hardware level with a flash is the setup under which the
        // library chooses camera2.
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(activity.getSystemService(CameraManager.class)).addCamera("0", characteristics);

        CortexDecoderLibrary library = CortexDecoderLibrary.sharedObject(activity, "");
        // No camera1 object shows that the camera2 path was taken.
        assertNull(library.camera1);
        library.startCameraPreview();
        // The device opens asynchronously; await polls until the open callback has stored it.
        Frames.await(() -> library.camera2.cameraDevice != null);
        CameraDevice first = library.camera2.cameraDevice;
        // A zero count means nothing waiting for the open stays blocked.
        assertEquals(0, library.camera2.openLatch.getCount());
        // FLASH_INFO_AVAILABLE set to true is what makes hasTorch report true here.
        assertTrue(library.hasTorch());
        library.setTorch(true);
        library.stopCameraPreview();
        assertNull(library.camera2.cameraDevice);

        // The camera is taken away while it opens again: the disconnect comes instead of onOpened.
        ShadowLooper worker = shadowOf(library.workerThread.getLooper());
        // Pausing the worker's looper holds anything posted to it until unPause.
        worker.pause();
        library.startCameraPreview();
        // The earlier device is disconnected through a new callback on the same camera2 object,
        // standing in for onOpened.
        new Camera2StateCallback(library.camera2).onDisconnected(first);
        // The latch must still be released and no device stored, so nothing waits on an open that
        // never comes.
        assertEquals(0, library.camera2.openLatch.getCount());
        assertNull(library.camera2.cameraDevice);
        // Held work runs once unpaused, and stop then cleans up whatever it opened.
        worker.unPause();
        library.stopCameraPreview();
    }
}
