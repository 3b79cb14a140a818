/*
 * Plugs NavAgent into Gson as a custom adapter, sending both directions through NavAgent's own
 * serialize and deserialize so the color handling done there applies to every saved agent.
 */
package com.evterio.hotelofslendrina.Engines.Engine.NavMesh;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class AgentSerializer implements JsonSerializer<NavAgent>, JsonDeserializer<NavAgent> {
    @Override
    public JsonElement serialize(NavAgent navAgent, Type type, JsonSerializationContext jsonSerializationContext) {
        // A null agent yields a null element instead of a call on null.
        return navAgent == null ? null : navAgent.serialize();
    }

    @Override
    public NavAgent deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        // The element is turned back into JSON text and parsed again; a syntax error comes back as
        // null, not as an exception.
        return NavAgent.deserialize(jsonElement.toString());
    }
}
