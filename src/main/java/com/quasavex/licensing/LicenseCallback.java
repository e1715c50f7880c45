package com.quasavex.licensing;

/**
 * Receives the outcome of a licence activation and the device id.
 */
public interface LicenseCallback {
    /**
     * The status arrives already converted from the activation's result code.
     */
    void onActivationResult(LicenseStatusCode statusCode);

    void onDeviceIDResult(int resultCode, String deviceId);
}
