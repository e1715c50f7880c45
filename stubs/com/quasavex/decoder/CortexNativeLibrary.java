// Stand-in for the decoder's native library (the object CortexDecoderLibrary.getNativeLibrary()
// gives), which is outside code. It decodes a frame's luminance with ZXing, within the region of
// interest and the enabled symbologies, once a licence has been applied. It stands in for the
// licence server as well, so activation and licence-file loads always refuse.
package com.quasavex.decoder;

import android.graphics.Rect;
import android.os.Build;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.quasavex.symbology.SymbologyType;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CortexNativeLibrary {

    /** A refusal: anything but "0" and "00" for activate, anything but 0 and 65 for update. */
    static final int REFUSED = 99;

    private static final Map<BarcodeFormat, SymbologyType> SYMBOLOGIES = new EnumMap<>(BarcodeFormat.class);

    static {
        SYMBOLOGIES.put(BarcodeFormat.AZTEC, SymbologyType.SymbologyType_Aztec);
        SYMBOLOGIES.put(BarcodeFormat.CODABAR, SymbologyType.SymbologyType_Codabar);
        SYMBOLOGIES.put(BarcodeFormat.CODE_39, SymbologyType.SymbologyType_Code39);
        SYMBOLOGIES.put(BarcodeFormat.CODE_93, SymbologyType.SymbologyType_Code93);
        SYMBOLOGIES.put(BarcodeFormat.CODE_128, SymbologyType.SymbologyType_Code128);
        SYMBOLOGIES.put(BarcodeFormat.DATA_MATRIX, SymbologyType.SymbologyType_DataMatrix);
        SYMBOLOGIES.put(BarcodeFormat.EAN_8, SymbologyType.SymbologyType_EAN8);
        SYMBOLOGIES.put(BarcodeFormat.EAN_13, SymbologyType.SymbologyType_EAN13);
        SYMBOLOGIES.put(BarcodeFormat.ITF, SymbologyType.SymbologyType_Interleaved2of5);
        SYMBOLOGIES.put(BarcodeFormat.MAXICODE, SymbologyType.SymbologyType_MC);
        SYMBOLOGIES.put(BarcodeFormat.PDF_417, SymbologyType.SymbologyType_PDF417);
        SYMBOLOGIES.put(BarcodeFormat.QR_CODE, SymbologyType.SymbologyType_QR);
        SYMBOLOGIES.put(BarcodeFormat.RSS_14, SymbologyType.SymbologyType_DB14);
        SYMBOLOGIES.put(BarcodeFormat.RSS_EXPANDED, SymbologyType.SymbologyType_DataBarExpanded);
        SYMBOLOGIES.put(BarcodeFormat.UPC_A, SymbologyType.SymbologyType_UPCA);
        SYMBOLOGIES.put(BarcodeFormat.UPC_E, SymbologyType.SymbologyType_UPCE);
    }

    /** One barcode found in a frame, with its corners in frame pixels: x1, y1 ... x4, y4. */
    public static final class Barcode {
        public final String data;
        public final SymbologyType type;
        public final int[] corners;

        Barcode(String data, SymbologyType type, int[] corners) {
            this.data = data;
            this.type = type;
            this.corners = corners;
        }
    }

    private volatile boolean licensed;

    /** The licence server: every activation is refused. */
    public String activate(String licenseKey, String storagePath) {
        return String.valueOf(REFUSED);
    }

    /** Every licence file is refused. */
    public void update(String licenseContent, int[] resultCode) {
        resultCode[0] = REFUSED;
    }

    /** An id computed from the device's build. */
    public String getinfo(int[] resultCode) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((Build.MANUFACTURER + "|" + Build.MODEL + "|"
                    + Build.BOARD + "|" + Build.FINGERPRINT).getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                id.append(String.format("%02X", digest[i]));
            }
            resultCode[0] = 0;
            return id.toString();
        } catch (NoSuchAlgorithmException e) {
            resultCode[0] = -1;
            return "";
        }
    }

    /** What a successful activation or licence-file load leaves: decoding is allowed. */
    void applyLicense(CortexDecoderLibrary.LicenseType type) {
        licensed = true;
    }

    boolean isLicensed() {
        return licensed;
    }

    /** The barcodes of the enabled symbologies inside area, at most maxBarcodes; none without a licence. */
    List<Barcode> decode(byte[] yuv, int width, int height, int stride, Rect area, Set<SymbologyType> enabled,
                         int maxBarcodes, boolean tryHarder) {
        List<Barcode> found = new ArrayList<>();
        List<BarcodeFormat> formats = new ArrayList<>();
        for (Map.Entry<BarcodeFormat, SymbologyType> symbology : SYMBOLOGIES.entrySet()) {
            if (enabled.contains(symbology.getValue())) {
                formats.add(symbology.getKey());
            }
        }
        if (!licensed || formats.isEmpty()) {
            return found;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (tryHarder) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                yuv, stride, height, area.left, area.top, area.width(), area.height(), false)));
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        Result[] results;
        try {
            results = maxBarcodes > 1
                    ? new GenericMultipleBarcodeReader(reader).decodeMultiple(bitmap, hints)
                    : new Result[]{reader.decodeWithState(bitmap)};
        } catch (NotFoundException e) {
            return found;
        }
        for (Result result : results) {
            if (found.size() < Math.max(1, maxBarcodes)) {
                found.add(new Barcode(result.getText(), SYMBOLOGIES.get(result.getBarcodeFormat()),
                        corners(result.getResultPoints(), area)));
            }
        }
        Collections.sort(found, (a, b) -> Integer.compare(a.corners[1] * 10000 + a.corners[0], b.corners[1] * 10000 + b.corners[0]));
        return found;
    }

    /** The box around the result points; a 1D code's points lie on one row, so the box gets some height. */
    private static int[] corners(ResultPoint[] points, Rect area) {
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -1, bottom = -1;
        for (ResultPoint point : points) {
            left = Math.min(left, point.getX());
            right = Math.max(right, point.getX());
            top = Math.min(top, point.getY());
            bottom = Math.max(bottom, point.getY());
        }
        if (bottom - top < 1) {
            float pad = Math.max(10, (right - left) / 8);
            top -= pad;
            bottom += pad;
        }
        int l = (int) left + area.left, t = (int) top + area.top, r = (int) right + area.left, b = (int) bottom + area.top;
        return new int[]{l, t, r, t, r, b, l, b};
    }
}
