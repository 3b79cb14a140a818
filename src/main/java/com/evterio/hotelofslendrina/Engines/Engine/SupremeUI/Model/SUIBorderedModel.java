/*
 * Builds, once at class load, a static nine-slice mesh: a 3x3 grid of quads covering the unit
 * square, with four vertices and two triangles per quad and UVs equal to the positions. newVertex
 * gives a Vertex the results of deepClone and copy on those static buffers. scale then rewrites
 * the x and y of such a buffer into pixel units, so border cells keep a fixed size while the
 * middle row and column stretch. The index arithmetic in scale relies on the order laid down in
 * the static block: quad n begins at vertex 4n, quads run row by row with x varying fastest, and
 * each vertex takes three floats.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Model;

import JAVARuntime.Point3;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Point3Buffer;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Vector2Buffer;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Vector3Buffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.BufferUtils;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

public class SUIBorderedModel {

    /**
     * Shared template buffers filled by the static block; the getters return these same objects.
     */
    private static final Vector3Buffer vertices;
    private static final Vector2Buffer uvs;
    private static final Point3Buffer triangles;

    private static final int TOTAL_VERTICES = 9 * 4;
    /**
     * Halving 36 gives 18, which matches nine quads times two triangles.
     */
    private static final int TOTAL_TRIANGLES = TOTAL_VERTICES / 2;

    static {
        vertices = BufferUtils.createVector3Buffer(TOTAL_VERTICES);
        uvs = BufferUtils.createVector2Buffer(TOTAL_VERTICES);
        triangles = BufferUtils.createPoint3Buffer(TOTAL_TRIANGLES);

        // Rewinds every buffer so the puts below start writing at index 0.
        vertices.position(0);
        uvs.position(0);
        triangles.position(0);

        Vector2 vertice = new Vector2();
        Vector3 normal = new Vector3(0, 0, -1);
        Vector2 uv = new Vector2();
        Point3 triangle = new Point3();
        Vector2 deslocation = new Vector2();

        int addedVertices = 0;

        // Each call places one cell of the grid, row by row (y = 0, step, 2*step) with x stepping
        // fastest, giving quad indices 0..8; scale addresses quads by these indices, so reordering
        // these calls breaks it.
        deslocation.set(0);
        addedVertices = constructAQuad(vertice, normal, uv, triangle, deslocation, addedVertices);

        deslocation.set(getStep(), 0);
        addedVertices = constructAQuad(vertice, normal, uv, triangle, deslocation, addedVertices);

        deslocation.set(2 * getStep(), 0);
        addedVertices = constructAQuad(vertice, normal, uv, triangle, deslocation, addedVertices);

        deslocation.set(0, getStep());
        addedVertices = constructAQuad(vertice, normal, uv, triangle, deslocation, addedVertices);

        deslocation.set(getStep(), getStep());
        addedVertices = constructAQuad(vertice, normal, uv, triangle, deslocation, addedVertices);

        deslocation.set(2 * getStep(), getStep());
        addedVertices = constructAQuad(vertice, normal, uv, triangle, deslocation, addedVertices);

        deslocation.set(0, 2 * getStep());
        addedVertices = constructAQuad(vertice, normal, uv, triangle, deslocation, addedVertices);

        deslocation.set(getStep(), 2 * getStep());
        addedVertices = constructAQuad(vertice, normal, uv, triangle, deslocation, addedVertices);

        deslocation.set(2 * getStep(), 2 * getStep());
        addedVertices = constructAQuad(vertice, normal, uv, triangle, deslocation, addedVertices);
    }

    /**
     * Appends one quad of side getStep() at offset deslocation, with corners in the order (0,0),
     * (step,0), (0,step), (step,step), each also written as its UV. The triangles (0,1,2) and
     * (1,3,2) are shifted by addedVertices so they index this quad's own vertices; e.g. the fifth
     * call receives 16 and writes (16,17,18) and (17,19,18). Returns the running vertex count.
     */
    private static int constructAQuad(Vector2 vertice, Vector3 normal, Vector2 uv, Point3 triangle, Vector2 deslocation, int addedVertices) {
        vertice.set(0);
        vertice.addLocal(deslocation);
        vertices.put(vertice);
        uv.set(vertice);
        uvs.put(uv);

        vertice.set(getStep(), 0);
        vertice.addLocal(deslocation);
        vertices.put(vertice);
        uv.set(vertice);
        uvs.put(uv);

        vertice.set(0, getStep());
        vertice.addLocal(deslocation);
        vertices.put(vertice);
        uv.set(vertice);
        uvs.put(uv);

        vertice.set(getStep(), getStep());
        vertice.addLocal(deslocation);
        vertices.put(vertice);
        uv.set(vertice);
        uvs.put(uv);

        triangle.set(0, 1, 2);
        triangle.sumLocal(addedVertices);
        triangles.put(triangle);

        triangle.set(1, 3, 2);
        triangle.sumLocal(addedVertices);
        triangles.put(triangle);

        return addedVertices + 4;
    }

    /**
     * Single-precision value near one third, the side of each grid cell in unit space; three steps
     * reach about 1.0.
     */
    public static float getStep() {
        return 0.33333334f;
    }

    public static Vector3Buffer getVertices() {
        return vertices;
    }

    public static Vector2Buffer getUvs() {
        return uvs;
    }

    public static Point3Buffer getTriangles() {
        return triangles;
    }

    public static int getTotalVertices() {
        return TOTAL_VERTICES;
    }

    public static int getTotalTriangles() {
        return TOTAL_TRIANGLES;
    }

    /**
     * Quad n's first vertex is 4n, e.g. quad 5 starts at vertex 20; scale multiplies by 3 to reach
     * its float offset 60.
     */
    public static int determineInitialVerticeOfQuad(int quad) {
        return quad * 4;
    }

    /**
     * The Vertex receives the results of deepClone and copy rather than the static buffers
     * themselves.
     */
    public static Vertex newVertex() {
        Vertex vertex = new Vertex();

        vertex.setVertices(vertices.deepClone());
        vertex.setUVs(uvs.deepClone());
        vertex.setTriangles(triangles.copy());

        return vertex;
    }

    /**
     * Splits the size into thirds by integer division, e.g. w = 100, h = 60 gives bx = 33, by =
     * 20, so the nine cells come out roughly equal.
     */
    public static void scaleWithoutBorder(NativeFloatBuffer vertices, int w, int h) {
        int bx = w / 3;
        int by = h / 3;
        scale(vertices, w, h, bx, by);
    }

    public static void scale(NativeFloatBuffer vertices, int w, int h, int b) {
        scale(vertices, w, h, b, b);
    }

    /**
     * Writes pixel coordinates into a buffer laid out like the static mesh, with x at offset v*3
     * and y at v*3 + 1. Grid lines become x = 0, bx, w - bx, w and y = 0, by, h - by, h; e.g. w =
     * 100, h = 50, bx = by = 10 gives columns 0/10/90/100 and rows 0/10/40/50, so corners stay
     * 10x10 while edges and centre stretch. Coordinates that are 0 in the unit layout are never
     * written, so the buffer must start from that layout.
     */
    public static void scale(NativeFloatBuffer vertices, int w, int h, int bx, int by) {
        // Border sizes pass through Mathf.clamp with 0 and half the size plus one as bounds.
        bx = Mathf.clamp(0, bx, w / 2 + 1);
        by = Mathf.clamp(0, by, h / 2 + 1);

        int quad, v0, v1, v2, v3;

        // QUAD 0
        quad = determineInitialVerticeOfQuad(0);
        // Float offsets of the quad's corners in constructAQuad order, so v1 and v3 form the far
        // edge in x and v2 and v3 the far edge in y.
        v0 = (quad + 0) * 3;
        v1 = (quad + 1) * 3;
        v2 = (quad + 2) * 3;
        v3 = (quad + 3) * 3;
        // Quad 0 keeps x = 0 and y = 0 from the unit layout, so only its far edges move, to bx and
        // by.
        vertices.set(v1, bx);
        vertices.set(v3, bx);
        vertices.set(v2 + 1, by);
        vertices.set(v3 + 1, by);

        // QUAD 1
        quad = determineInitialVerticeOfQuad(1);
        v0 = (quad + 0) * 3;
        v1 = (quad + 1) * 3;
        v2 = (quad + 2) * 3;
        v3 = (quad + 3) * 3;
        // Middle-column quads span bx to w - bx, which is what stretches them horizontally.
        vertices.set(v0, bx);
        vertices.set(v2, bx);
        vertices.set(v1, w - bx);
        vertices.set(v3, w - bx);
        vertices.set(v2 + 1, by);
        vertices.set(v3 + 1, by);

        // QUAD 2
        quad = determineInitialVerticeOfQuad(2);
        v0 = (quad + 0) * 3;
        v1 = (quad + 1) * 3;
        v2 = (quad + 2) * 3;
        v3 = (quad + 3) * 3;
        vertices.set(v0, w - bx);
        vertices.set(v2, w - bx);
        vertices.set(v1, w);
        vertices.set(v3, w);
        vertices.set(v2 + 1, by);
        vertices.set(v3 + 1, by);

        // QUAD 3
        quad = determineInitialVerticeOfQuad(3);
        v0 = (quad + 0) * 3;
        v1 = (quad + 1) * 3;
        v2 = (quad + 2) * 3;
        v3 = (quad + 3) * 3;
        // Middle-row quads span by to h - by in y; this left-column quad keeps x = 0 from the
        // layout.
        vertices.set(v1, bx);
        vertices.set(v3, bx);
        vertices.set(v0 + 1, by);
        vertices.set(v1 + 1, by);
        vertices.set(v2 + 1, h - by);
        vertices.set(v3 + 1, h - by);

        // QUAD 4
        quad = determineInitialVerticeOfQuad(4);
        v0 = (quad + 0) * 3;
        v1 = (quad + 1) * 3;
        v2 = (quad + 2) * 3;
        v3 = (quad + 3) * 3;
        vertices.set(v0, bx);
        vertices.set(v2, bx);
        vertices.set(v1, w - bx);
        vertices.set(v3, w - bx);
        vertices.set(v0 + 1, by);
        vertices.set(v1 + 1, by);
        vertices.set(v2 + 1, h - by);
        vertices.set(v3 + 1, h - by);

        // QUAD 5
        quad = determineInitialVerticeOfQuad(5);
        v0 = (quad + 0) * 3;
        v1 = (quad + 1) * 3;
        v2 = (quad + 2) * 3;
        v3 = (quad + 3) * 3;
        vertices.set(v0, w - bx);
        vertices.set(v2, w - bx);
        vertices.set(v1, w);
        vertices.set(v3, w);
        vertices.set(v0 + 1, by);
        vertices.set(v1 + 1, by);
        vertices.set(v2 + 1, h - by);
        vertices.set(v3 + 1, h - by);

        // QUAD 6
        quad = determineInitialVerticeOfQuad(6);
        v0 = (quad + 0) * 3;
        v1 = (quad + 1) * 3;
        v2 = (quad + 2) * 3;
        v3 = (quad + 3) * 3;
        vertices.set(v1, bx);
        vertices.set(v3, bx);
        // Last-row quads span h - by to h in y, so their height stays by.
        vertices.set(v0 + 1, h - by);
        vertices.set(v1 + 1, h - by);
        vertices.set(v2 + 1, h);
        vertices.set(v3 + 1, h);

        // QUAD 7
        quad = determineInitialVerticeOfQuad(7);
        v0 = (quad + 0) * 3;
        v1 = (quad + 1) * 3;
        v2 = (quad + 2) * 3;
        v3 = (quad + 3) * 3;
        vertices.set(v0, bx);
        vertices.set(v2, bx);
        vertices.set(v1, w - bx);
        vertices.set(v3, w - bx);
        vertices.set(v0 + 1, h - by);
        vertices.set(v1 + 1, h - by);
        vertices.set(v2 + 1, h);
        vertices.set(v3 + 1, h);

        // QUAD 8
        quad = determineInitialVerticeOfQuad(8);
        v0 = (quad + 0) * 3;
        v1 = (quad + 1) * 3;
        v2 = (quad + 2) * 3;
        v3 = (quad + 3) * 3;
        // Quad 8 mirrors quad 0 at the far corner, with its inner edges set bx and by in from w
        // and h.
        vertices.set(v0, w - bx);
        vertices.set(v2, w - bx);
        vertices.set(v1, w);
        vertices.set(v3, w);
        vertices.set(v0 + 1, h - by);
        vertices.set(v1 + 1, h - by);
        vertices.set(v2 + 1, h);
        vertices.set(v3 + 1, h);
    }

}
