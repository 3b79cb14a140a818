/*
 * Wraps an OpenGL element (index) buffer id, holding its index capacity and a caller-supplied
 * triangle count. Static cleanup follows the same steps as VBO: lpUpdate queues collected
 * references, update deletes about 1% of the queue per call, and blockUpdate alternates the two.
 * This constructor adds nothing to bufferReferences, so lpUpdate and destroy act only on
 * VIOReference entries placed in that list. storeIndices uploads to whatever is bound to
 * GL_ELEMENT_ARRAY_BUFFER.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.VAOS;

import android.opengl.GLES20;

import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;
import com.evterio.hotelofslendrina.Engines.Utils.ListUtils.ListTryGet;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VIO {
    public static List<VIOReference> bufferReferences = Collections.synchronizedList(new LinkedList());
    public static List<VIOReference> toDeleteBuffers = new LinkedList();

    private int vioID; //IBO Index buffer object
    /**
     * Stored as passed by the caller, not derived from the index count.
     */
    private int triangleCount;
    private int capacity = 0;
    public static AtomicBoolean blockUpdate = new AtomicBoolean(false);

    public static void update() {
        if (blockUpdate.compareAndSet(false, true)) {
            //Deletes about 1% of the pending buffers per update, at least one

            if(toDeleteBuffers.isEmpty()==false){
                // Worked example: 320 pending gives 3 deletions per call; fewer than 200 pending
                // gives 1.
                int deleteCount = Mathf.clampMin(1, toDeleteBuffers.size()/ 100);

                for (int i = 0; i < deleteCount; i++) {
                    if (!toDeleteBuffers.isEmpty()) {
                        // Removes from the head, so the oldest queued id is deleted first.
                        OGLES.glDeleteBuffers(1, new int[]{toDeleteBuffers.get(0).pointer}, 0);
                        toDeleteBuffers.remove(0);
                    }
                }
            }
        }
    }

    public static void lpUpdate() {
        if (bufferReferences.isEmpty() == false) {
            List<VIOReference> delete = new LinkedList<VIOReference>();
            for (int i = 0; i < bufferReferences.size(); i++) {
                VIOReference intBufferReference = ListTryGet.tryGet(i, bufferReferences);
                if (intBufferReference != null) {
                    if (intBufferReference.validate() == false) {
                        //VIO was collected, needs cleanup
                        toDeleteBuffers.add(intBufferReference);
                        delete.add(intBufferReference);
                    }
                }
            }
            if (delete.isEmpty() == false) {
                // Removal waits until after the scan, so entries don't shift under the running
                // index.
                bufferReferences.removeAll(delete);
                delete.clear();
            }
        }
        // Re-enables update even when the reference list was empty.
        blockUpdate.set(false);
    }

    /**
     * Forgets every tracked id without deleting, since a lost context has already invalidated
     * them.
     */
    public static void lostContext() {
        bufferReferences.clear();
        toDeleteBuffers.clear();
        blockUpdate.set(false);
    }

    public VIO(int vioID) {
        this.vioID = vioID;
    }

    public void storeIndices(NativeIntBuffer indices, int triCount) {
        IntBuffer indicesb = indices.toIntBuffer();
        // Count of ints; e.g. 36 indices upload 144 bytes.
        int bc = indices.capacity();
        OGLES.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, bc * 4, indicesb, GLES20.GL_STATIC_DRAW);
        ((Buffer) indicesb).clear();
        this.triangleCount = triCount;
        capacity = bc;
    }

    public void storeIndices(IntBuffer indices, int triCount) {
        ((Buffer) indices).position(0);
        int bc = indices.capacity();
        OGLES.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, bc * 4, indices, GLES20.GL_STATIC_DRAW);
        this.triangleCount = triCount;
        capacity = bc;
    }

    public int getVioID() {
        return vioID;
    }

    public int getTriangleCount() {
        return triangleCount;
    }

    public int getCapacity() {
        return capacity;
    }

    /**
     * Deletes the GL buffer immediately for the first entry whose weak target is this instance,
     * and unregisters it.
     */
    public void destroy() {
        //Get the reference
        for (int i = 0; i < bufferReferences.size(); i++) {
            VIOReference fboReference = ListTryGet.tryGet(i, bufferReferences);
            if (fboReference != null) {
                if (fboReference.weakVIO.get() == this) {
                    bufferReferences.remove(fboReference);
                    OGLES.glDeleteBuffers(1, new int[]{fboReference.pointer}, 0);
                    break;
                }
            }
        }
    }
}
