package com.quasavex.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.quasavex.internal.Debug;
import com.quasavex.licensing.LicenseStatusCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Helpers of the decoder library: licence codes and the licence file, and PNG files.
 */
public class Utilities {

    /** The licence file that an activation may find in external storage. */
    public static final String LICENSE_FILE_NAME = "CortexDecoderLicense.lic";

    /** 0 and 65 are accepted licences, 99 a refused one; any other code is unknown. */
    public static LicenseStatusCode convertLicenseResponseCodeToLicenseStatusCode(int responseCode) {
        switch (responseCode) {
            case 0:
            case 65:
                return LicenseStatusCode.LicenseStatus_LicenseValid;
            case 99:
                return LicenseStatusCode.LicenseStatus_LicenseInvalid;
            default:
                return LicenseStatusCode.LicenseStatus_LicenseMismatch;
        }
    }

    private static File licenseFile() {
        // The file lies in the root of external storage, not in the app's own folder.
        return new File(Environment.getExternalStorageDirectory(), LICENSE_FILE_NAME);
    }

    public static boolean checkIfLicenseFileExistsInExtStrgDirectory() {
        return licenseFile().isFile();
    }

    public static String getLicenseContentString() {
        try {
            return new String(Files.readAllBytes(licenseFile().toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Debug.error("CDL", "license file could not be read", e);
            // A failed read gives an empty string instead of an exception, so callers cannot tell
            // it from an empty file.
            return "";
        }
    }

    /** After an activation the licence file is kept aside as .bak, so it is not loaded again. */
    public static void checkAndRenameLicenseFileOnDevice() {
        File file = licenseFile();
        if (file.isFile()) {
            // The .bak file sits beside the licence file;
            // checkIfLicenseFileExistsInExtStrgDirectory no longer finds the original name
            // afterwards.
            file.renameTo(new File(file.getPath() + ".bak"));
        }
    }

    public static void savePng(String directory, String fileName, Bitmap bitmap) {
        // A null directory or bitmap writes nothing and logs nothing.
        if (directory == null || bitmap == null) {
            return;
        }
        File dir = new File(directory);
        // Creates any missing folders; an existing folder is left as it is.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            // PNG is lossless, so Android ignores the quality value for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Debug.error("CDL", "could not save " + fileName, e);
        }
    }
}
