/*
 * Runs the Camera1 camera check, stores the outcome in results[0], then counts down the latch. A
 * thread waiting on the latch reads the result after await returns.
 */
package com.quasavex.decoder;

import java.util.concurrent.CountDownLatch;

class CameraCheckTask implements Runnable {
    final CortexDecoderLibrary.Camera1 camera;
    final boolean[] results;
    final CountDownLatch latch;

    CameraCheckTask(CortexDecoderLibrary.Camera1 camera, boolean[] results, CountDownLatch latch) {
        this.camera = camera;
        this.results = results;
        this.latch = latch;
    }

    @Override
    public void run() {
        this.results[0] = this.camera.checkCamera();

        this.latch.countDown();
    }
}
