package com.quasavex.decoder;

import com.quasavex.util.Utilities;

/**
 * Posts the activation outcome to the callback, converting the result code to a license status
 * code.
 */
class LicenseActivationResultTask implements Runnable {
    final LicenseActivationTask owner;
    final int resultCode;

    LicenseActivationResultTask(LicenseActivationTask owner, int resultCode) {
        this.owner = owner;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        // The callback never sees the raw activation code, only its LicenseStatusCode; codes 0 and
        // 65 both arrive as LicenseValid.
        this.owner.library.callback.onActivationResult(Utilities.convertLicenseResponseCodeToLicenseStatusCode(this.resultCode));
    }
}
