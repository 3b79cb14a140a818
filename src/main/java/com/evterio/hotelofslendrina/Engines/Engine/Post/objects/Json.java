/*
 * Wraps org.json lookups so that a missing key, a wrong type or bad text gives null or a fallback
 * string instead of a thrown JSONException. It also provides a pair of escaping helpers for
 * storing JSON text inside another quoted string. The getters chain: stringToObject parses text,
 * getObjectFromOther and getArray descend by key, getObjectFromArray descends by index, and
 * getValueFromObject reads the leaf as text. Each step passes null through when the step before
 * failed.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Post.objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json {
    public static String encodeToString(JSONObject jsonObject){
        String escaped ="";
        try{
            if(jsonObject!=null)
                escaped = jsonObject.toString();
            // Each backslash is doubled and each double quote becomes a backslash followed by a
            // quote, which decodeFromString undoes. A null object gives an empty string.
            escaped = escaped.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"");
        }catch (Exception e){
            // Any failure leaves the marker "@rrorEncode" as the result rather than a partial
            // string.
            escaped="@rrorEncode";
        }
        return escaped;
    }
    public static String encodeToString(String oldStr){
        String escaped = "@rrorEncode";
        try{
            escaped = oldStr.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"");
        }catch (Exception e){}
        return escaped;
    }
    public static String decodeFromString(String oldStr){
        String decoded;
        try{
            // Escaped quotes are restored before doubled backslashes are halved, the reverse of
            // encode's order; for example the encoded text a\"b becomes a"b. A null argument gives
            // "@rrorEncode".
            decoded = oldStr.replaceAll("\\\\\"", "\"");
            decoded = decoded.replaceAll("\\\\\\\\", "\\\\");
            }catch (Exception e){
            decoded="@rrorEncode";
            }
        return decoded;
    }
    public static JSONObject stringToObject(String jsonStr){
        JSONObject json=null;
        try {
            // Text that is not a valid JSON object throws JSONException, leaving json null.
            json = new JSONObject(jsonStr);
        } catch (JSONException e) {
        }
        return json;
    }
    public static JSONObject getObjectFromOther(JSONObject jsonObject, String key){
        JSONObject child =null;
        if(jsonObject!=null){
            try {
                child = jsonObject.getJSONObject(key);
            } catch (JSONException ignored) {
            }
        }
        return child;
    }
    public static JSONArray getArray(JSONObject jsonObject, String key){
        JSONArray value=null;
        if(jsonObject!=null){
            try {
                value = jsonObject.getJSONArray(key);
            } catch (JSONException e) {
            }
        }
        return value;
    }
    public static JSONObject getObjectFromArray(JSONArray JArray, int index){
        JSONObject value=null;
        if(JArray!=null) {
            try {
                value = JArray.getJSONObject(index);
            } catch (JSONException ignored) {
            }
        }
        return value;
    }
    public static String getValueFromObject(JSONObject obj, String key){
        String value = "";
        if(obj!=null) {
            // A null object gives an empty string, while a present object without the key gives
            // "not_found", so callers can tell the two cases apart.
            value = "not_found";
            try {
                value = obj.get(key).toString();
            } catch (JSONException ignored) {
            }
        }
        return value;
    }
    public static String getValueFromObject(JSONObject obj, String key, String def){
        String value = def;
        if(obj!=null) {
            try {
                value = obj.get(key).toString();
            } catch (JSONException ignored) {
                value = def;
            }
        }
        return value;
    }
}
