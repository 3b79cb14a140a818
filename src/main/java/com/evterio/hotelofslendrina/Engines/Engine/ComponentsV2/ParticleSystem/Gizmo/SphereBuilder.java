/*
 * Gives a sphere-shaped emitter a gizmo from the built-in low-poly sphere primitive, loaded once
 * in start.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ParticleSystem.Gizmo;

import JAVARuntime.GizmoObject;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;

public class SphereBuilder extends ParticleGizmoBuilder {

    private Vertex vertex;

    @Override
    public void start(ParticleEmitter emitter) {
        vertex = Vertex.loadPrimitive( Vertex.Primitive.SPHERE_LOWPOLY );
    }

    @Override
    public void update(ParticleEmitter emitter, GizmoObject gizmoObject) {
        // The mesh is never rebuilt, so size comes from scale alone: twice the radius, e.g. radius
        // 1.5 gives scale 3.
        gizmoObject.setScale( emitter.getSphereShapeOptions().getRadius() * 2 );
        emitter.gameObject.transform.getGlobalRotation( gizmoObject.getRotation().instance );
    }

    @Override
    public Vertex getVertex() {
        return vertex;
    }

}
