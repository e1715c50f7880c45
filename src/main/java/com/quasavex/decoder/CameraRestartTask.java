/*
 * Runnable that restarts the wrapped Camera1 camera on whichever thread executes it.
 */
package com.quasavex.decoder;

class CameraRestartTask implements Runnable {
    final CortexDecoderLibrary.Camera1 camera;

    CameraRestartTask(CortexDecoderLibrary.Camera1 camera) {
        this.camera = camera;
    }

    @Override
    public void run() {
        this.camera.restartCamera();
    }
}
