/*
 * Adapts a CaptureID to the ResultListener interface by handing each result from onResult to
 * CaptureID.notifyListeners, together with the CaptureID given at construction.
 */
package app.captureid.internal;

import app.captureid.captureidlibrary.CaptureID;
import app.captureid.captureidlibrary.result.ResultListener;
import app.captureid.captureidlibrary.result.ResultObject;

/**
 * Forward results to the interested callback.
 *
 */
public class CaptureResultForwarder implements ResultListener {

	public final CaptureID captureId;
	public CaptureResultForwarder(final CaptureID cid) {
		this.captureId = cid;
	}
	@Override
	public void onResult(ResultObject result) {
		CaptureID.notifyListeners(captureId, result);
	}

}
