/*
 * Builds and maintains a cone-shaped gizmo mesh that follows a particle emitter's cone shape
 * options. start builds the mesh once. Each update copies the emitter's global rotation onto the
 * gizmo and keeps scale at 1, because the radius is already baked into the vertices. It rebuilds
 * only when max angle, min angle or radius differ from the values cached by the last build.
 * getVertex returns the mesh from the most recent build and is null before start.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ParticleSystem.Gizmo;

import JAVARuntime.GizmoObject;
import JAVARuntime.Point3;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Utils.VertexConverter;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

import java.util.LinkedList;
import java.util.List;

public class ConeBuilder extends ParticleGizmoBuilder {
    /**
     * Option values from the last build; update compares against them with exact float equality,
     * so any change triggers a full rebuild.
     */
    private float maxAngle, minAngle, radius;
    /**
     * Points per ring; the mesh has three rings of this many vertices and 4 × radialVertices
     * triangles, so 36 vertices and 48 triangles at the default 12.
     */
    private int radialVertices = 12;
    private Vertex vertex;

    @Override
    public void start(ParticleEmitter emitter) {

        build(emitter);

    }

    @Override
    public void update(ParticleEmitter emitter, GizmoObject gizmoObject) {

        gizmoObject.setScale(1);
        emitter.gameObject.transform.getGlobalRotation( gizmoObject.getRotation().instance );

        if (maxAngle != emitter.getConeShapeOptions().getMaxAngle() || minAngle != emitter.getConeShapeOptions().getMinAngle() || radius != emitter.getConeShapeOptions().getRadius()) {
            build(emitter);
        }

    }

    private void build(ParticleEmitter emitter) {
        maxAngle = emitter.getConeShapeOptions().getMaxAngle();
        minAngle = emitter.getConeShapeOptions().getMinAngle();
        radius = emitter.getConeShapeOptions().getRadius();

        // Angle step between ring points: 360 / 12 = 30 with the default count, giving angles 0,
        // 30, …, 330.
        float radialOffset = 360f / radialVertices;
        List<Vector3> verticesList = new LinkedList<>();
        List<Point3> triangles = new LinkedList<>();
        Vector3 movement = new Vector3();
        // Base ring, indices 0 to radialVertices-1: points on a circle of the emitter radius in
        // the XY plane at Z = 0.
        for (int i = 0; i < radialVertices; i++) {
            float angle = i * radialOffset;
            float x = Mathf.cos(angle);
            float z = Mathf.sin(angle);
            x *= emitter.getConeShapeOptions().getRadius();
            z *= emitter.getConeShapeOptions().getRadius();
            verticesList.add(new Vector3(x, z, 0));
        }

        float maxForward = 0f;
        for (int i = 0; i < radialVertices; i++) {
            float angle = i * radialOffset;

            // Compute the direction
            float maxAngle = emitter.getConeShapeOptions().getMaxAngle();
            float forwardAngle = 90 - maxAngle;
            float forwardUp = angle;

            float forwardX = Mathf.cos(forwardUp);
            float forwardY = Mathf.sin(forwardUp);

            float forwardZ = Mathf.sin(forwardAngle);

            // X and Y are scaled by 1 - forwardZ, so their combined length is the same for every
            // ring angle.
            forwardX *= 1 - forwardZ;
            forwardY *= 1 - forwardZ;

            movement.set(forwardX, forwardY, forwardZ);
            // After normalizing, Z is s / sqrt(s² + (1 - s)²) for s = forwardZ, whatever the ring
            // angle; s = 0.5 gives about 0.707.
            movement.normalizeLocal();

            // Every iteration writes the same value, so after the loop it holds the max ring's
            // height for the min ring to reuse.
            maxForward = movement.getZ();

            // Compute max position
            float x = Mathf.cos(angle);
            float z = Mathf.sin(angle);
            x *= emitter.getConeShapeOptions().getRadius();
            z *= emitter.getConeShapeOptions().getRadius();
            Vector3 vertice = new Vector3(x, z, 0);
            // Max ring, indices radialVertices to 2·radialVertices-1: each base point pushed one
            // unit along its tilted direction; the loop below builds the min ring, indices
            // 2·radialVertices to 3·radialVertices-1, the same way.
            vertice.addLocal(movement, 1);
            verticesList.add(vertice);
        }

        for (int i = 0; i < radialVertices; i++) {
            float angle = i * radialOffset;

            // Compute the direction
            float minAngle = emitter.getConeShapeOptions().getMinAngle();
            minAngle = 90 - minAngle;
            float forwardAngle = minAngle;
            float forwardUp = angle;

            float forwardX = Mathf.cos(forwardUp);
            float forwardY = Mathf.sin(forwardUp);

            float forwardZ = Mathf.sin(forwardAngle);

            forwardX *= 1 - forwardZ;
            forwardY *= 1 - forwardZ;

            movement.set(forwardX, forwardY, forwardZ);
            movement.normalizeLocal();

            // Keep the min ring at the same height as the max ring
            movement.setZ(maxForward);

            // Compute min position
            float x = Mathf.cos(angle);
            float z = Mathf.sin(angle);
            x *= emitter.getConeShapeOptions().getRadius();
            z *= emitter.getConeShapeOptions().getRadius();
            Vector3 vertice = new Vector3(x, z, 0);
            vertice.addLocal(movement, 1);
            verticesList.add(vertice);
        }

        // sides between the base ring and the max-angle ring
        for (int i = 0; i < radialVertices - 1; i++) {

            Point3 point = new Point3();
            point.setZ(i);
            point.setY(i + 1);
            // Each quad between base point i and max-ring point radialVertices+i is split into two
            // triangles, filled in Z, Y, X order.
            point.setX(radialVertices + i + 1);
            triangles.add(point);

            point = new Point3();
            point.setZ(i);
            point.setY(radialVertices + i + 1);
            point.setX(radialVertices + i);
            triangles.add(point);
        }

        // closing quad of the max-angle sides
        Point3 point = new Point3();
        // Wrap-around quad joining the last points of both rings back to index 0 and
        // radialVertices, which the loop stops short of.
        point.setZ((radialVertices * 2) - 1);
        point.setY((radialVertices) - 1);
        point.setX(0);
        triangles.add(point);

        point = new Point3();
        point.setZ((radialVertices * 2) - 1);
        point.setY(0);
        point.setX(radialVertices + 0);
        triangles.add(point);

        // sides between the base ring and the min-angle ring
        for (int i = 0; i < radialVertices - 1; i++) {

            point = new Point3();
            // Same quad pattern against the min ring, but indices fill X, Y, Z, the mirror of the
            // max-ring order.
            point.setX(i);
            point.setY(i + 1);
            point.setZ((radialVertices * 2) + i + 1);
            triangles.add(point);

            point = new Point3();
            point.setX(i);
            point.setY((radialVertices * 2) + i + 1);
            point.setZ((radialVertices * 2) + i);
            triangles.add(point);
        }

        // closing quad of the min-angle sides
        point = new Point3();
        point.setX((radialVertices * 3) - 1);
        point.setY((radialVertices) - 1);
        point.setZ(0);
        triangles.add(point);

        point = new Point3();
        point.setX((radialVertices * 3) - 1);
        point.setY(0);
        point.setZ((radialVertices * 2) + 0);
        triangles.add(point);

        // The new Vertex is assigned to the field inside this call, so getVertex returns the new
        // mesh once build returns.
        VertexConverter.setVerticesFromList(verticesList, ( vertex = new Vertex() ) );
        VertexConverter.setTrianglesFromPoint3List(triangles, vertex);
    }

    @Override
    public Vertex getVertex() {
        return vertex;
    }
}
