/*
 * Runnable that requests a new layout pass on the Camera1 preview view; View.requestLayout belongs
 * on the UI thread.
 */
package com.quasavex.decoder;

import com.quasavex.internal.Debug;

class CameraLayoutTask implements Runnable {
    final CortexDecoderLibrary.Camera1 camera;

    CameraLayoutTask(CortexDecoderLibrary.Camera1 camera) {
        this.camera = camera;
    }

    @Override
    public void run() {
        Debug.debug("CDL.Camera1", "getCameraPreview().requestLayout();");
        camera.getCameraPreview().requestLayout();
    }
}
