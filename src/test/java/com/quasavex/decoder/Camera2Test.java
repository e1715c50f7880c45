package com.quasavex.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class Camera2Test {

    @After
    public void tearDown() {
        Frames.reset();
    }

    @Test
    public void deviceWithAFullCamera2CameraRunsCamera2() throws Exception {
        Frames.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(activity.getSystemService(CameraManager.class)).addCamera("0", characteristics);

        CortexDecoderLibrary library = CortexDecoderLibrary.sharedObject(activity, "");
        assertNull(library.camera1);
        library.startCameraPreview();
        Frames.await(() -> library.camera2.cameraDevice != null);
        assertEquals(0, library.camera2.openLatch.getCount());
        assertTrue(library.hasTorch());
        library.setTorch(true);
        library.stopCameraPreview();
        assertNull(library.camera2.cameraDevice);
    }
}
