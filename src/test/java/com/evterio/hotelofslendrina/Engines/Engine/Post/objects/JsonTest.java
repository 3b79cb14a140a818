/*
 * Round-trips a JSONObject through Json.encodeToString, Json.decodeFromString and
 * Json.stringToObject and checks that backslashes and quotes in its values survive. The
 * Robolectric runner supplies a working org.json, which the plain Android unit-test jar only
 * stubs.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Post.objects;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonTest {

    /**
     * Encoded text decodes back to the same JSON, backslashes and quotes in its values included.
     */
    @Test
    public void encodedJsonDecodesToTheSameValues() throws Exception {
        JSONObject object = new JSONObject();
        object.put("path", "C:\\sounds\\tone.wav");
        object.put("said", "a \"word\"");

        // Parsing the decoded text checks the whole chain at once: an escape lost in encoding or
        // decoding would change a value or break the parse.
        JSONObject back = Json.stringToObject(Json.decodeFromString(Json.encodeToString(object)));
        assertEquals("C:\\sounds\\tone.wav", back.getString("path"));
        assertEquals("a \"word\"", back.getString("said"));
        // The raw Java text a\b"c tests the encoding on its own, without org.json's escaping in
        // between.
        assertEquals("a\\b\"c", Json.decodeFromString(Json.encodeToString("a\\b\"c")));
    }
}
