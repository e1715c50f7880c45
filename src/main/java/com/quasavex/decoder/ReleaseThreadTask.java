/*
 * Runnable that quits the given HandlerThread's looper when run; messages still queued are
 * dropped, not processed.
 */
package com.quasavex.decoder;

import android.os.HandlerThread;

class ReleaseThreadTask implements Runnable {
    final CortexDecoderLibrary library;
    final HandlerThread thread;

    ReleaseThreadTask(CortexDecoderLibrary library, HandlerThread thread) {
        this.library = library;
        this.thread = thread;
    }

    @Override
    public void run() {
        this.thread.quit();
    }
}
