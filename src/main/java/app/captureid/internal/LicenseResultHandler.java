/*
 * Converts a license activation callback into a ResultObject named onActivationResult and passes
 * it to the scanner's listener. Only a valid license also triggers CameraScanner.onLicenseValid.
 */
package app.captureid.internal;

import app.captureid.captureidlibrary.CameraScanner;
import app.captureid.captureidlibrary.result.ResultObject;

import com.quasavex.licensing.LicenseCallback;
import com.quasavex.licensing.LicenseStatusCode;

public class LicenseResultHandler implements LicenseCallback {

	public final CameraScanner scanner;

	public LicenseResultHandler(CameraScanner cs) {
		scanner = cs;
	}

	@Override
	public void onActivationResult(LicenseStatusCode statuscode) {
		// Bool false and the status ordinal and name are set first, so each case below only
		// overrides what differs.
		final ResultObject ro = new ResultObject("onActivationResult");
		ro.setBoolValue(false);
		ro.setIntValue(statuscode.ordinal());
		ro.setStringValue(statuscode.toString());

		// LicenseInvalid keeps the values set above. Any status other than valid or invalid
		// reports the LicenseMismatch ordinal as the error and a generic message.
		switch (statuscode) {
		case LicenseStatus_LicenseValid:
			ro.setError(0);
			ro.setBoolValue(true);

			CameraScanner.onLicenseValid(scanner);
			break;
		case LicenseStatus_LicenseInvalid:
			break;
		default:
			ro.setError(LicenseStatusCode.LicenseStatus_LicenseMismatch.ordinal());
			ro.setStringValue("unknown license error");
			break;
		}

		scanner.notifyListener(ro);
	}

	@Override
	public void onDeviceIDResult(int arg0, String arg1) {
	}

}
