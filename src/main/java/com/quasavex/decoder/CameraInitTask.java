/*
 * Runnable that calls initCamera on the wrapped Camera1 instance on whichever thread runs it.
 */
package com.quasavex.decoder;

class CameraInitTask implements Runnable {
    final CortexDecoderLibrary.Camera1 camera;

    CameraInitTask(CortexDecoderLibrary.Camera1 camera) {
        this.camera = camera;
    }

    @Override
    public void run() {
        camera.initCamera();
    }
}
