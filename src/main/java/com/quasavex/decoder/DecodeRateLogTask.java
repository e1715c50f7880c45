package com.quasavex.decoder;

import com.quasavex.internal.Debug;

/**
 * Repeating statistics job that logs decodes per minute on statsHandler.
 */
class DecodeRateLogTask implements Runnable {
    final CortexDecoderLibrary library;

    DecodeRateLogTask(CortexDecoderLibrary library) {
        this.library = library;
    }

    @Override
    public void run() {
        // Logs and resets the decode counter, then runs again a minute later.
        Debug.debug("CDL", "Decode Count per minute: " + CortexDecoderLibrary.decodeCount);
        CortexDecoderLibrary.decodeCount = 0;
        // Reposts itself; it keeps running until removed from statsHandler.
        library.statsHandler.postDelayed(this, 60000L);
    }
}
