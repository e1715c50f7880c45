package com.quasavex.licensing;

/**
 * The state of the decoder's licence after an activation or a licence-file load.
 */
public enum LicenseStatusCode {
    LicenseStatus_LicenseValid,
    LicenseStatus_LicenseInvalid,
    /**
     * Any result code other than 0, 65 or 99 maps to this.
     */
    LicenseStatus_LicenseMismatch,
}
