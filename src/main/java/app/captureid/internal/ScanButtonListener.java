/*
 * Turns a scan-button click from the decoder UI into a "ScanButtonClicked" result sent to the
 * scanner's result listener.
 */
package app.captureid.internal;

import app.captureid.captureidlibrary.CameraScanner;
import app.captureid.captureidlibrary.listeners.DecoderEventListener;
import app.captureid.captureidlibrary.result.ResultObject;

public class ScanButtonListener implements DecoderEventListener {
  public final CameraScanner scanner;

  public ScanButtonListener(final CameraScanner scanner) {
    this.scanner = scanner;
  }

  @Override
  public void onScanButtonClick() {
    // If no result listener is registered, the click is ignored.
    if(CameraScanner.getResultListener(scanner) != null){
      ResultObject res = new ResultObject("ScanButtonClicked", true);
      CameraScanner.getResultListener(scanner).onResult(res);
    }
  }
}
