package com.quasavex.decoder;

import com.quasavex.symbology.SymbologyType;
import com.quasavex.util.Codewords;

import java.util.List;

/**
 * Receives what the decoder finds in the camera frames, on the main thread.
 */
public interface CortexDecoderLibraryCallback {
    void receivedDecodedData(String data, SymbologyType type);

    /**
     * data and types have equal length and share indices.
     */
    void receivedMultipleDecodedData(String[] data, SymbologyType[] types);

    void receivedDecodedCodewordsData(Codewords codewords);

    /** Four corners as x1, y1 ... x4, y4 in image pixels. */
    void receiveBarcodeCorners(int[] corners);

    /**
     * One corners array per barcode, in the same order as the data.
     */
    void receiveMultipleBarcodeCorners(List<int[]> corners);

    void barcodeDecodeFailed(boolean showFailureMsg);

    void multiFrameDecodeCount(int count);
}
