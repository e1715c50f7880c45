/*
 * Asks the native library for a device ID, then forwards the ID and its result code to
 * DeviceIdResultTask through the library's sync.
 */
package com.quasavex.decoder;

class DeviceIdTask implements Runnable {
    final CortexDecoderLibrary library;

    DeviceIdTask(CortexDecoderLibrary library) {
        this.library = library;
    }

    @Override
    public void run() {
        // One-element array so the native call can return a status code alongside the string; it
        // starts at 0.
        int[] resultCode = { 0 };
        String deviceId = CortexDecoderLibrary.getNativeLibrary().getinfo(resultCode);
        library.sync(new DeviceIdResultTask(this, resultCode, deviceId));
    }
}
