/*
 * Receives Camera1 autofocus completion and clears the camera's focusing flag. When continuous
 * autofocus is on, it reschedules the camera's autoFocusTask after the library's
 * autoFocusInterval, which keeps focus passes repeating.
 */
package com.quasavex.decoder;

import android.hardware.Camera;

import com.quasavex.internal.Debug;

class AutoFocusCallback implements Camera.AutoFocusCallback {
    final CortexDecoderLibrary.Camera1 camera;


    AutoFocusCallback(CortexDecoderLibrary.Camera1 camera) {
        this.camera = camera;
    }

    @Override
    public void onAutoFocus(boolean success, Camera hardwareCamera) {
        // Cleared whether focus succeeded or not; the success value is only logged.
        camera.focusing = false;
        Debug.debug("CDL.Camera1", "onAutoFocus(success " + success + ")");

        // Schedule the next focus pass when continuous focusing is on.
        if (this.camera.library.continuousAutoFocus) {
            this.camera.library.scheduleAutoFocus(this.camera.autoFocusTask, this.camera.library.autoFocusInterval);
        }
    }
}
