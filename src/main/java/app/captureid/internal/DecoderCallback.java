/*
 * Receives decoder results and corner points and copies them into the scanner's shared barcode
 * list, the AR overlay and the result listener. A single decode stops decoding unless continuous
 * scan is on, resets the decode state and replaces the list with one entry. It then starts the
 * overlay timer, turns off ROI decoding and reports to the listener. A multiple decode rebuilds
 * the list with one entry per string. receiveBarcodeCorners redraws the position of the first list
 * entry, so it depends on a list filled by an earlier decode.
 */
package app.captureid.internal;

import android.util.Log;

import app.captureid.captureidlibrary.CameraScanner;
import app.captureid.captureidlibrary.result.BarcodeData;
import app.captureid.captureidlibrary.result.BarcodePosition;
import app.captureid.captureidlibrary.result.ResultObject;

import com.quasavex.decoder.CortexDecoderLibraryCallback;
import com.quasavex.symbology.SymbologyType;
import com.quasavex.util.Codewords;

import java.util.Arrays;
import java.util.List;

public class DecoderCallback implements CortexDecoderLibraryCallback {
  public final CameraScanner scanner;

  public DecoderCallback(final CameraScanner scanner) {
    this.scanner = scanner;
  }

  @Override
  public void receiveBarcodeCorners(final int[] cornerPoints) {
    Log.d(CameraScanner.TAG, "receiveBarcodeCorners");

    // The overlay is used only when both the capture view and its AR overlay exist.
    if (CameraScanner.getCaptureView(scanner) != null && CameraScanner.getCaptureView(scanner).getAROverlay() != null) {
      // Old positions for the listed barcodes are removed first, so the overlay shows only the
      // latest corners. With an empty list, nothing new is drawn.
      CameraScanner.getCaptureView(scanner).getAROverlay().removeBarcodePositions(CameraScanner.getBarcodeList(scanner));

      if (CameraScanner.getBarcodeList(scanner).size() > 0) {
        CameraScanner.getCaptureView(scanner).getAROverlay().addBarcodePosition(new BarcodePosition(CameraScanner.getBarcodeList(scanner).get(0), cornerPoints, 0));
      }
    }
  }

  @Override
  public void receiveMultipleBarcodeCorners(final List<int[]> cornerPoints) {
  }

  @Override
  public void receivedDecodedData(final String barcodeData, SymbologyType type) {
    Log.d(CameraScanner.TAG, "receivedDecodedData: " + barcodeData);

    // stop scanning immediately if continuous scan is off
    if (!CameraScanner.isContinuousScan(scanner)) {
      // With continuous scan on, decoding keeps running and each later result clears and refills
      // the same list.
      scanner.stopDecoding();
    }

    // reset the scan sequence
    CameraScanner.resetDecodeState(scanner);

    // Clearing first means a single decode always leaves exactly one entry in the list.
    CameraScanner.getBarcodeList(scanner).clear();
    // The time text comes from the camera's first decode-time entry, so a value of 42 becomes "42
    // ms". The fourth argument is an empty string.
    CameraScanner.getBarcodeList(scanner).add(new BarcodeData(barcodeData, scanner.toSymbologyType(type), Integer.toString(CameraScanner.getCamera(scanner).getDecodeTime().get(0)) + " ms", "", CameraScanner.getScanTime(scanner)));

    if (CameraScanner.getCaptureView(scanner) != null && CameraScanner.getCaptureView(scanner).getAROverlay() != null) {
      CameraScanner.getCaptureView(scanner).getAROverlay().startTimer(150);
    }

    // ROI decoding is turned off after every single decode, whether or not continuous scan is on.
    CameraScanner.getCamera(scanner).enableROIDecoding(false);

    if (CameraScanner.getResultListener(scanner) != null) {
      // pass data back
      final ResultObject res = new ResultObject("receivedDecodedData");
      // The shared list object itself is added. A later decode that clears it also changes what
      // this result holds.
      res.getObjectValue().add(CameraScanner.getBarcodeList(scanner));
      res.setIntValue(1);
      res.setStringValue(barcodeData);

      CameraScanner.getResultListener(scanner).onResult(res);
    }
  }

  @Override
  public void receivedDecodedCodewordsData(Codewords codewords) {

  }

  @Override
  public void receivedMultipleDecodedData(final String[] barcodes, final SymbologyType[] types) {
    Log.d(CameraScanner.TAG, "receivedMultipleDecodedData: " + barcodes);

    // stop scanning immediately if continuous scan is off
    if (!CameraScanner.isContinuousScan(scanner)) {
      scanner.stopDecoding();
    }

    CameraScanner.getBarcodeList(scanner).clear();
    // i moves forward with each string, so each barcode is paired with the type at the same
    // position in types. Every entry reuses the same first decode time and scan time.
    int i = 0;
    for (String data : barcodes) {
      CameraScanner.getBarcodeList(scanner).add(new BarcodeData(data, scanner.toSymbologyType(types[i++]),
              Integer.toString(CameraScanner.getCamera(scanner).getDecodeTime().get(0)) + " ms", "", CameraScanner.getScanTime(scanner)));
    }

    if (CameraScanner.getResultListener(scanner) != null) {
      // pass data back
      final ResultObject res = new ResultObject("receivedMultipleDecodedData");
      res.getObjectValue().add(CameraScanner.getBarcodeList(scanner));
      res.setIntValue(1);
      // Arrays.toString joins the strings in brackets, so {"A","B"} becomes "[A, B]".
      res.setStringValue(Arrays.toString(barcodes));
      CameraScanner.getResultListener(scanner).onResult(res);
    }
  }

  @Override
  public void barcodeDecodeFailed(final boolean showFailureMsg) {
  }

  @Override
  public void multiFrameDecodeCount(final int value) {

  }
}
