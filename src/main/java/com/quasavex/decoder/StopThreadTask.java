/*
 * Runnable that ends the given HandlerThread by quitting its looper; pending queued messages are
 * discarded.
 */
package com.quasavex.decoder;

import android.os.HandlerThread;

class StopThreadTask implements Runnable {
    final CortexDecoderLibrary library;
    final HandlerThread thread;

    StopThreadTask(CortexDecoderLibrary library, HandlerThread thread) {
        this.library = library;
        this.thread = thread;
    }

    @Override
    public void run() {
        this.thread.quit();
    }
}
