/*
 * Wraps an OpenGL array-buffer id and tracks each instance through a weak reference in a shared
 * static list, so the GL buffer of a collected VBO can still be deleted. lpUpdate scans for
 * collected references and queues their ids in toDeleteBuffers; update deletes a batch from that
 * queue. blockUpdate orders the two: update works only while the flag is clear, then sets it, and
 * only lpUpdate or lostContext clear it again. storeVertices uploads to whatever buffer is
 * currently bound to GL_ARRAY_BUFFER and does not bind vboID itself.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.VAOS;

import android.opengl.GLES20;

import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Utils.ListUtils.ListTryGet;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VBO {
    /**
     * Synchronized for individual calls; toDeleteBuffers below is a plain LinkedList.
     */
    public static List<VBOReference> bufferReferences = Collections.synchronizedList(new LinkedList());
    public static List<VBOReference> toDeleteBuffers = new LinkedList();

    private int vboID;
    private int capacity;
    public static AtomicBoolean blockUpdate = new AtomicBoolean(false);

    public static void update() {
        if (blockUpdate.compareAndSet(false, true)) {
            //Deletes about 1% of the pending buffers per update, at least one

            if(toDeleteBuffers.isEmpty()==false){
                // Worked example: 250 pending gives 250/100 = 2 deletions; 50 pending gives 0,
                // raised to 1.
                int deleteCount = Mathf.clampMin(1, toDeleteBuffers.size()/ 100);

                for (int i = 0; i < deleteCount; i++) {
                    if (!toDeleteBuffers.isEmpty()) {
                        // Deletes from the head, so ids leave the queue in the order lpUpdate
                        // added them.
                        OGLES.glDeleteBuffers(1, new int[]{toDeleteBuffers.get(0).pointer}, 0);
                        toDeleteBuffers.remove(0);
                    }
                }
            }
        }
    }

    public static void lpUpdate() {
        if (bufferReferences.isEmpty() == false) {
            List<VBOReference> delete = new LinkedList<VBOReference>();
            for (int i = 0; i < bufferReferences.size(); i++) {
                VBOReference intBufferReference = ListTryGet.tryGet(i, bufferReferences);
                // tryGet can yield null, and such entries are skipped.
                if (intBufferReference != null) {
                    if (intBufferReference.validate() == false) {
                        //VBO was collected, needs cleanup
                        toDeleteBuffers.add(intBufferReference);
                        delete.add(intBufferReference);
                    }
                }
            }
            if (delete.isEmpty() == false) {
                // Removal waits until after the index loop, so entries don't shift under the
                // running index mid-scan.
                bufferReferences.removeAll(delete);
                delete.clear();
            }
        }
        // Cleared even when nothing was scanned, which lets the next update call delete another
        // batch.
        blockUpdate.set(false);
    }

    /**
     * After context loss the ids no longer name live buffers, so they are forgotten without any
     * glDeleteBuffers calls.
     */
    public static void lostContext() {
        bufferReferences.clear();
        toDeleteBuffers.clear();
        blockUpdate.set(false);
    }


    public VBO(int vboID) {
        this.vboID = vboID;
        bufferReferences.add(new VBOReference(this, vboID));
    }

    public void storeVertices(NativeFloatBuffer vertices) {
        FloatBuffer verticesb = vertices.toFloatBuffer();
        // Capacity counts floats; the byte size is four times that, e.g. 300 floats upload 1200
        // bytes.
        this.capacity = vertices.capacity();

        OGLES.glBufferData(GLES20.GL_ARRAY_BUFFER, vertices.capacity() * 4, verticesb, GLES20.GL_STATIC_DRAW);
        ((Buffer) verticesb).clear();
    }

    public void storeVertices(FloatBuffer vertices) {
        this.capacity = vertices.capacity();
        OGLES.glBufferData(GLES20.GL_ARRAY_BUFFER, vertices.capacity() * 4, vertices, GLES20.GL_STATIC_DRAW);
    }

    /**
     * Ints are also 4 bytes each, so the same capacity * 4 byte size applies.
     */
    public void storeVertices(IntBuffer vertices) {
        this.capacity = vertices.capacity();
        OGLES.glBufferData(GLES20.GL_ARRAY_BUFFER, vertices.capacity() * 4, vertices, GLES20.GL_STATIC_DRAW);
    }

    public int getVboID() {
        return vboID;
    }

    /**
     * Finds its own entry by identity, unregisters it and deletes the GL buffer at once, so
     * lpUpdate can't queue the same id later. Only the first match is handled.
     */
    public void destroy() {
        //Get the reference
        for (int i = 0; i < bufferReferences.size(); i++) {
            VBOReference fboReference = ListTryGet.tryGet(i, bufferReferences);
            if (fboReference != null) {
                if (fboReference.weakVBO.get() == this) {
                    bufferReferences.remove(fboReference);
                    OGLES.glDeleteBuffers(1, new int[]{fboReference.pointer}, 0);
                    break;
                }
            }
        }
    }

    public int capacity() {
        return capacity;
    }

    public int getCapacity() {
        return capacity;
    }
}
