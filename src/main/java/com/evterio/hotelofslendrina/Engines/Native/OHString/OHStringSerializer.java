/*
 * Gson adapter that writes an OHString as a plain JSON string and reads it back. Both directions
 * pass to OHString's static serialize and deserialize, which return null for null input.
 */
package com.evterio.hotelofslendrina.Engines.Native.OHString;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class OHStringSerializer implements JsonSerializer<OHString>, JsonDeserializer<OHString>
{
    @Override
    public JsonElement serialize(final OHString src, final Type typeOfSrc, final JsonSerializationContext context)
    {
        return OHString.serialize(src);
    }

    @Override
    public OHString deserialize(final JsonElement json, final Type member, final JsonDeserializationContext ignore)
    {
        return OHString.deserialize(json);
    }
}
