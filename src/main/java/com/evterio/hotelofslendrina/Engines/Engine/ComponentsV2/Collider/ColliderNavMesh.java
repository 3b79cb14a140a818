/*
 * Each call to update ends in one of three ways: it unregisters, it registers the listener's
 * vertex and triangle arrays as a new MeshReference, or it only swaps the placement matrix of the
 * existing one. reference and registeredVertex are set together on registering, and remove, the
 * single way out, clears them together.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Collider;

import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.NavMesh.MatrixReference;
import com.evterio.hotelofslendrina.Engines.Engine.NavMesh.MeshReference;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.MatrixUtils;

/**
 * Hands a collider's geometry to the world nav mesh. While the listener is active and has a mesh,
 * the mesh stays registered, and its matrix follows the object's global matrix times the
 * listener's; a new mesh replaces the old one. disabledUpdate takes it out.
 */
public class ColliderNavMesh {
    /**
     * All four methods are read on each update call.
     */
    public interface Listener {
        /** Geometry to walk on, or null when there is none yet. */
        Vertex getVertex();

        /** Column-major matrix that places the geometry in its object's space. */
        float[] getMatrix();

        boolean isActive();

        /** A reason not to register, or null. */
        String getError();
    }

    private MeshReference reference;
    private Vertex registeredVertex;

    public void update(GameObject gameObject, Listener listener) {
        // Checked on every call, so turning inactive or reporting an error unregisters at once.
        if (listener == null || !listener.isActive() || listener.getError() != null) {
            remove();
            return;
        }
        Vertex vertex = listener.getVertex();
        if (vertex == null || vertex.getVertices() == null || vertex.getTriangles() == null) {
            remove();
            return;
        }
        // Arrays are compared with !=, so changing their contents in place keeps the registration,
        // while handing over new arrays unregisters here and registers again below.
        if (reference != null && (registeredVertex == null || registeredVertex.getVertices() != vertex.getVertices() || registeredVertex.getTriangles() != vertex.getTriangles())) {
            remove();
        }
        // A fresh 16-float array each call, since the registered MatrixReference keeps the one
        // from the previous update.
        float[] matrix = gameObject.transform.getGlobalMatrix(new float[16]);
        MatrixUtils.multiply(matrix, listener.getMatrix());
        if (reference == null) {
            reference = new MeshReference(this, vertex.getVertices(), new MatrixReference(matrix), vertex.getTriangles());
            registeredVertex = vertex;
            Engine.worldNavMesh.addMesh(reference);
        } else {
            reference.matrix.matrix = matrix;
        }
    }

    public void disabledUpdate(GameObject gameObject, Listener listener) {
        remove();
    }

    private void remove() {
        if (reference != null) {
            Engine.worldNavMesh.removeMesh(reference);
            reference = null;
            registeredVertex = null;
        }
    }
}
