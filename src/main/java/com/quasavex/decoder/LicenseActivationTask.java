/*
 * Activates a license and reports the outcome. If no license is active and a license file exists
 * in external storage, that file is loaded instead. Otherwise it reuses a current unexpired
 * activation or calls native activate. It then applies the license for the configured type, saves
 * LICENSED and Result in preferences, and posts LicenseActivationResultTask through sync.
 */
package com.quasavex.decoder;

import android.os.Environment;

import com.quasavex.internal.Debug;
import com.quasavex.util.Utilities;

class LicenseActivationTask implements Runnable {
    final CortexDecoderLibrary library;
    final String licenseKey;

    LicenseActivationTask(CortexDecoderLibrary library, String licenseKey) {
        this.library = library;
        this.licenseKey = licenseKey;
    }

    @Override
    public void run() {
        String result;
        // If license file exists in external storage then we directly make use of it to load our license.
        if (!library.isLicenseActivated() && Utilities.checkIfLicenseFileExistsInExtStrgDirectory()) {
            // This branch writes no preferences and posts no LicenseActivationResultTask;
            // reporting is left to loadLicenseFile.
            library.loadLicenseFile(Utilities.getLicenseContentString());
        } else {
            // An active, unexpired license counts as success ("00") without calling native
            // activate.
            if (library.isLicenseActivated() && !library.isLicenseExpired()) {
                result = "00";
            } else {
                result = CortexDecoderLibrary.getNativeLibrary().activate(this.licenseKey, Environment.getExternalStorageDirectory().getPath());
            }

            int i = 0;
            // Only "0" and "00" count as success; any other string, for example "1", gives code 99
            // and sets LICENSED to false.
            if (!result.equals("0") && !result.equals("00")) {
                i = 99;
                library.preferencesEditor.putBoolean("LICENSED", false);
            } else {
                Utilities.checkAndRenameLicenseFileOnDevice();
                if (CortexDecoderLibrary.licenseType == CortexDecoderLibrary.LicenseType.CD_License_Gemalto) {
                    library.applyGemaltoLicense();
                } else {
                    library.applyDefaultLicense();
                }

                library.preferencesEditor.putBoolean("LICENSED", true);
            }

            Debug.debug("CDL", "result==============" + result);
            library.preferencesEditor.putInt("Result", i);
            // Preferences are committed before the result task is posted, so the callback runs
            // after the saved state is written.
            library.preferencesEditor.commit();
            library.sync(new LicenseActivationResultTask(this, i));
        }
    }
}
