package com.quasavex.decoder;

import android.hardware.camera2.CameraDevice;

import com.quasavex.internal.Debug;

/**
 * Tracks the Camera2 device lifecycle and releases openLatch on open, disconnect or error.
 */
class Camera2StateCallback extends CameraDevice.StateCallback {
    final CortexDecoderLibrary.Camera2 camera;

    Camera2StateCallback(CortexDecoderLibrary.Camera2 camera) {
        this.camera = camera;
    }

    @Override
    public void onClosed(CameraDevice device) {
        Debug.debug("CDL.Camera2", "onClosed(" + device + ")");
    }

    @Override
    public void onDisconnected(CameraDevice device) {
        Debug.debug("CDL.Camera2", "onDisconnected(" + device + ")");
        // Closes the device and drops the reference so it is not used after disconnect; released
        // here too, since a disconnect while opening comes instead of onOpened.
        device.close();
        camera.openLatch.countDown();
        camera.cameraDevice = null;
    }

    @Override
    public void onError(CameraDevice device, int error) {
        Debug.debug("CDL.Camera2", "onError(" + device + ", error " + error + ")");
        // Released on error too, so a thread waiting for the open does not block forever.
        camera.openLatch.countDown();
        camera.cameraDevice = null;
        // Maps known error codes to names for logging; any other code logs as ERROR_UNKNOWN.
        String errorString = error == CameraDevice.StateCallback.ERROR_CAMERA_IN_USE ? "ERROR_CAMERA_IN_USE" :
                error == CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE ? "ERROR_MAX_CAMERAS_IN_USE" :
                        error == CameraDevice.StateCallback.ERROR_CAMERA_DISABLED ? "ERROR_CAMERA_DISABLED" :
                                error == CameraDevice.StateCallback.ERROR_CAMERA_DEVICE ? "ERROR_CAMERA_DEVICE" :
                                        error == CameraDevice.StateCallback.ERROR_CAMERA_SERVICE ? "ERROR_CAMERA_SERVICE" : "ERROR_UNKNOWN";

        Debug.debug("CDL.Camera2", "onError(" + errorString + ")");
        device.close();
    }

    @Override
    public void onOpened(CameraDevice device) {
        Debug.debug("CDL.Camera2", "onOpened(" + device + ")");
        camera.cameraDevice = device;
        // The device is stored before the latch opens, so the waiter sees it set.
        camera.openLatch.countDown();
        camera.library.onCameraOpened();
    }
}
