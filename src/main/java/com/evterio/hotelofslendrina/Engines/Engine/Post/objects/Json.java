package com.evterio.hotelofslendrina.Engines.Engine.Post.objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json {
    public static String encodeToString(JSONObject jsonOBjct){
        String srt ="";
        try{
            if(jsonOBjct!=null)
                srt = jsonOBjct.toString();
            // Each double quote becomes a backslash followed by a quote, and backslashes already
            // present are left as they are. A null object gives an empty string.
            srt = srt.replaceAll("\"", "\\\\\"");
        }catch (Exception e){
            srt="@rrorEncode";
        }
        return srt;
    }
    public static String encodeToString(String oldStr){
        String srt = "@rrorEncode";
        try{
            // A null input throws inside the try, so "@rrorEncode" is returned.
            srt = oldStr.replaceAll("\"", "\\\\\"");
        }catch (Exception e){}
        return srt;
    }
    public static String decodeFromString(String oldStr){
        String srt;
        try{
            // Quote escapes are undone first, then doubled backslashes collapse to one.
            srt = oldStr.replaceAll("\\\\\"", "\"");
            srt = srt.replaceAll("\\\\\\\\", "\\\\");
            }catch (Exception e){
            srt="@rrorEncode";
            }
        return srt;
    }
    public static JSONObject stringToObject(String jsonStr){
        JSONObject json=null;
        try {
            // Text that does not parse gives null instead of throwing.
            json = new JSONObject(jsonStr);
        } catch (JSONException e) {
        }
        return json;
    }
    public static JSONObject getObjectFromOther(JSONObject jsonOBjct, String key){
        JSONObject RETURN_VALUE =null;
        if(jsonOBjct!=null){
            try {
                RETURN_VALUE = jsonOBjct.getJSONObject(key);
            } catch (JSONException ignored) {
            }
        }
        return RETURN_VALUE;
    }
    public static JSONArray getArray(JSONObject jsonOBjct, String key){
        JSONArray value=null;
        if(jsonOBjct!=null){
            try {
                value = jsonOBjct.getJSONArray(key);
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
            // A null object gives "", but a missing key gives "not_found", so callers can tell
            // them apart.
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
                // A JSON null value comes back as the text "null", not as def.
                value = obj.get(key).toString();
            } catch (JSONException ignored) {
                value = def;
            }
        }
        return value;
    }
}
