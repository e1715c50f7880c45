/*
 * Passes a device ID and the first element of its result-code array to the library callback.
 * DeviceIdTask creates it and hands it to sync.
 */
package com.quasavex.decoder;

class DeviceIdResultTask implements Runnable {
    final DeviceIdTask owner;
    final int[] resultCode;
    final String deviceId;

    DeviceIdResultTask(DeviceIdTask owner, int[] resultCode, String deviceId) {
        this.owner = owner;
        this.resultCode = resultCode;
        this.deviceId = deviceId;
    }

    @Override
    public void run() {
        this.owner.library.callback.onDeviceIDResult(this.resultCode[0], this.deviceId);
    }
}
