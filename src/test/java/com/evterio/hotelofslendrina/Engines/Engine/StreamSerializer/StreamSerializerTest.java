/*
 * Checks that VertexSerializer writes a Vertex mesh to a text stream file and reads it back
 * unchanged. It also checks that a file missing its header, or one holding a value that does not
 * parse, is refused with null. The TemporaryFolder rule gives each test fresh files and removes
 * them afterwards.
 */
package com.evterio.hotelofslendrina.Engines.Engine.StreamSerializer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Data.VertexSerializer;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StreamSerializerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aMeshSavedToAStreamFileReadsBackTheSame() throws Exception {
        // These floats are chosen to stress a text round trip: negative zero, a tiny value, the
        // largest float and a value with many digits.
        float[] vertices = {0.5f, 0, 0, 0, 0, -0f, 1e-30f, Float.MAX_VALUE, 3.3333333f};
        // Indices are not checked against the vertex count, so repeats and a negative value must
        // survive as written.
        int[] triangles = {0, 1, 2, 2, 2, 2, -7};
        NativeFloatBuffer v = new NativeFloatBuffer(vertices.length);
        v.set(vertices);
        NativeIntBuffer t = new NativeIntBuffer(triangles.length);
        for (int i : triangles) t.put(i);
        Vertex mesh = new Vertex();
        mesh.setVertices(v);
        mesh.setTriangles(t);

        File file = folder.newFile("mesh.vertex");
        assertTrue(VertexSerializer.serializeToFile(file, mesh));
        // The lambda needs an array to write into. A finished read reports progress 1 last.
        float[] progress = {0};
        Vertex back = VertexSerializer.deserializeFile(file, p -> progress[0] = p);

        assertArrayEquals(vertices, back.getVertices().toArray(), 0);
        // assertArrayEquals with delta 0 treats -0 and 0 as equal, so the sign of zero is checked
        // through the raw bits.
        assertEquals(Float.floatToIntBits(-0f), Float.floatToIntBits(back.getVertices().get(5)));
        assertArrayEquals(triangles, back.getTriangles().toArray());
        // Normals that were never set come back as null.
        assertNull(back.getNormals());
        assertEquals(1, progress[0], 0);
    }

    @Test
    public void aFileWithoutTheHeaderOrWithABadLineIsRefused() throws Exception {
        File noHeader = folder.newFile("a.vertex");
        Files.write(noHeader.toPath(), "buffer vertices float 1\n1.0\nend\n".getBytes(StandardCharsets.UTF_8));
        // Without the header line the whole file is rejected, even though the buffer itself is
        // well formed.
        assertNull(VertexSerializer.deserializeFile(noHeader, null));

        File badValue = folder.newFile("b.vertex");
        Files.write(badValue.toPath(), "# ITsMagic vertex data file\nbuffer vertices float 2\n1.0\nx\nend\n".getBytes(StandardCharsets.UTF_8));
        // One value that does not parse makes the whole read fail, rather than returning a partial
        // buffer.
        assertNull(VertexSerializer.deserializeFile(badValue, null));
    }
}
