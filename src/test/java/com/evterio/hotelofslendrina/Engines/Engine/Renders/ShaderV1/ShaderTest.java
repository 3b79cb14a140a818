/*
 * Checks that a Shader keeps its texture, colour and tilling entries through Java serialization:
 * it is written with ObjectOutputStream into a byte array and read back with ObjectInputStream.
 * Everything the shader reaches must be Serializable, or writeObject throws
 * NotSerializableException and the test fails.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Renders.ShaderV1;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ShaderTest {

    /**
     * A shader with texture, colour and tilling entries is written and read back with them.
     */
    @Test
    public void shaderWithEntriesIsSerialized() throws Exception {
        Shader shader = new Shader("unlit", "void main(){}", "void main(){}", "");
        shader.textures.add(new ShaderTexEntry("Albedo", "u_albedo"));
        shader.colors.add(new ShaderTexEntry("Tint", "u_tint"));
        shader.tilling.add(new ShaderTexEntry("Tilling", "u_tilling"));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the stream, which flushes its buffer, so the byte array is
        // complete before it is read back.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(shader);
        }
        Shader back = (Shader) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals("u_albedo", back.textures.get(0).handle);
        assertEquals("Tint", back.colors.get(0).tittle);
        assertEquals("u_tilling", back.tilling.get(0).handle);
    }
}
