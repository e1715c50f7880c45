/*
 * Carries the outcome of one named function call: a name, an integer error code and one slot per
 * value type, with each convenience constructor filling only the slot matching its argument.
 * toJSON wraps every slot in one JSON object inside a one-element array, and toJSONArray flattens
 * the untyped objectValue list into a single JSON array.
 */
package app.captureid.captureidlibrary.result;

import android.util.Log;

import app.captureid.captureidlibrary.util.Size;
import app.captureid.captureidlibrary.util.StringList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultObject{
    public static final String LOG_TAG = "ResultObject";

    public String functionName;
    public boolean boolValue;
    public Float floatValue;
    public String stringValue;
    public Long longValue;
    public int intValue;
    public ArrayList<Object> objectValue;

    public int error;

    /**
     * Every slot starts non-null (0, empty string, false, empty list), so toJSON writes all eight
     * keys unless a setter later stores null; org.json's put removes a key whose value is null.
     */
    public ResultObject(String functionName){
        this.functionName = functionName;
        error = 0;
        floatValue = 0f;
        longValue = 0l;
        stringValue = "";
        intValue = 0;
        boolValue = false;
        objectValue = new ArrayList<>();
    }

    public ResultObject(String functionName, boolean boolValue){
        this(functionName);
        this.boolValue = boolValue;
    }

    /**
     * Overloads follow the static type: new ResultObject("f", 5) picks this int form, while 5L
     * picks the long form and 5f the float form.
     */
    public ResultObject(String functionName, int intValue){
        this(functionName);
        this.intValue = intValue;
    }

    public ResultObject(String functionName, float floatValue){
        this(functionName);
        this.floatValue = floatValue;
    }

    public ResultObject(String functionName, long longValue){
        this(functionName);
        this.longValue = longValue;
    }


    public boolean getBoolValue() {
        return boolValue;
    }

    public int getError() {
        return error;
    }

    public Float getFloatValue() {
        return floatValue;
    }

    public String getFunctionName() {
        return functionName;
    }

    public int getIntValue() {
        return intValue;
    }

    public Long getLongValue() {
        return longValue;
    }

    public ArrayList<Object> getObjectValue() {
        return objectValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setBoolValue(boolean boolValue) {
        this.boolValue = boolValue;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setFloatValue(float floatValue) {
        this.floatValue = floatValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    public void setLongValue(Long longValue) {
        this.longValue = longValue;
    }

    public void setObjectValue(ArrayList<Object> objectValue) {
        this.objectValue = objectValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }


    /**
     * Example: new ResultObject("scan", 3) yields a one-element array whose object has
     * FunctionName "scan", intValue 3, error 0, an empty stringValue and an empty objValue array.
     */
    public JSONArray toJSON(){
        JSONObject json = new JSONObject();
        try{
            json.put("FunctionName", functionName);
            json.put("error", error);
            json.put("intValue", intValue);
            json.put("stringValue", stringValue);
            json.put("boolValue", boolValue);
            json.put("longValue", longValue);
            json.put("floatValue", floatValue);
            json.put("objValue", toJSONArray(objectValue));
        } catch (JSONException e){
            // A failing put, such as a NaN or infinite floatValue that org.json rejects, skips the
            // remaining puts; the keys written before it are still returned.
            Log.d(LOG_TAG, e.getMessage());
        }

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(json);
        return jsonArray;
    }

    /**
     * A null or empty list gives an empty array. Null elements and types not tested below, such as
     * a bare Integer or a single BarcodeData, are skipped silently.
     */
    public final JSONArray toJSONArray(ArrayList<Object> array) throws JSONException {
        JSONArray json = new JSONArray();
        if (array != null){
            // Arrays and lists are spread out, not nested: [Size(640, 480), float[]{1, 2}, "a"]
            // becomes a four-element array holding the Size object, the two floats and "a".
            for(Object obj: array)
            {
                if (obj instanceof Size)
                {
                    json.put(((Size) obj).toJSONObject());
                } else if (float[].class.isInstance(obj)){
                    float[] items = (float[]) obj;
                    for (float f: items) {
                        json.put(f);
                    }
                } else if (long[].class.isInstance(obj)){
                    long[] items = (long[]) obj;
                    for (long l: items) {
                        json.put(l);
                    }
                } else if (obj instanceof StringList) {
                    StringList stringList = (StringList) obj;
                    for (String text : stringList) {
                        json.put(text);
                    }

                }else if (String[].class.isInstance(obj)){
                    String []items = (String[])obj;

                    for (String text : items) {
                        json.put(text);
                    }

                } else if (obj instanceof BarcodeDataList)
                {
                    BarcodeDataList bObj = (BarcodeDataList)obj;
                    for (BarcodeData barcodeData: bObj)
                    {
                        // Each barcode becomes an object with SymbologyType, Data and Length keys,
                        // placed side by side with any other entries.
                        json.put(barcodeData.toJSONObject());
                    }
                }else if (obj instanceof String)
                {
                    json.put(obj);
                }
            }
        }

        return json;
    }


}
