/*
 * Hands a license-file load result to the library callback. The raw license response code is first
 * converted into a license status code.
 */
package com.quasavex.decoder;

import com.quasavex.util.Utilities;

class ActivationResultTask implements Runnable {
    final LicenseFileLoadTask owner;
    final int responseCode;

    ActivationResultTask(LicenseFileLoadTask owner, int responseCode) {
        this.owner = owner;
        this.responseCode = responseCode;
    }

    @Override
    public void run() {
        this.owner.library.callback.onActivationResult(Utilities.convertLicenseResponseCodeToLicenseStatusCode(this.responseCode));
    }
}
