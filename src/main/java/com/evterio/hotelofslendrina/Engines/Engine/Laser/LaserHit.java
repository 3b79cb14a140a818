/*
 * A result holder filled in by the ray tracers. All fields are public and written directly, and
 * the two accessors only wrap distance and gameObject.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Laser;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Collider.Collider;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

/**
 * Where a ray hit: the point, the ray's direction, the face normal (in world and in the hit
 * shape's space), the object and collider hit, and the texture coordinates there. distance is
 * what the tracer measured: a length for mesh traces, the fraction of the ray for physics traces.
 */
public class LaserHit {
    public Vector3 point;
    public Vector3 laserNormal;
    public Vector3 faceNormal;
    public Vector3 faceNormalLocal;
    public GameObject gameObject;
    public float distance;
    public float t;
    public Collider collider;
    public GameObject colliderObject;
    public Vector2 uvCoord;
    public Vector2 uv0;
    public Vector2 uv1;
    public Vector2 uv2;

    public float getDistance() {
        return distance;
    }

    /**
     * Only gameObject has a setter. Every other field, colliderObject included, is assigned
     * directly.
     */
    public void setGameObject(GameObject gameObject) {
        this.gameObject = gameObject;
    }
}
