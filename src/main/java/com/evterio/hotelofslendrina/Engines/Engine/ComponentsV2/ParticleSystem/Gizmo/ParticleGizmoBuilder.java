/*
 * Base for particle-shape gizmo builders: start, update and destroy are empty hooks that
 * subclasses override as needed, while getVertex must be overridden because the default throws,
 * naming the class.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ParticleSystem.Gizmo;

import JAVARuntime.GizmoObject;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;

public class ParticleGizmoBuilder {

    public void start(ParticleEmitter emitter) {
    }

    public void update(ParticleEmitter emitter, GizmoObject gizmoObject) {
    }

    public void destroy(ParticleEmitter emitter) {
    }

    public Vertex getVertex() {
        throw new RuntimeException("Override this method at " + getClass().getName());
    }

}
