/*
 * Runnable that makes the wrapped Camera1 instance perform one autofocus pass on whichever thread
 * or handler runs it.
 */
package com.quasavex.decoder;

import com.quasavex.internal.Debug;

class AutoFocusTask implements Runnable {
    final CortexDecoderLibrary.Camera1 camera;

    AutoFocusTask(CortexDecoderLibrary.Camera1 camera) {
        this.camera = camera;
    }

    @Override
    public void run() {
        Debug.debug("CDL.Camera1", "doAutoFocus.run()");
        camera.performAutoFocus();
    }
}
