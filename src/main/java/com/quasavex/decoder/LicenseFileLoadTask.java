/*
 * Sends license file content to the native update call and records the outcome. Codes 0 and 65
 * count as success: the license is applied for the configured type and LICENSED is set true. Any
 * other code sets LICENSED false. Preferences are committed, then the raw code goes to
 * ActivationResultTask via sync.
 */
package com.quasavex.decoder;

import com.quasavex.internal.Debug;

class LicenseFileLoadTask implements Runnable {
    final CortexDecoderLibrary library;
    final String licenseContent;

    LicenseFileLoadTask(CortexDecoderLibrary library, String licenseContent) {
        this.library = library;
        this.licenseContent = licenseContent;
    }

    @Override
    public void run() {
        // Starts at -1, so a code the native call leaves unwritten reads as failure.
        int[] resultCode = { -1 };
        CortexDecoderLibrary.getNativeLibrary().update(this.licenseContent, resultCode);
        Debug.debug("CDL", "load license file result================" + resultCode[0]);
        if (resultCode[0] == 0 || resultCode[0] == 65) {
            if (CortexDecoderLibrary.licenseType == CortexDecoderLibrary.LicenseType.CD_License_Gemalto) {
                library.applyGemaltoLicense();
            } else {
                library.applyDefaultLicense();
            }

            library.preferencesEditor.putBoolean("LICENSED", true);
        } else {
            library.preferencesEditor.putBoolean("LICENSED", false);
        }

        library.preferencesEditor.commit();
        int responseCode = resultCode[0];
        library.sync(new ActivationResultTask(this, responseCode));
    }
}
