/*
 * Builds one combined billboard mesh, facing a given camera, for all particles of a group of
 * emitters. update must run before any getDraw method, since the buffers are created there. It
 * sizes the buffers from the emitters' summed maximum, gathers the visible alive particles, sorts
 * them far to near and writes four camera-aligned corners and a color for each. The getters then
 * expose the native buffers and a draw count that covers only the particles written in the last
 * update.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ParticleSystem;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector4;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.FastVector3Buffer;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.FastVector4Buffer;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Point3Buffer;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Vector2Buffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GroupParticleRenderData {
    /**
     * Scratch objects reused on every update to avoid allocation; tmpVec3 first holds the camera
     * position and later the corner being built.
     */
    private final Vector2 tmpVec2 = new Vector2();
    private final Vector3 tmpVec3 = new Vector3();
    private final Vector3 camRight = new Vector3();
    private final Vector3 camUp = new Vector3();
    private final Vector4 tmpColor = new Vector4();

    private Vector2Buffer uvs;
    private FastVector4Buffer colors;
    private Point3Buffer triangles;
    private float[] verticesArray;
    private FastVector3Buffer vertices;
    private final LinkedList<Particle> sortedParticles = new LinkedList<>();
    private int maxParticles;
    /**
     * Number of visible particles written in the most recent update; set to zero whenever the
     * buffers are rebuilt.
     */
    private int lastFrameParticles;

    public void update(List<ParticleEmitter> wantedParticleEmitters, Camera wantedCamera) {
        //try to recreate or create the buffers
        int wantedMax = 0;
        for (int i = 0; i < wantedParticleEmitters.size(); i++)
            wantedMax += wantedParticleEmitters.get(i).getMaxParticles();

        // Buffers are created on first use and rebuilt only when the summed emitter maximum changes.
        // Triangles and uvs are the same for every slot, so they are written once here.
        if (maxParticles != wantedMax || vertices == null) {
            maxParticles = wantedMax;
            lastFrameParticles = 0;
            // Four corners and two triangles per slot: emitters with maxima of 100 and 50 give 150
            // slots, 600 vertices and 300 triangles.
            int verCount = maxParticles * 4;
            int triCount = maxParticles * 2;

            vertices = new FastVector3Buffer(verCount);
            triangles = new Point3Buffer(triCount);
            colors = new FastVector4Buffer(verCount);
            uvs = new Vector2Buffer(verCount);

            vertices.setVboEnabled(false);
            colors.setVboEnabled(false);

            //create the triangles
            int triOff = 0;
            int verOff = 0;
            // Corners are 0 top-left, 1 bottom-left, 2 top-right and 3 bottom-right, matching the
            // write order below, and the triangles (2,1,0) and (2,3,1) cover the quad.
            for (int i = 0; i < maxParticles; i++) {
                triangles.set(triOff, verOff + 2, verOff + 1, verOff + 0);
                triOff++;
                triangles.set(triOff, verOff + 2, verOff + 3, verOff + 1);
                verOff += 4;
                triOff++;
            }

            //create the uv buffer
            int verOffset = 0;
            // UVs follow the same corner order, so top-left maps to (0,1) and bottom-right to
            // (1,0).
            for (int i = 0; i < maxParticles; i++) {
                uvs.set(verOffset, 0.0F, 1.0F);
                verOffset++;
                uvs.set(verOffset, 0.0F, 0.0F);
                verOffset++;
                uvs.set(verOffset, 1.0F, 1.0F);
                verOffset++;
                uvs.set(verOffset, 1.0F, 0.0F);
                verOffset++;
            }
        }

        //get camera angles
        wantedCamera.gameObject.transform.right(camRight);
        wantedCamera.gameObject.transform.up(camUp);
        wantedCamera.gameObject.transform.getGlobalPosition(tmpVec3);

        //get visible particles
        sortedParticles.clear();
        for (int i = 0; i < wantedParticleEmitters.size(); i++) {
            ParticleEmitter particleEmitter = wantedParticleEmitters.get(i);
            LinkedList<Particle> particles = particleEmitter.getAliveParticles();

            for (int p = 0; p < particles.size(); p++) {
                Particle x = particles.get(p);

                // Skips particles with zero or negative scale and particles whose sphere the
                // camera can't see, and gives each remaining particle a distance for sorting.
                if (x.scale > 0 && wantedCamera.isSphereVisible(x.renderPosition, x.scale)) {
                    x.tempData.distance = tmpVec3.sqrtDistance(x.renderPosition);
                    sortedParticles.add(x);
                }
            }
        }

        //sort particles
        Collections.sort(sortedParticles, (o1, o2) -> Float.compare(o1.tempData.distance, o2.tempData.distance));
        // The ascending sort followed by a reversal puts the farthest particle first, so quads are
        // written back to front.
        Collections.reverse(sortedParticles);

        //write to the buffer
        Vector3 vertice = tmpVec3;
        int particleIndex = 0;
        int verOffset = 0;
        for (Particle particle : sortedParticles) {
            Vector3 position = particle.renderPosition;
            // The color is the particle's own color multiplied by its emitter's color, and all
            // four corners get the same value.
            tmpColor.set(particle.color);
            tmpColor.mulLocal(particle.attachedEmitter.color);

            // Reusing tmpVec3 works because the camera position it held was needed only for the
            // distances above. Each corner is the center moved by scale along the camera's right
            // and up axes, so the quad always faces the camera.
            vertice.set(position);
            vertice.addLocal(camRight, -particle.scale);
            vertice.addLocal(camUp, particle.scale);
            vertices.set(verOffset, vertice);
            colors.set(verOffset, tmpColor);
            verOffset++;

            vertice.set(position);
            vertice.addLocal(camRight, -particle.scale);
            vertice.addLocal(camUp, -particle.scale);
            vertices.set(verOffset, vertice);
            colors.set(verOffset, tmpColor);
            verOffset++;

            vertice.set(position);
            vertice.addLocal(camRight, particle.scale);
            vertice.addLocal(camUp, particle.scale);
            vertices.set(verOffset, vertice);
            colors.set(verOffset, tmpColor);
            verOffset++;

            vertice.set(position);
            vertice.addLocal(camRight, particle.scale);
            vertice.addLocal(camUp, -particle.scale);
            vertices.set(verOffset, vertice);
            colors.set(verOffset, tmpColor);
            verOffset++;

            particleIndex++;
        }

        // Only vertices and colors change per frame; triangles and uvs keep the values written
        // when the buffers were built.
        colors.apply();
        vertices.apply();

        sortedParticles.clear();
        // Slots past this count keep data from earlier frames and are not counted by
        // getDrawTriangleCount.
        lastFrameParticles = particleIndex;

        System.out.println("Rendering " + particleIndex + " particles in a buffer with max of " + maxParticles + " particles in a GROUP");
    }

    public NativeFloatBuffer getDrawVertices() {
        return vertices.getBuffer();
    }

    public NativeIntBuffer getDrawTriangles() {
        return triangles.getBuffer();
    }

    public NativeFloatBuffer getDrawColors() {
        return colors.getBuffer();
    }

    public NativeFloatBuffer getDrawUvs() {
        return uvs.getBuffer();
    }

    /**
     * Six per visible particle, three for each of its two triangles, so 10 particles give 60.
     */
    public int getDrawTriangleCount() {
        return lastFrameParticles * 3 * 2;
    }
}
