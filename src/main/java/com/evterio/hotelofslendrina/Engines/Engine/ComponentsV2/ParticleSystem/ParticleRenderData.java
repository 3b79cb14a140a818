/*
 * Builds the camera-facing quad mesh for one emitter as seen from one camera. update reallocates
 * the buffers whenever the emitter's maxParticles changes, filling the fixed triangle indices and
 * UVs once. On every call it culls the alive particles against the camera, sorts them farthest
 * first and writes four vertices and colors for each survivor. The getters hand these buffers and
 * the per-frame count to the renderer, so update must run before they are read in a frame.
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
import com.evterio.hotelofslendrina.Engines.Utils.GUIDHashObject;

import java.util.Collections;
import java.util.LinkedList;

public class ParticleRenderData extends GUIDHashObject {

    private final Vector2 tmpVec2 = new Vector2();

    private final Vector3 tmpCameraGP = new Vector3();
    private final Vector3 camRight = new Vector3();
    private final Vector3 camUp = new Vector3();
    private final Vector4 tmpColor = new Vector4();

    /**
     * Reused every frame to hold the visible particles, and cleared before and after it is filled.
     */
    private final LinkedList<Particle> sortedParticles = new LinkedList<>();

    private Camera camera;
    private ParticleEmitter emitter;

    // buffers
    private FastVector3Buffer vertices;
    private Point3Buffer triangles;
    private FastVector4Buffer colors;
    private Vector2Buffer uvs;

    // cache array
    private float[] verticesArray;

    // cache values
    private int maxParticles;
    /**
     * Number of particles written by the last update; it sets the index count that gets drawn.
     */
    private int lastFrameParticles;

    public ParticleRenderData(Camera camera, ParticleEmitter emitter) {
        this.camera = camera;
        this.emitter = emitter;
    }

    public void update() {
        // The buffers depend only on maxParticles, so they are reallocated only when it changes.
        // lastFrameParticles is zeroed because the new buffers hold no vertices yet.
        if(maxParticles != emitter.getMaxParticles()) {
            maxParticles = emitter.getMaxParticles();
            lastFrameParticles = 0;

            // Each particle owns four vertices and two triangles. For example, 100 particles need
            // 400 vertices, colors and UVs, and 200 triangles.
            final int verticesBufferSize = maxParticles * 4;
            final int trianglesBufferSize = maxParticles * 2;

            vertices = new FastVector3Buffer(verticesBufferSize);
            triangles = new Point3Buffer(trianglesBufferSize);
            colors = new FastVector4Buffer(verticesBufferSize);
            uvs = new Vector2Buffer(verticesBufferSize);

            vertices.setVboEnabled(false);
            colors.setVboEnabled(false);

            int triOff = 0;
            int verOff = 0;
            // The index pattern is the same for every slot. Particle 3 uses vertices 12..15 with
            // triangles (14,13,12) and (14,15,13), so only the vertex data changes from frame to
            // frame.
            for (int i = 0; i < maxParticles; i++) {
                triangles.set(triOff++,verOff + 2,verOff + 1,verOff + 0);
                triangles.set(triOff++,verOff + 2,verOff + 3,verOff + 1);

                verOff += 4;
            }

            int verOffset = 0;
            // The UV order matches the corner order written later: top-left (0,1), bottom-left
            // (0,0), top-right (1,1), bottom-right (1,0).
            for (int i = 0; i < maxParticles; i++) {
                uvs.set(verOffset++,0f,1f);
                uvs.set(verOffset++,0f,0f);
                uvs.set(verOffset++,1f,1f);
                uvs.set(verOffset++,1f,0f);
            }
        }

        // The camera's right and up vectors span the billboard plane, so the quads always face the
        // camera.
        camera.gameObject.transform.right(camRight);
        camera.gameObject.transform.up(camUp);
        camera.gameObject.transform.getGlobalPosition(tmpCameraGP);

        sortedParticles.clear();
        for (Particle particle : emitter.getAliveParticles()) {
            // Particles with no size, or outside the view, are dropped before sorting and never
            // reach the buffers.
            if(particle.scale > 0f && camera.isSphereVisible(particle.renderPosition, particle.scale)) {
                // distance to camera
                particle.tempData.distance = tmpCameraGP.sqrtDistance(particle.renderPosition);
                sortedParticles.add(particle);
            }
        }

        if(!sortedParticles.isEmpty()) {
            // sort by distance
            Collections.sort(sortedParticles, (o1, o2) -> Float.compare(o1.tempData.distance, o2.tempData.distance));

            // inverting for back-to-front
            Collections.reverse(sortedParticles);
        }

        if(!sortedParticles.isEmpty()) {
            // The camera position is no longer needed once distances are stored, so its vector is
            // reused as vertex scratch space.
            Vector3 vertice = tmpCameraGP;

            int particleIndex = 0;
            int verOffset = 0;

            for (Particle particle : sortedParticles) {
                Vector3 position = particle.renderPosition;
                // The final color is the particle color times the emitter tint, shared by all four
                // corners.
                tmpColor.set(particle.color);
                tmpColor.mulLocal(emitter.color);

                // generate vertices
                tmpVec2.set(-0.5f, 0.5f);
                // Each corner is rotated by the particle's rotation in the billboard plane and
                // then scaled. With rotation 0 and scale 2, this corner lands one unit left of and
                // one unit above the center.
                tmpVec2.rotateLocal(particle.rotation);

                vertice.set(position);
                vertice.addLocal(camRight,tmpVec2.x * particle.scale);
                vertice.addLocal(camUp,tmpVec2.y * particle.scale);
                vertices.set(verOffset,vertice);
                colors.set(verOffset,tmpColor);
                verOffset++;

                // generate vertices
                tmpVec2.set(-0.5f, -0.5f);
                tmpVec2.rotateLocal(particle.rotation);

                vertice.set(position);
                vertice.addLocal(camRight,tmpVec2.x * particle.scale);
                vertice.addLocal(camUp,tmpVec2.y * particle.scale);
                vertices.set(verOffset,vertice);
                colors.set(verOffset,tmpColor);
                verOffset++;

                // generate vertices
                tmpVec2.set(0.5f, 0.5f);
                tmpVec2.rotateLocal(particle.rotation);

                vertice.set(position);
                vertice.addLocal(camRight,tmpVec2.x * particle.scale);
                vertice.addLocal(camUp,tmpVec2.y * particle.scale);
                vertices.set(verOffset,vertice);
                colors.set(verOffset,tmpColor);
                verOffset++;

                // generate vertices
                tmpVec2.set(0.5f, -0.5f);
                tmpVec2.rotateLocal(particle.rotation);

                vertice.set(position);
                vertice.addLocal(camRight,tmpVec2.x * particle.scale);
                vertice.addLocal(camUp,tmpVec2.y * particle.scale);
                vertices.set(verOffset,vertice);
                colors.set(verOffset,tmpColor);
                verOffset++;

                // Counts only the particles actually written, which is what getDrawTriangleCount
                // relies on.
                particleIndex++;
            }

            // Only colors and vertices change per frame, so only they are applied. UVs and
            // triangles stay as they were set at allocation.
            colors.apply();
            vertices.apply();
            sortedParticles.clear();
            lastFrameParticles = particleIndex;
        } else lastFrameParticles = 0;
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
     * Returns an index count, six per particle (two triangles of three indices each): 5 particles
     * give 30.
     */
    public int getDrawTriangleCount() {
        return lastFrameParticles * 3 * 2;
    }

    public int getLastFrameParticles() {
        return lastFrameParticles;
    }

    public Camera getCamera() {
        return camera;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public ParticleEmitter getEmitter() {
        return emitter;
    }

    public void setEmitter(ParticleEmitter emitter) {
        this.emitter = emitter;
    }
}
