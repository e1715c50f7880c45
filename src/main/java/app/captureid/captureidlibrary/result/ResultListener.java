/*
 * Callback interface whose single method receives a ResultObject.
 */
package app.captureid.captureidlibrary.result;

public interface ResultListener {
    public void onResult(ResultObject result);
}
