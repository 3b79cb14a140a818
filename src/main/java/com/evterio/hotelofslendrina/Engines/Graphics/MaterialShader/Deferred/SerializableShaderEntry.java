/*
 * Keeps one named, typed shader parameter as a string so Gson can serialize it through its exposed
 * fields, and converts typed values to and from that string. Callers look up an entry in a list
 * with find or findOrCreate, write it with the setData overload that matches the value's type, and
 * read it back with the matching FromData method. Vectors and colors round-trip through their own
 * JSON form, textures through a file path, and numbers and booleans through plain text. Most
 * readers return null, false or zero for null or empty data rather than failing.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Deferred;

import JAVARuntime.Texture;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.FileTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager.TextureManager;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

import java.util.List;

public class SerializableShaderEntry {

    public static final String COLOR_TYPE = "Color";
    public static final String VEC3_TYPE = "Vector3";
    public static final String VEC2_TYPE = "Vector2";
    public static final String FLOAT_TYPE = "Float";
    public static final String TEXTURE_TYPE = "Texture";
    public static final String STRING_TYPE = "String";
    public static final String BOOLEAN_TYPE = "Boolean";

    /**
     * This aliases BOOLEAN_TYPE, so an entry built without an explicit type compares equal to a
     * Boolean entry in find and findOrCreate.
     */
    public static final String UNDEFINED_TYPE = BOOLEAN_TYPE;

    @Expose
    public String name = "";

    @Expose
    public String data = "";

    @Expose
    public String type = UNDEFINED_TYPE;

    public SerializableShaderEntry() {}

    public SerializableShaderEntry(String name, String data, String type) {
        this.name = name;
        this.data = data;
        this.type = type;
    }

    /**
     * An entry must match on both name and type, each compared ignoring case. The first hit in
     * list order wins. An entry with the right name but a different type is skipped, and null
     * comes back when nothing matches.
     */
    public static SerializableShaderEntry find(String name, String type, List<SerializableShaderEntry> serializedShaderEntries) {
        for (int i = 0; i < serializedShaderEntries.size(); i++) {
            SerializableShaderEntry entry = serializedShaderEntries.get(i);
            if (entry.name.equalsIgnoreCase(name)) {
                if (entry.type.equalsIgnoreCase(type)) return entry;
            }
        }
        return null;
    }

    /**
     * This runs the same search as find, but on a miss it builds a new entry with empty data. That
     * entry is not added to the list, so the caller must add it for it to persist.
     */
    public static SerializableShaderEntry findOrCreate(String name, String type, List<SerializableShaderEntry> serializedShaderEntries) {
        for (int i = 0; i < serializedShaderEntries.size(); i++) {
            SerializableShaderEntry entry = serializedShaderEntries.get(i);
            if (entry.name.equalsIgnoreCase(name)) {
                if (entry.type.equalsIgnoreCase(type)) return entry;
            }
        }
        SerializableShaderEntry entry = new SerializableShaderEntry();
        entry.name = name;
        entry.type = type;
        return entry;
    }

    public static void setData(SerializableShaderEntry entry, String data) {
        entry.data = data;
    }

    public static void setData(SerializableShaderEntry entry, boolean data) {
        // Stores lowercase text, the exact form that booleanFromData compares against.
        entry.data = (data) ? "true" : "false";
    }

    public static void setData(SerializableShaderEntry entry, int data) {
        // String concatenation gives decimal text, for example 42 becomes "42", which intFromData
        // parses back.
        entry.data = data + "";
    }

    public static void setData(SerializableShaderEntry entry, float data) {
        // For example, 2.5f becomes "2.5", which floatFromData parses back.
        entry.data = data + "";
    }

    public static void setData(SerializableShaderEntry entry, Vector2 data) {
        entry.data = data.toJson();
    }

    public static void setData(SerializableShaderEntry entry, Vector3 data) {
        entry.data = data.toJson();
    }

    public static void setData(SerializableShaderEntry entry, ColorINT data) {
        entry.data = data.toJson();
    }

    public static void setData(SerializableShaderEntry entry, FileTexture data) {
        // A null texture stores null data, and textureFromData reads that back as null.
        if (data != null) {
            entry.data = data.getFile();
        } else {
            entry.data = null;
        }
    }

    /**
     * Only a Texture wrapping a FileTexture has a file path to store. A null texture or any other
     * instance stores an empty string, which the readers treat as no texture.
     */
    public static void setData(SerializableShaderEntry entry, Texture data) {
        if (data != null) {
            if (data.instance instanceof FileTexture) {
                FileTexture ft = (FileTexture) data.instance;
                entry.data = ft.getFile();
                return;
            }
        }
        entry.data = "";
    }

    public static Vector3 vec3FromData(SerializableShaderEntry entry) {
        // Null and empty data both map to null, so the JSON parser only ever sees non-empty text.
        if (entry.data == null || entry.data.isEmpty()) {
            return null;
        } else {
            return Vector3.fromJson(entry.data);
        }
    }

    public static Vector2 vec2FromData(SerializableShaderEntry entry) {
        if (entry.data == null || entry.data.isEmpty()) {
            return null;
        } else {
            return Vector2.fromJson(entry.data);
        }
    }

    public static ColorINT colorFromData(SerializableShaderEntry entry) {
        if (entry.data == null || entry.data.isEmpty()) {
            return null;
        } else {
            return ColorINT.fromJson(entry.data);
        }
    }

    public static boolean booleanFromData(SerializableShaderEntry entry) {
        if (entry.data == null || entry.data.isEmpty()) {
            // The comparison is exact and case-sensitive, so "TRUE" or "1" reads as false.
            return false;
        } else {
            return entry.data.equals("true");
        }
    }

    public static float floatFromData(SerializableShaderEntry entry) {
        // Null or empty data returns 0f without calling the parser.
        if (entry.data == null || entry.data.isEmpty()) {
            return 0f;
        } else {
            return Mathf.stringToFloat(entry.data, 0f);
        }
    }

    public static int intFromData(SerializableShaderEntry entry) {
        if (entry.data == null || entry.data.isEmpty()) {
            return 0;
        } else {
            return Mathf.stringToInt(entry.data, 0);
        }
    }

    public static FileTexture textureFromData(SerializableShaderEntry entry) {
        if (entry.data == null || entry.data.isEmpty()) {
            return null;
        } else {
            // The texture is looked up by its stored path through TextureManager on every call.
            // Nothing is cached on the entry.
            return TextureManager.tryLoadTexture(entry.data);
        }
    }

    public static String stringFromData(SerializableShaderEntry entry) {
    	// Unlike the other readers, this returns the data unchanged, including null.
    	return entry.data;
    }

    @Override
    public SerializableShaderEntry clone() {
        // Builds a new entry from the same three strings. Strings are immutable, so later setData
        // calls on either entry never affect the other.
        return new SerializableShaderEntry(this.name, this.data, this.type);
    }
}
