/*
 * Abstract scanner base that adds a conversion from a decoder-specific object to a SymbologyType.
 */
package app.captureid.captureidlibrary;

import android.content.Context;

import app.captureid.captureidlibrary.util.SymbologyType;

public abstract class BarcodeScanner extends BaseScanner {
    public BarcodeScanner(Context context) {
        super(context);
    }

    public abstract SymbologyType toSymbologyType(Object obj);
}
