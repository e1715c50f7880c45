/*
 * Extends the library Size with width and height getters and a JSON form {"height", "width"},
 * which ResultObject uses when flattening its object list.
 */
package app.captureid.captureidlibrary.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Size extends com.quasavex.util.Size {
    public static final String LOG_TAG = "Size";

    public Size(int width, int height) {
        super(width, height);
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * A JSONException is only logged; the keys written so far are returned.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();

        try {
            json.put("height", this.height);
            json.put("width", this.width);
        } catch (JSONException e) {
            Log.d(LOG_TAG, e.getMessage());
        }

        return json;
    }
}
