/*
 * Abstract scanner contract in which subclasses supply decoder setup, decoding control and
 * lifecycle hooks. This base holds the context, the availability and multi-barcode flags, and a
 * single result listener. Results reach that listener through notifyListener, which drops them
 * when no listener is set. setResultListener replaces any earlier listener rather than adding
 * another one.
 */
package app.captureid.captureidlibrary;

import android.content.Context;

import app.captureid.captureidlibrary.result.ResultListener;
import app.captureid.captureidlibrary.result.ResultObject;

import java.util.ArrayList;

import org.json.JSONArray;

public abstract class BaseScanner {
    private final static String TAG = BaseScanner.class.getSimpleName();
    /**
     * Static, so one list is shared by every scanner instance.
     */
    public static ArrayList<String> _permissions = new ArrayList<>();
    public Context _context;
    public ResultListener _listener = null;
    /**
     * Both flags start false and are reported true only after a subclass sets them.
     */
    public boolean _isScannerAvailable = false;
    public boolean _hasMultiBarcodeSupport = false;

    public BaseScanner(Context context){
        _context = context;
    }
    public abstract void enableBeepPlayer(boolean status);
    public abstract void setNumberOfBarcodesToDecode(int barcodesCount);
    public abstract void setSymbologyProperties(JSONArray symbologyArray);
    public abstract void enableAllDecoders(boolean status);
    public abstract void startDecoding(ResultListener listener);
    public abstract void stopDecoding();
    public abstract void onResume();
    public abstract void onPause();
    public abstract void onDestroy();

    public boolean hasMultiBarcodeSupport() {
        return _hasMultiBarcodeSupport;
    }

    public boolean isScannerAvailable() {
        return _isScannerAvailable;
    }

    public static String[] getRequiredPermissions(){
        _permissions.clear();
        String[] permissions = new String[_permissions.size()];

        return _permissions.toArray(permissions);
    }


    public void setResultListener(ResultListener listener){
        _listener = listener;
    }
    public void notifyListener(ResultObject resObj){
        if(_listener != null)
            _listener.onResult(resObj);
    }
}
