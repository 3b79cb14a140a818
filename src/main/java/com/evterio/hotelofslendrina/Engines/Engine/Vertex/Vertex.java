/*
 * Holds one mesh as flat native buffers: a triangle index buffer and per-vertex positions, UVs,
 * normals, tangents, bitangents, colors, bone weights and bone indices, each read in groups of
 * three floats (two for UVs) where group i belongs to vertex i. Setters that swap a buffer change
 * a buffers GUID so holders of the old values can notice. The vertex and triangle setters also
 * choose whether triangle indices may be sent as shorts. apply() only raises pending flags;
 * update() does the tangent and bounding box work later, and only while hasLink() is true. Ray
 * tracing walks every triangle with thread-local scratch objects and keeps the nearest hit, and
 * loadFile finds meshes through VertexManager before importing them.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Vertex;

import JAVARuntime.Point3;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.Primitives.Triangle;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.Utils.VertexUtils;
import com.evterio.hotelofslendrina.Engines.Engine.Laser.LaserHit;
import com.evterio.hotelofslendrina.Engines.Engine.Laser.RayTriangleMath;
import com.evterio.hotelofslendrina.Engines.Engine.Laser.Ray;
import com.evterio.hotelofslendrina.Engines.Engine.ObjController.ObjController;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.AABB;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Matrix4;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Data.VertexData;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Manager.VertexManager;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.References.VertexLinker;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Utils.VertexLaserTriangle;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Point3Buffer;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Vector2Buffer;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Vector3Buffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.RandomF;
import com.evterio.hotelofslendrina.Engines.Utils.StringFunctions.StringUtils;

import java.io.Serializable;

public class Vertex extends VertexLinker implements Serializable {

    /**
     * Each ThreadLocal here gives every thread its own scratch object, shared by all Vertex
     * instances on that thread. The traceRay overloads can therefore reuse them on every call
     * without allocating, and callers on different threads do not overwrite each other. A nested
     * traceRay on the same thread would overwrite values the outer call still holds.
     */
    private static final ThreadLocal<Matrix4> matrix4fTL = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };
    private static final ThreadLocal<Vector3> vertice1TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> vertice2TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> vertice3TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Point3> triangleTL = new ThreadLocal<Point3>() {
        @Override
        protected Point3 initialValue() {
            return new Point3();
        }
    };
    private static final ThreadLocal<Vector3> normalTL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector2> uv1TL = new ThreadLocal<Vector2>() {
        @Override
        protected Vector2 initialValue() {
            return new Vector2();
        }
    };
    private static final ThreadLocal<Vector2> uv2TL = new ThreadLocal<Vector2>() {
        @Override
        protected Vector2 initialValue() {
            return new Vector2();
        }
    };
    private static final ThreadLocal<Vector2> uv3TL = new ThreadLocal<Vector2>() {
        @Override
        protected Vector2 initialValue() {
            return new Vector2();
        }
    };
    private static final ThreadLocal<Triangle> triangle2TL = new ThreadLocal<Triangle>() {
        @Override
        protected Triangle initialValue() {
            return new Triangle();
        }
    };
    private static final ThreadLocal<Vector3> perfTest1TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> perfTest2TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> perfTest3TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> perfTest4TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> perfTest5TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    /**
     * Sixteen floats for one 4x4 matrix in column-major order. The traceRay(Matrix4, ...)
     * overloads fill this array and pass it on to the float[] overload, which loads it into the
     * thread-local Matrix4.
     */
    private static final ThreadLocal<float[]> tempMatrixTL = new ThreadLocal<float[]>() {
        @Override
        protected float[] initialValue() {
            return new float[16];
        }
    };
    // Vertex Data
    private NativeIntBuffer trianglesBuffer;
    // Struct Data
    private AABB boundingBox;//This is the bounding box of the model
    /**
     * Guards the cached boundingSize. getBoundingSize computes the size once and then sets this
     * flag; recalculateBoundingBox and append clear it so the next read recomputes.
     */
    public boolean boundingSizeCalculated;
    private float boundingSize;//This is the model size, is not a bounding box size.
    /**
     * Cache for the wrapper made by toJAVARuntime, so every call after the first returns the same
     * object.
     */
    JAVARuntime.Vertex run;
    /**
     * Default identifier: "RT@" followed by a random UUID. The field is public and can be
     * reassigned by loaders.
     */
    public String file = "RT@" + StringUtils.randomUUID();
    /**
     * Stored and returned by reference through its accessor pair. No method in this class reads
     * it.
     */
    private float[] bindShapeMatrix;
    // Pending work
    public boolean pendingRegenTBN = false;//This calls generateTBN() on next on update()
    public boolean pendingRecalculateBoundingBox = false;//This calls recalculateBoundingBox() on next on update()
    // Private properties
    private int valuesGUID = RandomF.intRange(0, 99999);
    /**
     * Both GUIDs start as RandomF.intRange(0, 99999). Every buffer setter changes buffersGUID.
     * valuesGUID changes only through apply or invalidateValuesGUID, so in-place writes such as
     * setVerticeAt change neither GUID until apply is called.
     */
    private int buffersGUID = RandomF.intRange(0, 99999);
    /**
     * Set only by limitTriangles. No method here resets it to false or lowers maxTriangles again.
     */
    private boolean limitedTrianglesCount = false;
    private int maxTriangles = 0;
    /**
     * When true, determineShortVIO always turns short triangle indices off, whatever the vertex
     * count.
     */
    private boolean disableShortVIO = false;
    /**
     * Each attribute buffer stays null until set. The count getters return 0 for a null buffer,
     * but the per-index getters and setters dereference it directly.
     */
    private NativeFloatBuffer verticesBuffer = null;
    private NativeFloatBuffer uvsBuffer = null;
    private NativeFloatBuffer normalsBuffer = null;
    private NativeFloatBuffer tangentsBuffer = null;
    private NativeFloatBuffer biTangents = null;
    private NativeFloatBuffer colorsBuffer = null;
    private NativeFloatBuffer jointsBuffer = null;//Bones indexes
    private NativeFloatBuffer weightsBuffer = null;//Bones weight of the joints above.
    // Scratch values used by generateTBN()
    private final Vector3 vertice0 = new Vector3();
    /**
     * Scratch values for generateTBN. Unlike the thread-local scratch above, these belong to the
     * instance, so two generateTBN calls on the same Vertex share them.
     */
    private final Vector3 normal0 = new Vector3();
    private final Vector2 uv0 = new Vector2();
    private final Vector3 vertice1 = new Vector3();
    private final Vector3 normal1 = new Vector3();
    private final Vector2 uv1 = new Vector2();
    private final Vector3 vertice2 = new Vector3();
    private final Vector3 normal2 = new Vector3();
    private final Vector2 uv2 = new Vector2();
    private final Point3 triangle = new Point3();
    private final Vector3 triNormal = new Vector3();
    private final Vector3 edge1 = new Vector3();
    private final Vector3 edge2 = new Vector3();
    private final Vector2 deltaUV1 = new Vector2();
    private final Vector2 deltaUV2 = new Vector2();
    private final Vector3 tangent = new Vector3();
    private final Vector3 bitangent = new Vector3();

    /**
     * Runs only while linked. If the Vertex is unlinked, the pending flags stay set and the work
     * waits for the first linked update. A pending bounding box is cleared and then rebuilt at
     * once through getBoundingBox, so later readers do not pay for the rebuild.
     */
    public void update() {
        if (this.hasLink()) {
            if (pendingRegenTBN) {
                generateTBN();
                pendingRegenTBN = false;
            }
            if (pendingRecalculateBoundingBox) {
                recalculateBoundingBox();
                getBoundingBox();
                pendingRecalculateBoundingBox = false;
            }
        }
    }

    /**
     * Applied Changes
     */
    public void apply() {
        // Work is only scheduled here. Tangents and bounds are rebuilt on the next linked
        // update(), but the GUIDs change at once.
        this.pendingRegenTBN = true;
        this.pendingRecalculateBoundingBox = true;
        invalidateValuesGUID();
        invalidateBuffersGUID();
    }

    /**
     * Overwrites both flags instead of adding to them. Passing false therefore cancels a request
     * made by an earlier apply that update() has not yet run.
     */
    public void apply(boolean tbn, boolean boundingBox) {
        this.pendingRegenTBN = tbn;
        this.pendingRecalculateBoundingBox = boundingBox;
        invalidateValuesGUID();
        invalidateBuffersGUID();
    }

    /**
     * Assigns a new random values GUID different from the current one.
     */
    public void invalidateValuesGUID() {
        // Draws again until the value differs from the current one, so anyone comparing against
        // the last GUID always sees a change. The new value may still equal a GUID from earlier.
        int newGUID = RandomF.intRange(0, 99999);
        while (newGUID == this.valuesGUID) {
            newGUID = RandomF.intRange(0, 99999);
        }
        valuesGUID = newGUID;
    }

    public void invalidateBuffersGUID() {
        // Same retry rule as invalidateValuesGUID, applied to the buffers GUID that every buffer
        // setter changes.
        int newGUID = RandomF.intRange(0, 99999);
        while (newGUID == this.buffersGUID) {
            newGUID = RandomF.intRange(0, 99999);
        }
        this.buffersGUID = newGUID;
    }

    /**
     * Lets a consumer compare against the value it saw last; a different number means apply() or
     * an invalidation has run since then.
     */
    public int getValuesGUID() {
        return valuesGUID;
    }

    public int getBuffersGUID() {
        return buffersGUID;
    }

    /**
     * Uses short indices when the model has fewer than 32000 vertices, unless short VIO is disabled.
     */
    private void determineShortVIO() {
        // Needs both the triangles and the vertices buffer; if either is null, the earlier choice
        // is left as it was. Example: a vertices capacity of 90000 floats gives 30000 vertices,
        // which is under 32000, so short indices are used. A capacity of 96000 gives 32000
        // vertices and turns them off. Because the choice depends on both buffers, every setter of
        // either one calls this method.
        if (this.trianglesBuffer != null) {
            if (this.verticesBuffer != null) {
                if (!disableShortVIO) {
                    //If the model uses less than 32k vertices then its safe to use short VBO for GPU Use :)
                    int countedVertices = (verticesBuffer.capacity() / 3);
                    trianglesBuffer.setShortVBO(countedVertices < 32000);
                } else {
                    trianglesBuffer.setShortVBO(false);
                }
            }
        }
    }

    // 3D Model Triangles (Normally mesh triangles but generic ones, just triangles that point Vertice, Normal and UV indexes)
    public NativeIntBuffer getTriangles() {
        // Returns the live buffer: three ints per triangle, each an index into the per-vertex
        // buffers. Writes through it change the mesh without changing any GUID.
        return trianglesBuffer;
    }

    /**
     * Wraps the triangles buffer as a Point3Buffer.
     */
    public Point3Buffer getTrianglesPoint3Buffer() {
        // Makes a new wrapper around the current buffer object on each call.
        return new Point3Buffer(trianglesBuffer);
    }

    // Triangles are formated like this: A,B,C
    public void setTriangles(NativeIntBuffer trianglesBuffer) {
        // Stores the reference as given. Changes the buffers GUID, then redoes the short-index
        // choice for the new index buffer.
        this.trianglesBuffer = trianglesBuffer;
        invalidateBuffersGUID();
        determineShortVIO();
    }

    /**
     * Triangles are formated like this: A,B,C
     */
    public void setTriangles(Point3Buffer buffer) {
        this.trianglesBuffer = buffer.buffer;
        invalidateBuffersGUID();
        determineShortVIO();
    }

    public void appendTriangles(Point3Buffer buffer) {
        appendTriangles(buffer.buffer);
    }

    /**
     * Builds a new buffer of both capacities combined: the old entries first, then the added ones.
     * Example: 6 old ints plus 3 new ones give 9, and the new ones land at positions 6 to 8. The
     * added indices are not shifted, unlike in append(Vertex), so they must already point into
     * this model's vertex buffer. trianglesBuffer must be non-null. The buffers GUID is left as it
     * was.
     */
    public void appendTriangles(NativeIntBuffer additionalVertice) {
        NativeIntBuffer newB = new NativeIntBuffer(this.trianglesBuffer.capacity() + additionalVertice.capacity());
        int originalSize = this.trianglesBuffer.capacity();
        for (int i = 0; i < this.trianglesBuffer.capacity(); i++) {
            newB.set(i, this.trianglesBuffer.get(i));
        }
        for (int i = 0; i < additionalVertice.capacity(); i++) {
            newB.set((i + originalSize), additionalVertice.get(i));
        }
        this.trianglesBuffer = newB;
        determineShortVIO();
    }

    //Obtain triangles count.
    public int getTrianglesCount() {
        // Integer division drops any trailing ints that do not make a full triangle; a capacity of
        // 10 gives 3.
        if (trianglesBuffer == null) {
            return 0;
        } else {
            return trianglesBuffer.capacity() / 3;
        }
    }

    public com.evterio.hotelofslendrina.Engines.Engine.Vector.Point3 getTriangleAt(int idx) {
        return getTriangleAt(idx, new com.evterio.hotelofslendrina.Engines.Engine.Vector.Point3());
    }

    public com.evterio.hotelofslendrina.Engines.Engine.Vector.Point3 getTriangleAt(int idx,
            com.evterio.hotelofslendrina.Engines.Engine.Vector.Point3 out) {
        // Triangle idx takes ints idx*3 to idx*3+2; idx 2 reads positions 6, 7 and 8. Only the
        // buffer's own bounds checking applies.
        out.x = trianglesBuffer.get((idx * 3) + 0);
        out.y = trianglesBuffer.get((idx * 3) + 1);
        out.z = trianglesBuffer.get((idx * 3) + 2);
        return out;
    }

    /**
     * Point which vertice in the Vertices Buffer touches to form the triangle in the selected point idx.
     */
    public int getTriangleV0IAt(int idx) {
        // Returns the raw vertex index of the first corner, not its position; getTriangleV0At
        // resolves it into coordinates.
        return trianglesBuffer.get((idx * 3) + 0);
    }

    /**
     * Point which vertice in the Vertices Buffer touches to form the triangle in the selected point idx.
     */
    public int getTriangleV1IAt(int idx) {
        return trianglesBuffer.get((idx * 3) + 1);
    }

    /**
     * Point which vertice in the Vertices Buffer touches to form the triangle in the selected point idx.
     */
    public int getTriangleV2IAt(int idx) {
        return trianglesBuffer.get((idx * 3) + 2);
    }

    /**
     * Point which vertice in the Vertices Buffer touches to form the triangle in the selected point idx.
     */
    public Vector3 getTriangleV0At(int idx) {
        return getTriangleV0At(idx, new Vector3());
    }

    /**
     * Point which vertice in the Vertices Buffer touches to form the triangle in the selected point idx.
     */
    public Vector3 getTriangleV0At(int idx, Vector3 out) {
        // Two-step lookup: the triangle entry gives vertex index t, and the position is floats t*3
        // to t*3+2. Example: with triangles [0,1,2, 2,1,3], idx 1 gives t = 2, so floats 6, 7 and
        // 8 are read.
        int t = trianglesBuffer.get((idx * 3) + 0);
        out.setX(verticesBuffer.get((t * 3) + 0));
        out.setY(verticesBuffer.get((t * 3) + 1));
        out.setZ(verticesBuffer.get((t * 3) + 2));
        return out;
    }

    /**
     * Point which vertice in the Vertices Buffer touches to form the triangle in the selected point idx.
     */
    public Vector3 getTriangleV1At(int idx) {
        return getTriangleV1At(idx, new Vector3());
    }

    /**
     * Point which vertice in the Vertices Buffer touches to form the triangle in the selected point idx.
     */
    public Vector3 getTriangleV1At(int idx, Vector3 out) {
        // Same two-step lookup as getTriangleV0At, using the second corner at idx*3+1.
        int t = trianglesBuffer.get((idx * 3) + 1);
        out.setX(verticesBuffer.get((t * 3) + 0));
        out.setY(verticesBuffer.get((t * 3) + 1));
        out.setZ(verticesBuffer.get((t * 3) + 2));
        return out;
    }

    /**
     * Point which vertice in the Vertices Buffer touches to form the triangle in the selected point idx.
     */
    public Vector3 getTriangleV2At(int idx) {
        return getTriangleV2At(idx, new Vector3());
    }

    /**
     * Point which vertice in the Vertices Buffer touches to form the triangle in the selected point idx.
     */
    public Vector3 getTriangleV2At(int idx, Vector3 out) {
        // Same two-step lookup as getTriangleV0At, using the third corner at idx*3+2.
        int t = trianglesBuffer.get((idx * 3) + 2);
        out.setX(verticesBuffer.get((t * 3) + 0));
        out.setY(verticesBuffer.get((t * 3) + 1));
        out.setZ(verticesBuffer.get((t * 3) + 2));
        return out;
    }

    public void setTriangleAt(int idx, com.evterio.hotelofslendrina.Engines.Engine.Vector.Point3 p) {
        // Writes in place. The GUIDs and the short-index choice are left unchanged; call apply to
        // signal the change.
        trianglesBuffer.set((idx * 3) + 0, p.getX());
        trianglesBuffer.set((idx * 3) + 1, p.getY());
        trianglesBuffer.set((idx * 3) + 2, p.getZ());
    }

    public void setTriangleAt(int idx, int x, int y, int z) {
        trianglesBuffer.set((idx * 3) + 0, x);
        trianglesBuffer.set((idx * 3) + 1, y);
        trianglesBuffer.set((idx * 3) + 2, z);
    }

    /**
     * Buffer that contains vertices data (Normally vertices data is read as a group of 3 values).
     */
    public NativeFloatBuffer getVertices() {
        // Flat positions, three floats per vertex. Returns the live buffer, not a copy.
        return verticesBuffer;
    }

    public Vector3Buffer getVerticesVector3Buffer() {
        return new Vector3Buffer(verticesBuffer);
    }

    public void setVertices(NativeFloatBuffer verticesBuffer) {
        // A new vertex buffer can change the vertex count, so the short-index choice is made again
        // along with the GUID change.
        this.verticesBuffer = verticesBuffer;
        invalidateBuffersGUID();
        determineShortVIO();
    }

    public void setVertices(Vector3Buffer verticesBuffer) {
        this.verticesBuffer = verticesBuffer.getBuffer();
        invalidateBuffersGUID();
        determineShortVIO();
    }

    /**
     * This is used normally to obtain number of vertices on the vertices buffer.
     */
    public int getVerticesCount() {
        if (verticesBuffer == null) {
            return 0;
        } else {
            // Integer division by 3; a trailing partial vertex is not counted.
            return verticesBuffer.capacity() / 3;
        }
    }

    public Vector3 getVerticeAt(int idx) {
        return getVerticeAt(idx, new Vector3());
    }

    public Vector3 getVerticeAt(int idx, Vector3 out) {
        // Vertex idx occupies floats idx*3 to idx*3+2; vertex 4 is floats 12, 13 and 14.
        out.setX(verticesBuffer.get((idx * 3) + 0));
        out.setY(verticesBuffer.get((idx * 3) + 1));
        out.setZ(verticesBuffer.get((idx * 3) + 2));
        return out;
    }

    public void setVerticeAt(int idx, Vector3 position) {
        // Writes in place without touching the bounds or the GUIDs. Call apply, or apply(false,
        // true) when only positions moved, to rebuild the bounds on the next update.
        verticesBuffer.set((idx * 3) + 0, position.getX());
        verticesBuffer.set((idx * 3) + 1, position.getY());
        verticesBuffer.set((idx * 3) + 2, position.getZ());
    }

    public void setVerticeAt(int idx, float x, float y, float z) {
        verticesBuffer.set((idx * 3) + 0, x);
        verticesBuffer.set((idx * 3) + 1, y);
        verticesBuffer.set((idx * 3) + 2, z);
    }

    public void appendVertices(Vector3Buffer verticesBuffer) {
        appendVertices(verticesBuffer.getBuffer());
    }

    public void appendVertices(NativeFloatBuffer verticesBuffer) {
        // Replaces the field with the result of concat. Triangle indices are not offset and the
        // buffers GUID is not changed, though the short-index choice is redone for the new count.
        // this.verticesBuffer must already be non-null.
        this.verticesBuffer = this.verticesBuffer.concat(verticesBuffer);
        determineShortVIO();
    }

    /**
     * Buffer that contains uv data (Normally uv data is read as a group of 2 values).
     */
    public NativeFloatBuffer getUVs() {
        // Two floats per vertex, so it lines up with the vertex buffer by index rather than by
        // capacity.
        return uvsBuffer;
    }

    public Vector2Buffer getUVsVector2Buffer() {
        return new Vector2Buffer(uvsBuffer);
    }

    public void setUVs(NativeFloatBuffer uvsBuffer) {
        this.uvsBuffer = uvsBuffer;
        // The short-index choice is not redone because it depends only on the vertex and triangle
        // buffers.
        invalidateBuffersGUID();
    }

    public void setUVs(Vector2Buffer uvsBuffer) {
        this.uvsBuffer = uvsBuffer.buffer;
        invalidateBuffersGUID();
    }

    public Vector2 getUVAt(int idx) {
        return getUVAt(idx, new Vector2());
    }

    public Vector2 getUVAt(int idx, Vector2 out) {
        // UV idx occupies floats idx*2 and idx*2+1; UV 3 is floats 6 and 7.
        out.setX(uvsBuffer.get((idx * 2) + 0));
        out.setY(uvsBuffer.get((idx * 2) + 1));
        return out;
    }

    public void setUVAt(int idx, Vector2 position) {
        uvsBuffer.set((idx * 2) + 0, position.x);
        uvsBuffer.set((idx * 2) + 1, position.y);
    }

    public void setUVAt(int idx, float x, float y) {
        uvsBuffer.set((idx * 2) + 0, x);
        uvsBuffer.set((idx * 2) + 1, y);
    }

    /**
     * Buffer that contains normals data (Normally normals data is read as a group of 3 values).
     */
    public NativeFloatBuffer getNormals() {
        // Three floats per vertex. generateTBN replaces this buffer when it is null or its
        // capacity differs from the vertex buffer's.
        return normalsBuffer;
    }

    public Vector3Buffer getNormalsVector3Buffer() {
        return new Vector3Buffer(normalsBuffer);
    }

    public void setNormals(NativeFloatBuffer normalsBuffer) {
        this.normalsBuffer = normalsBuffer;
        invalidateBuffersGUID();
    }

    public void setNormals(Vector3Buffer normalsBuffer) {
        this.normalsBuffer = normalsBuffer.getBuffer();
        invalidateBuffersGUID();
    }

    public Vector3 getNormalAt(int idx) {
        return getNormalAt(idx, new Vector3());
    }

    public Vector3 getNormalAt(int idx, Vector3 out) {
        // Normal idx occupies floats idx*3 to idx*3+2, the same layout as the positions.
        out.setX(normalsBuffer.get((idx * 3) + 0));
        out.setY(normalsBuffer.get((idx * 3) + 1));
        out.setZ(normalsBuffer.get((idx * 3) + 2));
        return out;
    }

    public void setNormalAt(int idx, Vector3 position) {
        normalsBuffer.set((idx * 3) + 0, position.getX());
        normalsBuffer.set((idx * 3) + 1, position.getY());
        normalsBuffer.set((idx * 3) + 2, position.getZ());
    }

    public void setNormalAt(int idx, float x, float y, float z) {
        normalsBuffer.set((idx * 3) + 0, x);
        normalsBuffer.set((idx * 3) + 1, y);
        normalsBuffer.set((idx * 3) + 2, z);
    }

    public void appendNormals(Vector3Buffer verticesBuffer) {
        appendNormals(verticesBuffer.getBuffer());
    }

    public void appendNormals(NativeFloatBuffer normalsBuffer) {
        // Replaces the field with the result of concat without changing any GUID. normalsBuffer
        // must already be non-null.
        this.normalsBuffer = this.normalsBuffer.concat(normalsBuffer);
    }

    /**
     * Buffer that contains tangents data (Normally tangents data is read as a group of 3 values).
     */
    public NativeFloatBuffer getTangents() {
        // Normally filled by generateTBN, which allocates it at the vertex buffer's capacity when
        // it is missing or a different size.
        return tangentsBuffer;
    }

    public Vector3Buffer getTangentsVector3Buffer() {
        return new Vector3Buffer(tangentsBuffer);
    }

    public void setTangents(NativeFloatBuffer tangentsBuffer) {
        this.tangentsBuffer = tangentsBuffer;
        invalidateBuffersGUID();
    }

    public void setTangents(Vector3Buffer tangentsBuffer) {
        this.tangentsBuffer = tangentsBuffer.getBuffer();
        invalidateBuffersGUID();
    }

    public Vector3 getTangentAt(int idx) {
        return getTangentAt(idx, new Vector3());
    }

    public Vector3 getTangentAt(int idx, Vector3 out) {
        // Reads the tangent stored for vertex idx, not for a triangle; generateTBN writes one
        // value per vertex.
        out.setX(tangentsBuffer.get((idx * 3) + 0));
        out.setY(tangentsBuffer.get((idx * 3) + 1));
        out.setZ(tangentsBuffer.get((idx * 3) + 2));
        return out;
    }

    public void setTangentAt(int idx, Vector3 position) {
        tangentsBuffer.set((idx * 3) + 0, position.getX());
        tangentsBuffer.set((idx * 3) + 1, position.getY());
        tangentsBuffer.set((idx * 3) + 2, position.getZ());
    }

    public void setTangentAt(int idx, float x, float y, float z) {
        tangentsBuffer.set((idx * 3) + 0, x);
        tangentsBuffer.set((idx * 3) + 1, y);
        tangentsBuffer.set((idx * 3) + 2, z);
    }

    /**
     * Buffer that contains bitangents data (Normally bitangents data is read as a group of 3 values).
     */
    public NativeFloatBuffer getBiTangents() {
        // Bitangents, three floats per vertex; generateTBN allocates and fills them together with
        // the tangents.
        return biTangents;
    }

    public Vector3Buffer getBiTangentsVector3Buffer() {
        return new Vector3Buffer(biTangents);
    }

    public void setBiTangents(NativeFloatBuffer tangentsBuffer) {
        this.biTangents = tangentsBuffer;
        invalidateBuffersGUID();
    }

    public void setBiTangents(Vector3Buffer tangentsBuffer) {
        this.biTangents = tangentsBuffer.getBuffer();
        invalidateBuffersGUID();
    }

    public Vector3 getBiTangentAt(int idx) {
        return getBiTangentAt(idx, new Vector3());
    }

    public Vector3 getBiTangentAt(int idx, Vector3 out) {
        // Reads floats idx*3 to idx*3+2, the same layout as the tangents.
        out.setX(biTangents.get((idx * 3) + 0));
        out.setY(biTangents.get((idx * 3) + 1));
        out.setZ(biTangents.get((idx * 3) + 2));
        return out;
    }

    public void setBiTangentAt(int idx, Vector3 position) {
        biTangents.set((idx * 3) + 0, position.getX());
        biTangents.set((idx * 3) + 1, position.getY());
        biTangents.set((idx * 3) + 2, position.getZ());
    }

    public void setBiTangentAt(int idx, float x, float y, float z) {
        biTangents.set((idx * 3) + 0, x);
        biTangents.set((idx * 3) + 1, y);
        biTangents.set((idx * 3) + 2, z);
    }

    /**
     * Buffer that contains colors data (Normally colors data is read as a group of 3 values).
     */
    public NativeFloatBuffer getColors() {
        // Three floats per vertex, read into the x, y and z of a Vector3; there is no fourth
        // channel.
        return colorsBuffer;
    }

    public Vector3Buffer getColorsVector3Buffer() {
        return new Vector3Buffer(colorsBuffer);
    }

    public void setColors(NativeFloatBuffer colorsBuffer) {
        this.colorsBuffer = colorsBuffer;
        invalidateBuffersGUID();
    }

    public void setColors(Vector3Buffer colorsBuffer) {
        this.colorsBuffer = colorsBuffer.getBuffer();
        invalidateBuffersGUID();
    }

    public Vector3 getColorAt(int idx) {
        return getColorAt(idx, new Vector3());
    }

    public Vector3 getColorAt(int idx, Vector3 out) {
        // Color idx occupies floats idx*3 to idx*3+2.
        out.setX(colorsBuffer.get((idx * 3) + 0));
        out.setY(colorsBuffer.get((idx * 3) + 1));
        out.setZ(colorsBuffer.get((idx * 3) + 2));
        return out;
    }

    public void setColorAt(int idx, Vector3 position) {
        colorsBuffer.set((idx * 3) + 0, position.getX());
        colorsBuffer.set((idx * 3) + 1, position.getY());
        colorsBuffer.set((idx * 3) + 2, position.getZ());
    }

    public void setColorAt(int idx, float x, float y, float z) {
        colorsBuffer.set((idx * 3) + 0, x);
        colorsBuffer.set((idx * 3) + 1, y);
        colorsBuffer.set((idx * 3) + 2, z);
    }

    /**
     * Checks if colors data is defined for this model with at least as many elements as vertices.
     */
    public boolean hasColors() {
        // Compares float capacities. Three color floats per vertex therefore passes exactly when
        // the two buffers are the same size. When colors are set, verticesBuffer must be non-null
        // because its capacity is read.
        if (colorsBuffer != null) {
            return colorsBuffer.capacity() >= verticesBuffer.capacity();
        }
        return false;
    }

    // Bones Vertex Data
    public NativeFloatBuffer getWeights() {
        // Three bone weights per vertex, matched by position with the three bone indices of the
        // joints buffer.
        return weightsBuffer;
    }

    public Vector3Buffer getWeightsVector3Buffer() {
        return new Vector3Buffer(weightsBuffer);
    }

    public void setWeights(NativeFloatBuffer weightsBuffer) {
        this.weightsBuffer = weightsBuffer;
        invalidateBuffersGUID();
    }

    public void setWeights(Vector3Buffer weightsBuffer) {
        this.weightsBuffer = weightsBuffer.getBuffer();
        invalidateBuffersGUID();
    }

    public Vector3 getWeightsAt(int idx) {
        return getWeightsAt(idx, new Vector3());
    }

    public Vector3 getWeightsAt(int idx, Vector3 out) {
        // Weights idx occupies floats idx*3 to idx*3+2.
        out.setX(weightsBuffer.get((idx * 3) + 0));
        out.setY(weightsBuffer.get((idx * 3) + 1));
        out.setZ(weightsBuffer.get((idx * 3) + 2));
        return out;
    }

    public void setWeightsAt(int idx, Vector3 position) {
        weightsBuffer.set((idx * 3) + 0, position.getX());
        weightsBuffer.set((idx * 3) + 1, position.getY());
        weightsBuffer.set((idx * 3) + 2, position.getZ());
    }

    public void setWeightsAt(int idx, float x, float y, float z) {
        weightsBuffer.set((idx * 3) + 0, x);
        weightsBuffer.set((idx * 3) + 1, y);
        weightsBuffer.set((idx * 3) + 2, z);
    }

    // Bone Indexes
    public NativeFloatBuffer getJoints() {
        // Bone indices stored as floats, three per vertex. The int setter overload widens the
        // values to float.
        return jointsBuffer;
    }

    public Vector3Buffer getJointsVector3Buffer() {
        return new Vector3Buffer(jointsBuffer);
    }

    public void setJoints(NativeFloatBuffer jointsBuffer) {
        this.jointsBuffer = jointsBuffer;
        invalidateBuffersGUID();
    }

    public void setJoints(Vector3Buffer jointsBuffer) {
        this.jointsBuffer = jointsBuffer.getBuffer();
        invalidateBuffersGUID();
    }

    public Vector3 getJointsAt(int idx) {
        return getJointsAt(idx, new Vector3());
    }

    public Vector3 getJointsAt(int idx, Vector3 out) {
        out.setX(jointsBuffer.get((idx * 3) + 0));
        out.setY(jointsBuffer.get((idx * 3) + 1));
        out.setZ(jointsBuffer.get((idx * 3) + 2));
        return out;
    }

    public float getJoints1At(int idx) {
        // Reads only the first bone index of vertex idx, at idx*3. getJoints2At and getJoints3At
        // read offsets 1 and 2.
        return jointsBuffer.get((idx * 3) + 0);
    }

    public float getJoints2At(int idx) {
        return jointsBuffer.get((idx * 3) + 1);
    }

    public float getJoints3At(int idx) {
        return jointsBuffer.get((idx * 3) + 2);
    }

    public void setJointsAt(int idx, Vector3 position) {
        jointsBuffer.set((idx * 3) + 0, position.getX());
        jointsBuffer.set((idx * 3) + 1, position.getY());
        jointsBuffer.set((idx * 3) + 2, position.getZ());
    }

    public void setJointsAt(int idx, int x, int y, int z) {
        // The ints are stored as floats, so very large bone indices can lose precision.
        jointsBuffer.set((idx * 3) + 0, x);
        jointsBuffer.set((idx * 3) + 1, y);
        jointsBuffer.set((idx * 3) + 2, z);
    }

    /**
     * Stores a maximum number of triangles to be used when rendering.
     */
    public void limitTriangles(int count) {
        // The count is not checked against getTrianglesCount, and no method here removes the limit
        // once it is set.
        limitedTrianglesCount = true;
        maxTriangles = count;
    }

    public boolean isTrianglesLimited() {
        return limitedTrianglesCount;
    }

    public int getMaxTriangles() {
        return maxTriangles;
    }

    public boolean isDisableShortVIO() {

        return disableShortVIO;
    }

    /**
     * Redoes the short-index choice only when the flag actually changes, so setting the same value
     * again does nothing.
     */
    public void setDisableShortVIO(boolean disableShortVIO) {
        boolean update = false;
        if (this.disableShortVIO != disableShortVIO) {
            update = true;
        }
        this.disableShortVIO = disableShortVIO;
        if (update) {
            determineShortVIO();
        }
    }

    public int getUVsCount() {
        if (uvsBuffer == null) {
            return 0;
        }
        // Integer division already yields an int, so the cast does not change the value; a
        // trailing odd float is dropped.
        return (int) (uvsBuffer.capacity() / 2);
    }

    public int getNormalsCount() {
        if (normalsBuffer == null) {
            return 0;
        }
        // Integer division by 3, the same rule as getVerticesCount.
        return (int) (normalsBuffer.capacity() / 3);
    }

    /**
     * Returns the bounding box, recalculating it from the vertices when missing or left at its unset values.
     */
    public AABB getBoundingBox() {
        // A box whose six bounds all equal 999999 or -999999 is treated as never computed and
        // dropped. If even one bound holds any other value, the box is kept. Rebuilding creates a
        // new AABB and fills it from the vertices. Exceptions are printed, and the box keeps
        // whatever was written before the failure. With no vertices, the new AABB keeps its
        // constructor values and is cached as it is.
        if (this.boundingBox != null) {
            if (this.boundingBox.x == 999999 || this.boundingBox.x == -999999) {
                if (this.boundingBox.y == 999999 || this.boundingBox.y == -999999) {
                    if (this.boundingBox.z == 999999 || this.boundingBox.z == -999999) {
                        if (this.boundingBox.xn == 999999 || this.boundingBox.xn == -999999) {
                            if (this.boundingBox.yn == 999999 || this.boundingBox.yn == -999999) {
                                if (this.boundingBox.zn == 999999 || this.boundingBox.zn == -999999) {
                                    this.boundingBox = null;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (boundingBox == null) {
            boundingBox = new AABB();
            try {
                if (verticesBuffer != null) {
                    VertexUtils.calculateBoundingBox(verticesBuffer, boundingBox);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return boundingBox;
    }

    /**
     * Stores the reference as given without clearing boundingSizeCalculated, so a size cached from
     * the old box is still returned.
     */
    public void setBoundingBox(AABB boundingBox) {
        this.boundingBox = boundingBox;
    }

    /**
     * Computed once as the radius of the bounding box and then cached until recalculateBoundingBox
     * or append clears the flag. Exceptions are printed, and the old boundingSize is returned.
     */
    public float getBoundingSize() {
        try {
            if (!boundingSizeCalculated) {
                getBoundingBox();
                boundingSize = getBoundingBox().getRadius();//We calculate the radius of the bounding box
                boundingSizeCalculated = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return boundingSize;
    }

    public void setBoundingSize(float boundingSize) {
        // Does not set boundingSizeCalculated. Unless the flag is already true, the next
        // getBoundingSize replaces this value with the box radius.
        this.boundingSize = boundingSize;
    }

    public boolean isBoundingReady() {
        // True only when a box exists and no recalculation is waiting for update().
        return this.boundingBox != null && pendingRecalculateBoundingBox == false;
    }

    /**
     * Clears the bounding box and size so they are recalculated on next access.
     */
    public void recalculateBoundingBox() {
        // Only clears the caches; the next getBoundingBox or getBoundingSize rebuilds them.
        boundingBox = null;
        boundingSizeCalculated = false;
    }

    public LaserHit traceRay(Transform transform, Ray ray, JAVARuntime.Vertex.RayMode rayMode) {
        // Uses the transform's temporary global matrix, so the model-space triangles are moved
        // into that space before testing. Backface culling is on.
        return traceRay(transform.getTmpGlobalMatrix(), ray, rayMode);
    }

    /**
     * Trace ray to this vertice model based on triangles and not boundings box.
     *
     * @param rayMode MeshRaycastMode:FirstHit returns the first triangle hit within range. FindClosest will keep searching for the closest hit triangle.
     * @return Laserhit with information about the laser hit to the closest triangle within range, or null
     */
    public LaserHit traceRay(Transform transform, Ray ray, JAVARuntime.Vertex.RayMode rayMode, boolean backfaceCulling) {
        return traceRay(transform.getTmpGlobalMatrix(), ray, rayMode, backfaceCulling);
    }

    public LaserHit traceRay(Matrix4 matrix, Ray ray, JAVARuntime.Vertex.RayMode rayMode) {
        // The thread-local array is refilled on every call, so the float[] overload must finish
        // with it before this thread traces again.
        float[] arr = tempMatrixTL.get();
        matrix.fillColumnMajorFloatArray(arr);
        return traceRay(arr, ray, rayMode, true);
    }

    public LaserHit traceRay(Matrix4 matrix, Ray ray, JAVARuntime.Vertex.RayMode rayMode, boolean backfaceCulling) {
        float[] arr = tempMatrixTL.get();
        matrix.fillColumnMajorFloatArray(arr);
        return traceRay(arr, ray, rayMode, backfaceCulling);
    }

    /**
     * Culling is on by default, so triangles facing away from the ray are ignored.
     */
    public LaserHit traceRay(float[] matrix, Ray ray, JAVARuntime.Vertex.RayMode rayMode) {
        return traceRay(matrix, ray, rayMode, true);
    }

    /**
     * Trace ray to this vertice model based on triangles and not boundings box.
     *
     * @param rayMode MeshRaycastMode:FirstHit returns the first triangle hit within range. FindClosest will keep searching for the closest hit triangle.
     * @return Laserhit with information about the laser hit to the closest triangle within range, or null
     */
    public LaserHit traceRay(float[] matrix, Ray rayo, JAVARuntime.Vertex.RayMode rayMode, boolean backfaceCulling) {
        // Loads the column-major array into the thread-local Matrix4. Each triangle is then read,
        // moved through the matrix, optionally culled and tested against the ray, and the nearest
        // hit found is kept. In FindClosest mode, hits at 5 and then at 3 leave 3 as the result.
        // FirstHit can return earlier, as handled below. Returns null when no triangle is hit
        // within range.
        Ray ray = rayo;//Ray(0 means infinite range);
        Matrix4 matrix4f = matrix4fTL.get();
        Vector3 vertice1 = vertice1TL.get();
        Vector3 vertice2 = vertice2TL.get();
        Vector3 vertice3 = vertice3TL.get();
        Point3 triangle = triangleTL.get();
        Vector3 normal = normalTL.get();
        Vector2 uv0 = uv1TL.get();
        Vector2 uv1 = uv2TL.get();
        Vector2 vector = uv3TL.get();
        Vector3 tmp1 = perfTest1TL.get();
        Vector3 tmp2 = perfTest2TL.get();
        Vector3 tmp3 = perfTest3TL.get();
        Vector3 tmp4 = perfTest4TL.get();
        NativeFloatBuffer vertices = this.getVertices();
        NativeFloatBuffer uvs = this.getUVs();
        NativeIntBuffer indices = this.getTriangles();
        matrix4f.setCollumMajor(matrix);
        VertexLaserTriangle closestVLT = null;
        // Steps through the index buffer three ints at a time, one triangle per step.
        for (int x = 0; x < indices.capacity(); x += 3) {
            triangle.setX((int) indices.get(x + 0));
            triangle.setY((int) indices.get(x + 1));
            triangle.setZ((int) indices.get(x + 2));
            int t0 = (int) triangle.getX();
            int t1 = (int) triangle.getY();
            int t2 = (int) triangle.getZ();
            vertice1.setX(vertices.get(t0 * 3 + 0));
            vertice1.setY(vertices.get(t0 * 3 + 1));
            vertice1.setZ(vertices.get(t0 * 3 + 2));
            vertice2.setX(vertices.get(t1 * 3 + 0));
            vertice2.setY(vertices.get(t1 * 3 + 1));
            vertice2.setZ(vertices.get(t1 * 3 + 2));
            vertice3.setX(vertices.get(t2 * 3 + 0));
            vertice3.setY(vertices.get(t2 * 3 + 1));
            vertice3.setZ(vertices.get(t2 * 3 + 2));
            // UVs are optional here. A null uvs buffer, or one too short for the corner, leaves
            // that corner's UV at zero so untextured meshes can still be traced.
            try {
                uv0.x = uvs.get(t0 * 2 + 0);
                uv0.y = uvs.get(t0 * 2 + 1);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                uv0.set(0.0F);
            }
            try {
                uv1.x = uvs.get(t1 * 2 + 0);
                uv1.y = uvs.get(t1 * 2 + 1);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                uv1.set(0.0F);
            }
            try {
                vector.x = uvs.get(t2 * 2 + 0);
                vector.y = uvs.get(t2 * 2 + 1);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                vector.set(0.0F);
            }
            // Transform the triangle into world space
            matrix4f.multQuick(vertice1, vertice1);
            matrix4f.multQuick(vertice2, vertice2);
            matrix4f.multQuick(vertice3, vertice3);
            Vector3.triangleNormal(vertice1, vertice2, vertice3, normal);
            // Checar se a face está apontando na direção do laser ou se já está cortando em outro sentido.
            if (backfaceCulling) {
                float dot;
                if ((dot = ray.rayDirection.dir.dot(normal)) > 0) {
                    continue; // considera apenas triângulos frontfacing
                }
            }
            // A negative result counts as a miss here; zero or more is the hit distance compared
            // between triangles.
            float tb = RayTriangleMath.rayTriangleIntersect(rayo, vertice1, vertice2, vertice3, tmp1, tmp2, tmp3, tmp4);
            if (tb >= 0) {
                // The first hit allocates the record. Later hits overwrite it when their distance
                // is less than or equal to the stored one, so on a tie the later triangle wins.
                if (closestVLT == null) {
                    closestVLT = new VertexLaserTriangle();
                    closestVLT.v0.set(vertice1);
                    closestVLT.v1.set(vertice2);
                    closestVLT.v2.set(vertice3);
                    closestVLT.uv0.set(uv0);
                    closestVLT.uv1.set(uv1);
                    closestVLT.uv2.set(vector);
                    closestVLT.normal.set(normal);
                    closestVLT.normal.normalizeLocal();
                    closestVLT.distance = tb;
                } else {
                    if (tb <= closestVLT.distance) {
                        closestVLT.v0.set(vertice1);
                        closestVLT.v1.set(vertice2);
                        closestVLT.v2.set(vertice3);
                        closestVLT.uv0.set(uv0);
                        closestVLT.uv1.set(uv1);
                        closestVLT.uv2.set(vector);
                        closestVLT.normal.set(normal);
                        closestVLT.normal.normalizeLocal();
                        closestVLT.distance = tb;
                    }
                }
                // Returns as soon as the closest hit so far lies strictly inside ray.distance;
                // with ray.distance at 0 or less, any hit matches. Otherwise the loop goes on.
                // Example with range 10: a hit at 12 is kept but not returned, then a hit at 4
                // replaces it and is returned.
                if (rayMode == JAVARuntime.Vertex.RayMode.FirstHit) {
                    // interseção: cria a laserhit
                    boolean match = true;
                    if (ray.distance > 0) {
                        if (closestVLT.distance < ray.distance) {
                            match = true;
                        } else {
                            match = false;
                        }
                    }
                    if (match) {
                        // Hit point = origin + normalized direction * distance. Example: origin
                        // (0,0,0), direction (0,0,2) and distance 3 give (0,0,3).
                        Vector3 point = ray.rayDirection.dir.normalize().mul(closestVLT.distance);
                        point.addLocal(ray.rayDirection.origin);
                        LaserHit hit = new LaserHit();
                        hit.point = point;
                        hit.laserNormal = ray.rayDirection.dir.clone();
                        // Passes the record's normal object itself rather than a clone. The record
                        // is created fresh in each call, so no other call shares it.
                        hit.faceNormal = closestVLT.normal;
                        hit.distance = closestVLT.distance;
                        // Gives the triangle corners, the hit point and the corner UVs to
                        // RayTriangleMath.calculateUV to get the texture coordinate at the hit.
                        Vector2 uvCoord = RayTriangleMath.calculateUV(closestVLT.v0, closestVLT.v1, closestVLT.v2, point, closestVLT.uv0, closestVLT.uv1, closestVLT.uv2);
                        hit.uvCoord = uvCoord;
                        //Set vertex/uv properties in the LaserHit
                        // Explicitly copy: deep copy (clone())
                        hit.uv0 = closestVLT.uv0.clone();
                        hit.uv1 = closestVLT.uv1.clone();
                        hit.uv2 = closestVLT.uv2.clone();
                        return hit;
                    }
                }
            }
        }
        // After checking all triangles just check if found one.
        if (closestVLT != null) {
            // if ray.distance > 0 then it is required that LaserHit.distance <= ray.distance
            if (ray.distance > 0f && closestVLT.distance > ray.distance) {
                return null;
            }
            // interseção: cria a laserhit
            Vector3 point = ray.rayDirection.dir.normalize().mul(closestVLT.distance);
            point.addLocal(ray.rayDirection.origin);
            LaserHit hit = new LaserHit();
            hit.point = point;
            hit.laserNormal = ray.rayDirection.dir.clone();
            hit.faceNormal = closestVLT.normal;
            hit.distance = closestVLT.distance;
            Vector2 uvCoord = RayTriangleMath.calculateUV(closestVLT.v0, closestVLT.v1, closestVLT.v2, point, closestVLT.uv0, closestVLT.uv1, closestVLT.uv2);
            hit.uvCoord = uvCoord;
            //Set vertex/uv properties in the LaserHit:
            // Explicitly copy: deep copy (clone())
            hit.uv0 = closestVLT.uv0.clone();
            hit.uv1 = closestVLT.uv1.clone();
            hit.uv2 = closestVLT.uv2.clone();
            return hit;
        }
        return null;
    }

    /**
     * Culling is on by default. No matrix is applied, so the ray must already be in the mesh's own
     * space.
     */
    public LaserHit traceRay(Ray ray, JAVARuntime.Vertex.RayMode rayMode) {
        return traceRay(ray, rayMode, true);
    }

    /**
     * Trace ray to this vertice model based on triangles and not boundings box.
     *
     * @param rayMode MeshRaycastMode:FirstHit returns the first triangle hit within range. FindClosest will keep searching for the closest hit triangle.
     * @return Laserhit with information about the laser hit to the closest triangle within range, or null
     */
    public LaserHit traceRay(Ray ray, JAVARuntime.Vertex.RayMode rayMode, boolean backfaceCulling) {
        // Gathers this thread's scratch vectors and passes them to the overload that accepts them
        // explicitly.
        Vector3 vertice1 = vertice1TL.get();
        Vector3 vertice2 = vertice2TL.get();
        Vector3 vertice3 = vertice3TL.get();
        Vector3 normal = normalTL.get();
        Vector3 tmp1 = perfTest1TL.get();
        Vector3 tmp2 = perfTest2TL.get();
        Vector3 tmp3 = perfTest3TL.get();
        Vector3 tmp4 = perfTest4TL.get();
        return traceRay(ray, rayMode, backfaceCulling, vertice1, vertice2, vertice3, normal, tmp1, tmp2, tmp3, tmp4);
    }

    /**
     * Same search as the matrix overload, but positions are used as stored, with no transform. The
     * UVs are read without a fallback, so uvs must be non-null and cover every vertex index a
     * triangle refers to. The passed scratch vectors are overwritten.
     */
    public LaserHit traceRay(Ray rayo, JAVARuntime.Vertex.RayMode rayMode, boolean backfaceCulling, Vector3 vertice1, Vector3 vertice2, Vector3 vertice3, Vector3 normal, Vector3 tmp1, Vector3 tmp2, Vector3 tmp3, Vector3 tmp4) {
        Ray ray = rayo;//Ray(0 means infinite range);
        Point3 triangle = triangleTL.get();
        Vector2 uv0 = uv1TL.get();
        Vector2 uv1 = uv2TL.get();
        Vector2 uv2 = uv3TL.get();
        NativeFloatBuffer vertices = this.getVertices();
        NativeFloatBuffer uvs = this.getUVs();
        NativeIntBuffer indices = this.getTriangles();
        VertexLaserTriangle closestVLT = null;
        for (int x = 0; x < indices.capacity(); x += 3) {
            triangle.setX((int) indices.get(x + 0));
            triangle.setY((int) indices.get(x + 1));
            triangle.setZ((int) indices.get(x + 2));
            int t0 = (int) triangle.getX();
            int t1 = (int) triangle.getY();
            int t2 = (int) triangle.getZ();
            vertice1.setX(vertices.get(t0 * 3 + 0));
            vertice1.setY(vertices.get(t0 * 3 + 1));
            vertice1.setZ(vertices.get(t0 * 3 + 2));
            vertice2.setX(vertices.get(t1 * 3 + 0));
            vertice2.setY(vertices.get(t1 * 3 + 1));
            vertice2.setZ(vertices.get(t1 * 3 + 2));
            vertice3.setX(vertices.get(t2 * 3 + 0));
            vertice3.setY(vertices.get(t2 * 3 + 1));
            vertice3.setZ(vertices.get(t2 * 3 + 2));
            uv0.x = uvs.get(t0 * 2 + 0);
            uv0.y = uvs.get(t0 * 2 + 1);
            uv1.x = uvs.get(t1 * 2 + 0);
            uv1.y = uvs.get(t1 * 2 + 1);
            uv2.x = uvs.get(t2 * 2 + 0);
            uv2.y = uvs.get(t2 * 2 + 1);
            // Computed from the untransformed positions, so culling compares the ray direction
            // with model-space normals.
            Vector3.triangleNormal(vertice1, vertice2, vertice3, normal);
            // Checar se a face está apontando na direção do laser ou se já está cortando em outro sentido.
            if (backfaceCulling) {
                float dot;
                if ((dot = ray.rayDirection.dir.dot(normal)) > 0) {
                    continue; // considera apenas triângulos frontfacing
                }
            }
            float tb = RayTriangleMath.rayTriangleIntersect(rayo, vertice1, vertice2, vertice3, tmp1, tmp2, tmp3, tmp4);
            if (tb >= 0) {
                if (closestVLT == null) {
                    closestVLT = new VertexLaserTriangle();
                    closestVLT.v0.set(vertice1);
                    closestVLT.v1.set(vertice2);
                    closestVLT.v2.set(vertice3);
                    closestVLT.uv0.set(uv0);
                    closestVLT.uv1.set(uv1);
                    closestVLT.uv2.set(uv2);
                    closestVLT.normal.set(normal);
                    closestVLT.normal.normalizeLocal();
                    closestVLT.distance = tb;
                } else {
                    if (tb <= closestVLT.distance) {
                        closestVLT.v0.set(vertice1);
                        closestVLT.v1.set(vertice2);
                        closestVLT.v2.set(vertice3);
                        closestVLT.uv0.set(uv0);
                        closestVLT.uv1.set(uv1);
                        closestVLT.uv2.set(uv2);
                        closestVLT.normal.set(normal);
                        closestVLT.normal.normalizeLocal();
                        closestVLT.distance = tb;
                    }
                }
                if (rayMode == JAVARuntime.Vertex.RayMode.FirstHit) {
                    // interseção: cria a laserhit
                    boolean match = true;
                    if (ray.distance > 0) {
                        if (closestVLT.distance < ray.distance) {
                            match = true;
                        } else {
                            match = false;
                        }
                    }
                    if (match) {
                        Vector3 point = ray.rayDirection.dir.normalize().mul(closestVLT.distance);
                        point.addLocal(ray.rayDirection.origin);
                        LaserHit hit = new LaserHit();
                        hit.point = point;
                        hit.laserNormal = ray.rayDirection.dir.clone();
                        hit.faceNormal = closestVLT.normal;
                        hit.distance = closestVLT.distance;
                        Vector2 uvCoord = RayTriangleMath.calculateUV(closestVLT.v0, closestVLT.v1, closestVLT.v2, point, closestVLT.uv0, closestVLT.uv1, closestVLT.uv2);
                        hit.uvCoord = uvCoord;
                        //Set vertex/uv properties in the LaserHit:
                        // Explicitly copy: deep copy (clone())
                        hit.uv0 = closestVLT.uv0.clone();
                        hit.uv1 = closestVLT.uv1.clone();
                        hit.uv2 = closestVLT.uv2.clone();
                        return hit;
                    }
                }
            }
        }
        // After checking all triangles just check if found one.
        if (closestVLT != null) {
            // if ray.distance > 0 then it is required that LaserHit.distance <= ray.distance
            if (ray.distance > 0f && closestVLT.distance > ray.distance) {
                return null;
            }
            // interseção: cria a laserhit
            Vector3 point = ray.rayDirection.dir.normalize().mul(closestVLT.distance);
            point.addLocal(ray.rayDirection.origin);
            LaserHit hit = new LaserHit();
            hit.point = point;
            hit.laserNormal = ray.rayDirection.dir.clone();
            hit.faceNormal = closestVLT.normal;
            hit.distance = closestVLT.distance;
            Vector2 uvCoord = RayTriangleMath.calculateUV(closestVLT.v0, closestVLT.v1, closestVLT.v2, point, closestVLT.uv0, closestVLT.uv1, closestVLT.uv2);
            hit.uvCoord = uvCoord;
            //Set vertex/uv properties in the LaserHit:
            hit.uv0 = closestVLT.uv0.clone();
            hit.uv1 = closestVLT.uv1.clone();
            hit.uv2 = closestVLT.uv2.clone();
            return hit;
        }
        return null;
    }

    /**
     * Generate tangents and bitangents (and normals when missing) from vertex data
     */
    public void generateTBN() {
        // Needs indices, positions and UVs; without any of them it prints a message and returns
        // with nothing changed. Tangents and bitangents are reallocated whenever they are missing
        // or differ in capacity from the positions. Normals are also reallocated in that case, and
        // then rebuilt from the faces.
        try {
            NativeIntBuffer indices = this.trianglesBuffer;
            NativeFloatBuffer vertices = this.verticesBuffer;
            NativeFloatBuffer texCoord = this.uvsBuffer;
            if (indices == null) {
                System.out.println("Cant generate TBN without Indices.");
                return;
            }
            if (vertices == null) {
                System.out.println("Cant generate TBN without Vertices Buffers");
                return;
            }
            if (texCoord == null) {
                System.out.println("Cant generate TBN without UV Buffers");
                return;
            }
            // Pair and triple counts by integer division. The UV pairs must be at least as many as
            // the vertices, since each corner's UV is read by its vertex index.
            int uvsCount = texCoord.capacity() / 2;
            int verticesCount = vertices.capacity() / 3;
            // A buffer of the wrong size is replaced rather than resized, so one mismatched after
            // append or appendVertices is rebuilt here.
            if (this.tangentsBuffer == null || this.tangentsBuffer.capacity() != this.verticesBuffer.capacity()) {
                this.tangentsBuffer = new NativeFloatBuffer(verticesBuffer.capacity());
            }
            if (this.biTangents == null || this.biTangents.capacity() != this.verticesBuffer.capacity()) {
                this.biTangents = new NativeFloatBuffer(verticesBuffer.capacity());
            }
            boolean regenNormals = false;
            if (this.normalsBuffer == null || this.normalsBuffer.capacity() != this.verticesBuffer.capacity()) {
                this.normalsBuffer = new NativeFloatBuffer(verticesBuffer.capacity());
                regenNormals = true;
            }
            NativeFloatBuffer normals = this.normalsBuffer;
            // here i have the Buffers and the Indices.
            if (uvsCount >= verticesCount) {
                for (int x = 0; x < indices.capacity(); ) {
                    // Stops before a trailing partial triangle; with 10 indices, only the first 9
                    // are used.
                    if (x + 2 >= indices.capacity()) {
                        break;
                    }
                    triangle.setX((int) indices.get(x));
                    triangle.setY((int) indices.get(x + 1));
                    triangle.setZ((int) indices.get(x + 2));
                    // Get the vertices positions.
                    vertice0.setX(vertices.get(triangle.getX() * 3));//Triangle for vertices
                    vertice0.setY(vertices.get((triangle.getX() * 3) + 1));//Triangle for vertices
                    vertice0.setZ(vertices.get((triangle.getX() * 3) + 2));//Triangle for vertices
                    vertice1.setX(vertices.get(triangle.getY() * 3));//Triangle for vertices
                    vertice1.setY(vertices.get((triangle.getY() * 3) + 1));//Triangle for vertices
                    vertice1.setZ(vertices.get((triangle.getY() * 3) + 2));//Triangle for vertices
                    vertice2.setX(vertices.get(triangle.getZ() * 3));//Triangle for vertices
                    vertice2.setY(vertices.get((triangle.getZ() * 3) + 1));//Triangle for vertices
                    vertice2.setZ(vertices.get((triangle.getZ() * 3) + 2));//Triangle for vertices
                    // Get the uv positions.
                    uv0.x = texCoord.get((triangle.getX() * 2));//Triangle for uvs
                    uv0.y = texCoord.get((triangle.getX() * 2) + 1);//Triangle for uvs
                    uv1.x = texCoord.get((triangle.getY() * 2));//Triangle for uvs
                    uv1.y = texCoord.get((triangle.getY() * 2) + 1);//Triangle for uvs
                    uv2.x = texCoord.get((triangle.getZ() * 2));//Triangle for uvs
                    uv2.y = texCoord.get((triangle.getZ() * 2) + 1);//Triangle for uvs
                    //Generate normals if not ready
                    if (regenNormals) {
                        Vector3.triangleNormal(vertice0, vertice1, vertice2, triNormal);
                        normal0.set(triNormal);
                        normal1.set(triNormal);
                        normal2.set(triNormal);
                        normals.set(triangle.getX() * 3, normal0);
                        normals.set(triangle.getY() * 3, normal1);
                        normals.set(triangle.getZ() * 3, normal2);
                    } else {
                        // When normals already exist, the stored per-vertex values are used for
                        // the bitangent cross products below.
                        getNormalAt((int) triangle.getX(), normal0);
                        getNormalAt((int) triangle.getY(), normal1);
                        getNormalAt((int) triangle.getZ(), normal2);
                    }
                    // Calculate edges of the triangle
                    // Edge vectors of the triangle
                    edge1.set(vertice1.getX() - vertice0.getX(), vertice1.getY() - vertice0.getY(), vertice1.getZ() - vertice0.getZ());
                    edge2.set(vertice2.getX() - vertice0.getX(), vertice2.getY() - vertice0.getY(), vertice2.getZ() - vertice0.getZ());
                    // Delta UVs of the triangle
                    deltaUV1.set(uv1.x - uv0.x, uv1.y - uv0.y);
                    deltaUV2.set(uv2.x - uv0.x, uv2.y - uv0.y);
                    // Intermediate calculation
                    float r = 1.0f / (deltaUV1.x * deltaUV2.y - deltaUV1.y * deltaUV2.x);
                    // Tangent and Bitangent
                    tangent.set(
                            (edge1.getX() * deltaUV2.y - edge2.getX() * deltaUV1.y) * r,
                            (edge1.getY() * deltaUV2.y - edge2.getY() * deltaUV1.y) * r,
                            (edge1.getZ() * deltaUV2.y - edge2.getZ() * deltaUV1.y) * r
                    );
                    //Calculate vertice0 Tangents and biTangents
                    tangentsBuffer.set((triangle.getX() * 3), tangent.getX());
                    tangentsBuffer.set((triangle.getX() * 3) + 1, tangent.getY());
                    tangentsBuffer.set((triangle.getX() * 3) + 2, tangent.getZ());
                    // Each corner's bitangent is its own normal crossed with the triangle tangent,
                    // so corners with different normals get different bitangents.
                    bitangent.set(Vector3.crossProduct(normal0, tangent));
                    biTangents.set(triangle.getX() * 3, bitangent.getX());
                    biTangents.set((triangle.getX() * 3) + 1, bitangent.getY());
                    biTangents.set((triangle.getX() * 3) + 2, bitangent.getZ());
                    //Calculate vertice1 Tangents and biTangents
                    tangentsBuffer.set((triangle.getY() * 3), tangent.getX());
                    tangentsBuffer.set((triangle.getY() * 3) + 1, tangent.getY());
                    tangentsBuffer.set((triangle.getY() * 3) + 2, tangent.getZ());
                    bitangent.set(Vector3.crossProduct(normal1, tangent));
                    biTangents.set(triangle.getY() * 3, bitangent.getX());
                    biTangents.set((triangle.getY() * 3) + 1, bitangent.getY());
                    biTangents.set((triangle.getY() * 3) + 2, bitangent.getZ());
                    //Calculate vertice2 Tangents and biTangents
                    tangentsBuffer.set((triangle.getZ() * 3), tangent.getX());
                    tangentsBuffer.set((triangle.getZ() * 3) + 1, tangent.getY());
                    tangentsBuffer.set((triangle.getZ() * 3) + 2, tangent.getZ());
                    bitangent.set(Vector3.crossProduct(normal2, tangent));
                    biTangents.set(triangle.getZ() * 3, bitangent.getX());
                    biTangents.set((triangle.getZ() * 3) + 1, bitangent.getY());
                    biTangents.set((triangle.getZ() * 3) + 2, bitangent.getZ());
                    /**
                     * Normally triangles are read as 3 points forming a triangle, so we need to increment 3 positions each time.
                     */
                    x += 3;
                }
            } else {
                // Only reached when uvsCount < verticesCount.
                System.out.println("Cant generate TBN because UV or Normals Buffers has less elements than Vertices Buffer.");
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Bind shape matrix used when skinning the model.
     */
    public float[] getBindShapeMatrix() {
        // Returns the stored array itself, so changes made by the caller are seen by this Vertex.
        return bindShapeMatrix;
    }

    /**
     * Bind shape matrix used when skinning the model.
     */
    public void setBindShapeMatrix(float[] bindShapeMatrix) {
        this.bindShapeMatrix = bindShapeMatrix;
    }

    /**
     * Appends the buffers of another Vertex to this one, offsetting its triangle indices by this model's current vertex count.
     */
    public void append(Vertex vertex) {
        // Concatenates another mesh onto this one. The incoming triangle indices are shifted by
        // this model's old vertex count: with 4 vertices here (12 floats), a triangle [0,1,2]
        // becomes [4,5,6]. Triangles are added only when the other mesh has positions. Each other
        // buffer is concatenated separately, so the counts stay aligned only when both sides carry
        // the same attributes. Tangents and bitangents are not concatenated; generateTBN
        // reallocates them once their capacity no longer matches the positions.
        if (vertex.verticesBuffer != null) {
            if (this.verticesBuffer == null) {
                this.verticesBuffer = new NativeFloatBuffer();
            }
            int oldVerticesSize = this.verticesBuffer.capacity();
            int oldVerticesCount = (oldVerticesSize / 3);
            this.verticesBuffer = this.verticesBuffer.concat(vertex.verticesBuffer);
            if (vertex.trianglesBuffer != null) {
                if (this.trianglesBuffer == null) {
                    this.trianglesBuffer = new NativeIntBuffer();
                }
                int oldIndicesSize = this.trianglesBuffer.capacity();
                NativeIntBuffer newIndices = new NativeIntBuffer(this.trianglesBuffer.capacity() + vertex.trianglesBuffer.capacity());
                // The old indices are copied unchanged to the start, and the shifted incoming ones
                // fill the positions after oldIndicesSize.
                newIndices.position(0);
                newIndices.put(this.trianglesBuffer);
                for (int i = 0; i < vertex.trianglesBuffer.capacity(); i++) {
                    newIndices.set(i + oldIndicesSize, vertex.trianglesBuffer.get(i) + oldVerticesCount);
                }
                this.trianglesBuffer = newIndices;
            }
        }
        if (vertex.normalsBuffer != null) {
            if (this.normalsBuffer == null) {
                this.normalsBuffer = new NativeFloatBuffer();
            }
            this.normalsBuffer = this.normalsBuffer.concat(vertex.normalsBuffer);
        }
        if (vertex.uvsBuffer != null) {
            if (this.uvsBuffer == null) {
                this.uvsBuffer = new NativeFloatBuffer();
            }
            this.uvsBuffer = this.uvsBuffer.concat(vertex.uvsBuffer);
        }
        if (vertex.weightsBuffer != null) {
            if (this.weightsBuffer == null) {
                this.weightsBuffer = new NativeFloatBuffer();
            }
            this.weightsBuffer = this.weightsBuffer.concat(vertex.weightsBuffer);
        }
        if (vertex.jointsBuffer != null) {
            if (this.jointsBuffer == null) {
                this.jointsBuffer = new NativeFloatBuffer();
            }
            this.jointsBuffer = this.jointsBuffer.concat(vertex.jointsBuffer);
        }
        if (vertex.colorsBuffer != null) {
            if (this.colorsBuffer == null) {
                this.colorsBuffer = new NativeFloatBuffer();
            }
            this.colorsBuffer = this.colorsBuffer.concat(vertex.colorsBuffer);
        }
        // Forces the next getBoundingBox() and getBoundingSize() to recompute. The buffers GUID is not changed here.
        this.boundingBox = null;
        this.boundingSizeCalculated = false;
    }

    /**
     * Converts through the VertexData constructor, which reads from this instance.
     */
    public VertexData toVertexData() {
        return new VertexData(this);
    }

    /**
     * Builds a VertexData and serializes it. Nothing is cached, so every call converts again.
     */
    public String toJson() {
        return new VertexData(this).toJson();
    }

    public Vertex deepCopy() {
        // Clones each non-null buffer and sets it through the setters, so the copy gets its own
        // buffers GUID and short-index choice. The bounding box, bind shape matrix, triangle
        // limit, disableShortVIO and file are not copied.
        Vertex vertex = new Vertex();
        if (this.verticesBuffer != null) {
            vertex.setVertices(this.verticesBuffer.clone());
        }
        if (this.normalsBuffer != null) {
            vertex.setNormals(this.normalsBuffer.clone());
        }
        if (this.trianglesBuffer != null) {
            vertex.setTriangles(this.trianglesBuffer.clone());
        }
        if (this.uvsBuffer != null) {
            vertex.setUVs(this.uvsBuffer.clone());
        }
        if (this.tangentsBuffer != null) {
            vertex.setTangents(this.tangentsBuffer.clone());
        }
        if (this.biTangents != null) {
            vertex.setBiTangents(this.biTangents.clone());
        }
        if (this.colorsBuffer != null) {
            vertex.setColors(this.colorsBuffer.clone());
        }
        if (this.weightsBuffer != null) {
            vertex.setWeights(this.weightsBuffer.clone());
        }
        if (this.jointsBuffer != null) {
            vertex.setJoints(this.jointsBuffer.clone());
        }
        return vertex;
    }

    public Vertex surfaceCopy() {
        // Shares the same buffer objects, so in-place writes through either Vertex show in both.
        // deepDestroy on one destroys the buffers the other still holds.
        Vertex vertex = new Vertex();
        vertex.setVertices(this.verticesBuffer);
        vertex.setNormals(this.normalsBuffer);
        vertex.setTriangles(this.trianglesBuffer);
        vertex.setUVs(this.uvsBuffer);
        vertex.setTangents(this.tangentsBuffer);
        vertex.setBiTangents(this.biTangents);
        vertex.setColors(this.colorsBuffer);
        vertex.setWeights(this.weightsBuffer);
        vertex.setJoints(this.jointsBuffer);
        return vertex;
    }

    /**
     * Chooses between independent cloned buffers (true) and shared buffer references (false).
     */
    public Vertex copy(boolean deepCopy) {
        if (deepCopy) {
            return deepCopy();
        } else {
            return surfaceCopy();
        }
    }

    @Override
    public void deepDestroy() {
        super.deepDestroy();
        if (verticesBuffer != null) {
            verticesBuffer.destroy();
        }
        verticesBuffer = null;
        if (normalsBuffer != null) {
            normalsBuffer.destroy();
        }
        normalsBuffer = null;
        if (trianglesBuffer != null) {
            trianglesBuffer.destroy();
        }
        trianglesBuffer = null;
        if (uvsBuffer != null) {
            uvsBuffer.destroy();
        }
        uvsBuffer = null;
        if (tangentsBuffer != null) {
            tangentsBuffer.destroy();
        }
        tangentsBuffer = null;
        if (biTangents != null) {
            biTangents.destroy();
        }
        biTangents = null;
        if (colorsBuffer != null) {
            colorsBuffer.destroy();
        }
        colorsBuffer = null;
        if (weightsBuffer != null) {
            weightsBuffer.destroy();
        }
        weightsBuffer = null;
        if (jointsBuffer != null) {
            jointsBuffer.destroy();
        }
        jointsBuffer = null;
    }

    public JAVARuntime.Vertex toJAVARuntime() {
        // Created on the first call and cached in run; later calls return the same wrapper.
        if (run == null) {
            run = new JAVARuntime.Vertex(this);
            return run;
        }
        return run;
    }

    /**
     * Maps each constant to one bundled .obj path carrying the asset prefix, then loads it through
     * loadFile, so primitives reuse a cached mesh when VertexManager already holds one. A null
     * argument throws when the switch reads it.
     */
    public static Vertex loadPrimitive(Primitive primitive) {
        String file = "";
        switch (primitive) {
            case CUBE -> {
                file = "@@ASSET@@Engine/Primitives/Models/cube.obj";
            }
            case SPHERE -> {
                file = "@@ASSET@@Engine/Primitives/Models/sphere.obj";
            }
            case SPHERE_LOWPOLY -> {
                file = "@@ASSET@@Engine/Primitives/Models/sphere_lp.obj";
            }
            case CONE -> {
                file = "@@ASSET@@Engine/Primitives/Models/cone.obj";
            }
            case CYLINDER -> {
                file = "@@ASSET@@Engine/Primitives/Models/cylinder.obj";
            }
            case CIRCLE -> {
                file = "@@ASSET@@Engine/Primitives/Models/circle.obj";
            }
            case TORUS -> {
                file = "@@ASSET@@Engine/Primitives/Models/torus.obj";
            }
            case SQUARE -> {
                file = "@@ASSET@@Engine/Primitives/Models/square.obj";
            }
            case SQUARE90 -> {
                file = "@@ASSET@@Engine/Primitives/Models/square90.obj";
            }
            case CAPSULE -> {
                file = "@@ASSET@@Engine/Primitives/Models/capsule.obj";
            }
            case HALF_CAPSULE -> {
                file = "@@ASSET@@Engine/Primitives/Models/half_capsule.obj";
            }
            case CUBEMAP -> {
                file = "@@ASSET@@Engine/Primitives/Models/Cubemap.obj";
            }
            case PANORAMA -> {
                file = "@@ASSET@@Engine/Primitives/Models/panorama_skybox.obj";
            }
        }
        return loadFile(file);
    }

    /**
     * Load or search Vertex instances.
     *
     * @param fileName file name ending in .obj or .vertex, optionally prefixed with @@ASSET@@ for bundled assets; other names return null.
     */
    public static Vertex loadFile(String fileName) {
        // Strips the asset prefix and chooses a loader by extension. For .obj, the prefix is added
        // back to form the search key, so assets and plain files with the same name are cached
        // apart. For example, "@@ASSET@@Engine/x.obj" imports "Engine/x.obj" as an asset when the
        // search misses. replace removes every occurrence of the prefix, not just the leading one.
        boolean isAsset = false;
        if (fileName.startsWith("@@ASSET@@")) {
            isAsset = true;
            fileName = fileName.replace("@@ASSET@@", "");
        }
        if (fileName.endsWith(".obj")) {
            String searchFile = fileName;
            if (isAsset) {
                searchFile = "@@ASSET@@" + fileName;
            }
            Vertex searchedVertex = VertexManager.findVertex(searchFile);
            if (searchedVertex != null) {
                return searchedVertex;
            } else {
                return ObjController.importObj(fileName, isAsset);
            }
        }
        // .vertex files go straight to VertexManager.importVertex with no search first. An
        // OutOfMemoryError is printed, and the method then returns null.
        if (fileName.endsWith(".vertex")) {
            try {
                return VertexManager.importVertex(fileName, isAsset, false, null);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Each constant is mapped to one bundled model path in loadPrimitive.
     */
    public enum Primitive {
        CUBE, SPHERE, SPHERE_LOWPOLY, CONE, CYLINDER, CIRCLE, TORUS, SQUARE, SQUARE90, CAPSULE, HALF_CAPSULE, CUBEMAP, PANORAMA;
    }

}
